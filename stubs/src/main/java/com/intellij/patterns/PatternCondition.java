// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

import com.intellij.util.ProcessingContext;

/**
 * Stand-in for IntelliJ IDEA's PatternCondition (IntelliJ can't be had here): one test of a pattern.
 */
public abstract class PatternCondition<T> {
    private final String debugMethodName;

    public PatternCondition(String debugMethodName) {
        this.debugMethodName = debugMethodName;
    }

    public abstract boolean accepts(T t, ProcessingContext context);

    @Override
    public String toString() {
        return debugMethodName;
    }
}
