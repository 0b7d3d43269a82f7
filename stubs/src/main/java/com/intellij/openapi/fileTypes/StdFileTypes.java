// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.fileTypes;

import com.intellij.ide.highlighter.XmlFileType;

/**
 * Stand-in for IntelliJ IDEA's StdFileTypes (IntelliJ can't be had here).
 */
public class StdFileTypes {
    public static final XmlFileType XML = XmlFileType.INSTANCE;
}
