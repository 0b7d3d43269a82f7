// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.fileTypes;

/**
 * Stand-in for IntelliJ IDEA's FileType (IntelliJ can't be had here): a kind of file, known by its extension.
 */
public interface FileType {

    String getDefaultExtension();
}
