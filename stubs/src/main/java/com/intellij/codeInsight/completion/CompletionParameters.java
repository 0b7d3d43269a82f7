// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * Stand-in for IntelliJ IDEA's CompletionParameters (IntelliJ can't be had here). The position is the element at the
 * caret in a copy of the file with a marker inserted at the caret, so that an empty attribute
 * value has a token too; the original file is the one being edited.
 */
public class CompletionParameters {
    private final PsiElement position;
    private final PsiFile originalFile;

    public CompletionParameters(PsiElement position, PsiFile originalFile) {
        this.position = position;
        this.originalFile = originalFile;
    }

    public PsiElement getPosition() {
        return position;
    }

    public PsiFile getOriginalFile() {
        return originalFile;
    }

    /**
     * Always BASIC in this stub, unlike IntelliJ, which gives the invoked type.
     */
    public CompletionType getCompletionType() {
        return CompletionType.BASIC;
    }
}
