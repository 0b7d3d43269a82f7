package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Stand-in for IntelliJ IDEA's PsiFile (IntelliJ can't be had here): the tree of one file.
 */
public interface PsiFile extends PsiElement {

    String getName();

    PsiDirectory getContainingDirectory();

    /** For a copy made for completion, the file it was made from; else the file itself. */
    PsiFile getOriginalFile();

    VirtualFile getVirtualFile();

    /** Grows with each change of the file's text. */
    long getModificationStamp();
}
