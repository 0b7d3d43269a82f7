// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.module;

import com.intellij.psi.PsiElement;

/**
 * Stand-in for IntelliJ IDEA's ModuleUtil (IntelliJ can't be had here).
 */
public class ModuleUtil {

    /** Always null: a project opened from a folder has no modules. */
    public static Module findModuleForPsiElement(PsiElement element) {
        return null;
    }
}
