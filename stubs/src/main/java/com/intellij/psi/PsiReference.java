// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

/**
 * Stand-in for IntelliJ IDEA's PsiReference (IntelliJ can't be had here): a reference from an element to what it
 * names.
 */
public interface PsiReference {
    PsiReference[] EMPTY_ARRAY = new PsiReference[0];

    PsiElement getElement();

    /** The target, or null when none resolves. */
    PsiElement resolve();

    /** What the reference could name: lookup elements or strings. */
    Object[] getVariants();

    boolean isReferenceTo(PsiElement element);
}
