// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

/**
 * Stand-in for IntelliJ IDEA's PsiPolyVariantReference (IntelliJ can't be had here): a reference with several targets.
 */
public interface PsiPolyVariantReference extends PsiReference {

    ResolveResult[] multiResolve(boolean incompleteCode);
}
