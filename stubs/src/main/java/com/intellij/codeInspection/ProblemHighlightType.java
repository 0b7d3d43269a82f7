// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInspection;

/**
 * Stand-in for IntelliJ IDEA's ProblemHighlightType (IntelliJ can't be had here).
 */
public enum ProblemHighlightType {
    /**
     * Only this value here; IntelliJ also has ERROR, WARNING and others.
     */
    GENERIC_ERROR_OR_WARNING
}
