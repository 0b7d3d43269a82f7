// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

/**
 * Stand-in for IntelliJ IDEA's ProblemDescriptor (IntelliJ can't be had here): a problem found on an element, with
 * its fixes.
 */
public class ProblemDescriptor {
    private final PsiElement psiElement;
    private final String descriptionTemplate;
    private final LocalQuickFix[] fixes;

    public ProblemDescriptor(PsiElement psiElement, String descriptionTemplate, LocalQuickFix[] fixes) {
        this.psiElement = psiElement;
        this.descriptionTemplate = descriptionTemplate;
        this.fixes = fixes;
    }

    public PsiElement getPsiElement() {
        return psiElement;
    }

    public String getDescriptionTemplate() {
        return descriptionTemplate;
    }

    public LocalQuickFix[] getFixes() {
        return fixes;
    }
}
