// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.lang;

/**
 * Stand-in for IntelliJ IDEA's Language (IntelliJ can't be had here): the language of a file and its elements.
 */
public class Language {
    public static final Language ANY = new Language("any");

    private final String id;

    protected Language(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
