// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for IntelliJ IDEA (IntelliJ can't be had here): a folder on disk, its
 * files and folders read anew on each call.
 */
public class PsiDirectoryImpl extends PsiElementBase implements PsiDirectory {
    private static final IElementType DIRECTORY = new IElementType("DIRECTORY");

    private final Project project;
    private final VirtualFile virtualFile;

    public PsiDirectoryImpl(Project project, VirtualFile virtualFile) {
        // delete is inherited from PsiElementBase and calls replaceText on getContainingFile(),
        // which is null here, so deleting a folder throws NullPointerException in this stub,
        // unlike IntelliJ, which removes the folder.
        super(DIRECTORY, null, 0, 0);
        this.project = project;
        this.virtualFile = virtualFile;
    }

    @Override
    public String getName() {
        return virtualFile.getName();
    }

    @Override
    public PsiFile[] getFiles() {
        List<PsiFile> result = new ArrayList<>();
        for (VirtualFile child : virtualFile.getChildren()) {
            if (!child.isDirectory()) {
                result.add(PsiManager.getInstance(project).findFile(child));
            }
        }
        return result.toArray(new PsiFile[0]);
    }

    @Override
    public PsiDirectory[] getSubdirectories() {
        List<PsiDirectory> result = new ArrayList<>();
        for (VirtualFile child : virtualFile.getChildren()) {
            if (child.isDirectory()) {
                result.add(PsiManager.getInstance(project).findDirectory(child));
            }
        }
        return result.toArray(new PsiDirectory[0]);
    }

    @Override
    public PsiDirectory getParentDirectory() {
        VirtualFile parent = virtualFile.getParent();
        return parent == null ? null : PsiManager.getInstance(project).findDirectory(parent);
    }

    @Override
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiElement getParent() {
        return getParentDirectory();
    }

    @Override
    public PsiElement[] getChildren() {
        List<PsiElement> result = new ArrayList<>(List.of(getSubdirectories()));
        result.addAll(List.of(getFiles()));
        return result.toArray(new PsiElement[0]);
    }

    @Override
    public PsiFile getContainingFile() {
        return null;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public Language getLanguage() {
        return Language.ANY;
    }
}
