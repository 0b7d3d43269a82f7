// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.util.text;

/**
 * Stand-in for IntelliJ IDEA's StringUtil (IntelliJ can't be had here).
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
