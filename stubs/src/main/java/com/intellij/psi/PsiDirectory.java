// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/**
 * Stand-in for IntelliJ IDEA's PsiDirectory (IntelliJ can't be had here): a folder on disk.
 */
public interface PsiDirectory extends PsiElement {

    String getName();

    /** The files in the folder, by name. */
    PsiFile[] getFiles();

    /** The folders in the folder, by name. */
    PsiDirectory[] getSubdirectories();

    PsiDirectory getParentDirectory();

    VirtualFile getVirtualFile();
}
