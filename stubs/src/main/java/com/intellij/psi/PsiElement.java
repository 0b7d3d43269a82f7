// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;

/**
 * Stand-in for IntelliJ IDEA's PsiElement (IntelliJ can't be had here): a node of the tree built from a file or a
 * folder of the project.
 */
public interface PsiElement {

    Project getProject();

    default PsiManager getManager() {
        return PsiManager.getInstance(getProject());
    }

    PsiElement getParent();

    PsiElement[] getChildren();

    /** The element this one is read in; for these elements, its parent. */
    default PsiElement getContext() {
        return getParent();
    }

    PsiFile getContainingFile();

    String getText();

    /** Offset of the element's start in its file's text. */
    int getTextOffset();

    int getTextLength();

    Language getLanguage();

    void accept(PsiElementVisitor visitor);

    void acceptChildren(PsiElementVisitor visitor);

    /** Removes the element's text from its file. */
    void delete();
}
