package com.intellij.openapi.fileTypes;

/**
 * Stand-in for IntelliJ IDEA's FileType (IntelliJ can't be had here): a kind of file, known by its extension.
 */
public interface FileType {

    String getDefaultExtension();
}
