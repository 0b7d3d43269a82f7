// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.lang.properties;

import com.intellij.openapi.fileTypes.FileType;

/**
 * Stand-in for IntelliJ IDEA's PropertiesFileType (IntelliJ can't be had here): files ending in .properties.
 */
public class PropertiesFileType implements FileType {
    public static final PropertiesFileType INSTANCE = new PropertiesFileType();

    @Override
    public String getDefaultExtension() {
        return "properties";
    }
}
