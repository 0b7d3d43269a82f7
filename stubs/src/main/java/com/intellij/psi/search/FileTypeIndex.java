// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.search;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for IntelliJ IDEA's FileTypeIndex (IntelliJ can't be had here): finds the files of a type by walking the
 * project folder, in path order.
 */
public class FileTypeIndex {

    public static Collection<VirtualFile> getFiles(FileType fileType, GlobalSearchScope scope) {
        List<VirtualFile> result = new ArrayList<>();
        // Matches the type's default extension only; IntelliJ matches every file name pattern
        // registered for the type.
        collect(scope.getProject().getBaseDir(), fileType.getDefaultExtension(), result);
        return result;
    }

    private static void collect(VirtualFile dir, String extension, List<VirtualFile> result) {
        for (VirtualFile child : dir.getChildren()) {
            if (child.isDirectory()) {
                collect(child, extension, result);
            } else if (extension.equals(child.getExtension())) {
                result.add(child);
            }
        }
    }
}
