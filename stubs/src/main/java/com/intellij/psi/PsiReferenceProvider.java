// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

import com.intellij.util.ProcessingContext;

/**
 * Stand-in for IntelliJ IDEA's PsiReferenceProvider (IntelliJ can't be had here).
 */
public abstract class PsiReferenceProvider {

    public abstract PsiReference[] getReferencesByElement(PsiElement element, ProcessingContext context);
}
