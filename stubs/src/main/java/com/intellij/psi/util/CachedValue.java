// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.util;

/**
 * Stand-in for IntelliJ IDEA's CachedValue (IntelliJ can't be had here): a value computed again once one of the files
 * it depends on has changed.
 */
public interface CachedValue<T> {

    T getValue();
}
