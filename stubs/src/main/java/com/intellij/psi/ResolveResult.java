// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

/**
 * Stand-in for IntelliJ IDEA's ResolveResult (IntelliJ can't be had here): one target of a reference.
 */
public interface ResolveResult {

    PsiElement getElement();

    default boolean isValidResult() {
        return true;
    }
}
