// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

/**
 * Stand-in for IntelliJ IDEA's PlatformPatterns (IntelliJ can't be had here).
 */
public class PlatformPatterns {

    public static PsiElementPattern.Capture<PsiElement> psiElement() {
        return new PsiElementPattern.Capture<>(PsiElement.class);
    }

    public static PsiElementPattern.Capture<PsiElement> psiElement(IElementType type) {
        return psiElement().withElementType(type);
    }
}
