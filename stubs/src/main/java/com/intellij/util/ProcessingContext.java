// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.util;

/**
 * Stand-in for IntelliJ IDEA's ProcessingContext (IntelliJ can't be had here): what patterns and
 * providers share while one element is matched; nothing here shares anything.
 */
public class ProcessingContext {
}
