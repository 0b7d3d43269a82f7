// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

/**
 * Stand-in for IntelliJ IDEA's PsiReferenceContributor (IntelliJ can't be had here): registers reference providers
 * when the host creates it.
 */
public abstract class PsiReferenceContributor {

    public abstract void registerReferenceProviders(PsiReferenceRegistrar registrar);
}
