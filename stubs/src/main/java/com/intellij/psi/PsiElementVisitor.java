// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

/**
 * Stand-in for IntelliJ IDEA's PsiElementVisitor (IntelliJ can't be had here): elements call back the visitor
 * method of their kind from accept.
 */
public abstract class PsiElementVisitor {

    public void visitElement(PsiElement element) {
    }

    public void visitFile(PsiFile file) {
        visitElement(file);
    }
}
