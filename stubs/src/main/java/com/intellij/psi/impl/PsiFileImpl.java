// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.tree.IElementType;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Part of the stand-in for IntelliJ IDEA (IntelliJ can't be had here): a file's text and the tree
 * parsed from it. A change of the text parses the tree anew under the same file object.
 */
public class PsiFileImpl extends PsiElementBase implements PsiFile {
    private static final IElementType FILE = new IElementType("FILE");

    private final Project project;
    private final VirtualFile virtualFile;
    private String text;
    private long modificationStamp;

    public PsiFileImpl(Project project, VirtualFile virtualFile, String text) {
        super(FILE, null, 0, text.length());
        this.project = project;
        this.virtualFile = virtualFile;
        this.text = text;
        parse();
    }

    /** Builds the children from the text; a plain file has none. */
    protected void parse() {
    }

    /** Replaces a part of the text, then parses it anew. */
    public void replaceText(int from, int to, String replacement) {
        text = text.substring(0, from) + replacement + text.substring(to);
        end = text.length();
        modificationStamp++;
        // Elements from before the change are dropped, not updated, and keep their old offsets;
        // IntelliJ keeps unchanged elements valid across an edit.
        children.clear();
        parse();
    }

    /** Writes the text to the file on disk. */
    public void save() {
        try {
            Files.write(Paths.get(virtualFile.getPath()), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String getName() {
        return virtualFile.getName();
    }

    @Override
    public PsiDirectory getContainingDirectory() {
        return PsiManager.getInstance(project).findDirectory(virtualFile.getParent());
    }

    @Override
    public VirtualFile getVirtualFile() {
        return virtualFile;
    }

    @Override
    public long getModificationStamp() {
        return modificationStamp;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiElement getParent() {
        return getContainingDirectory();
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Language getLanguage() {
        return Language.ANY;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitFile(this);
    }
}
