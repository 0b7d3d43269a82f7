// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

/**
 * Stand-in for IntelliJ IDEA's PsiReferenceBase (IntelliJ can't be had here).
 */
public abstract class PsiReferenceBase<T extends PsiElement> implements PsiReference {
    protected T myElement;

    public PsiReferenceBase(T element) {
        this.myElement = element;
    }

    @Override
    public T getElement() {
        return myElement;
    }

    @Override
    public Object[] getVariants() {
        return new Object[0];
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
        return myElement.getManager().areElementsEquivalent(resolve(), element);
    }

    /** A reference whose targets come from multiResolve; it resolves when there is one. */
    public abstract static class Poly<T extends PsiElement> extends PsiReferenceBase<T> implements PsiPolyVariantReference {

        public Poly(T element) {
            super(element);
        }

        @Override
        public PsiElement resolve() {
            ResolveResult[] results = multiResolve(false);
            return results.length == 1 ? results[0].getElement() : null;
        }
    }
}
