// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

/**
 * Stand-in for IntelliJ IDEA's ElementPattern (IntelliJ can't be had here): tests an object.
 */
public interface ElementPattern<T> {

    boolean accepts(Object o);

    boolean accepts(Object o, ProcessingContext context);
}
