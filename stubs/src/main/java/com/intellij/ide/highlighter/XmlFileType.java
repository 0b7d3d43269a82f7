// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.ide.highlighter;

import com.intellij.openapi.fileTypes.FileType;

/**
 * Stand-in for IntelliJ IDEA's XmlFileType (IntelliJ can't be had here): files ending in .xml.
 */
public class XmlFileType implements FileType {
    public static final XmlFileType INSTANCE = new XmlFileType();

    @Override
    public String getDefaultExtension() {
        return "xml";
    }
}
