// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Stand-in for IntelliJ IDEA's PsiFile (IntelliJ can't be had here): the tree of one file.
 */
public interface PsiFile extends PsiElement {

    String getName();

    PsiDirectory getContainingDirectory();

    VirtualFile getVirtualFile();

    /** Grows with each change of the file's text. */
    long getModificationStamp();
}
