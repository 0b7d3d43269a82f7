// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.impl;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for IntelliJ IDEA (IntelliJ can't be had here): an element of a file's
 * tree, covering the text from start to end of its file.
 */
public class PsiElementBase implements PsiElement {
    private final IElementType type;
    private final PsiElement parent;
    protected final List<PsiElementBase> children = new ArrayList<>();
    protected int start;
    protected int end;

    /** The element is not added to its parent's children; addChild does that. */
    public PsiElementBase(IElementType type, PsiElement parent, int start, int end) {
        this.type = type;
        this.parent = parent;
        this.start = start;
        this.end = end;
    }

    public <T extends PsiElementBase> T addChild(T child) {
        children.add(child);
        return child;
    }

    public IElementType getElementType() {
        return type;
    }

    /** The deepest element whose text holds the offset. */
    public PsiElementBase findElementAt(int offset) {
        for (PsiElementBase child : children) {
            if (child.start <= offset && offset < child.end) {
                return child.findElementAt(offset);
            }
        }
        return this;
    }

    @Override
    public Project getProject() {
        return getContainingFile().getProject();
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiElement[] getChildren() {
        return children.toArray(new PsiElement[0]);
    }

    @Override
    public PsiFile getContainingFile() {
        PsiElement element = parent;
        while (!(element instanceof PsiFile)) {
            element = element.getParent();
        }
        return (PsiFile) element;
    }

    @Override
    public String getText() {
        return getContainingFile().getText().substring(start, end);
    }

    @Override
    public int getTextOffset() {
        return start;
    }

    @Override
    public int getTextLength() {
        return end - start;
    }

    @Override
    public Language getLanguage() {
        return getContainingFile().getLanguage();
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }

    @Override
    public void acceptChildren(PsiElementVisitor visitor) {
        for (PsiElementBase child : children) {
            child.accept(visitor);
        }
    }

    /**
     * The whole file is parsed anew, so this element leaves the tree along with all the others;
     * IntelliJ removes only this one.
     */
    @Override
    public void delete() {
        ((PsiFileImpl) getContainingFile()).replaceText(start, end, "");
    }
}
