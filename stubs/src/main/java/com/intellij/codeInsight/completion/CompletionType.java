// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInsight.completion;

/**
 * Stand-in for IntelliJ IDEA's CompletionType (IntelliJ can't be had here).
 */
public enum CompletionType {
    /**
     * Only BASIC here; IntelliJ also has SMART.
     */
    BASIC
}
