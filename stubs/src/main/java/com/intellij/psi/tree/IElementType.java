// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.tree;

/**
 * Stand-in for IntelliJ IDEA's IElementType (IntelliJ can't be had here): the kind of a PSI element.
 */
public class IElementType {
    private final String debugName;

    public IElementType(String debugName) {
        this.debugName = debugName;
    }

    @Override
    public String toString() {
        return debugName;
    }
}
