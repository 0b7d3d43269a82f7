// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * Stand-in for IntelliJ IDEA's PsiTreeUtil (IntelliJ can't be had here).
 */
public class PsiTreeUtil {

    /** The nearest context above the element that is of the class. */
    public static <T extends PsiElement> T getContextOfType(PsiElement element, Class<T> aClass) {
        for (PsiElement e = element == null ? null : element.getContext(); e != null && !(e instanceof PsiFile); e = e.getContext()) {
            if (aClass.isInstance(e)) {
                return aClass.cast(e);
            }
        }
        return null;
    }

    /** The nearest parent of the class, starting at the element itself unless strict. */
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
        // A PsiFile is never returned, even when it matches; IntelliJ returns the file then.
        for (PsiElement e = strict && element != null ? element.getParent() : element; e != null && !(e instanceof PsiFile); e = e.getParent()) {
            if (aClass.isInstance(e)) {
                return aClass.cast(e);
            }
        }
        return null;
    }
}
