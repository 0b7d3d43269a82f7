// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.lang.xml;

import com.intellij.lang.Language;

/**
 * Stand-in for IntelliJ IDEA's XMLLanguage (IntelliJ can't be had here): the language of XML files.
 */
public class XMLLanguage extends Language {
    public static final XMLLanguage INSTANCE = new XMLLanguage();

    private XMLLanguage() {
        super("XML");
    }
}
