package com.intellij.openapi.util.text;

/**
 * Stand-in for IntelliJ IDEA's StringUtil (IntelliJ can't be had here).
 */
public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
