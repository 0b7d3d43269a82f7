// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

/**
 * Stand-in for IntelliJ IDEA's XmlRecursiveElementVisitor (IntelliJ can't be had here): goes on into the children of
 * every element it visits.
 */
public class XmlRecursiveElementVisitor extends XmlElementVisitor {

    public XmlRecursiveElementVisitor(boolean visitAllFileRoots) {
    }

    @Override
    public void visitElement(PsiElement element) {
        element.acceptChildren(this);
    }
}
