// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for IntelliJ IDEA's VirtualFile (IntelliJ can't be had here): a file or folder on disk, equal to another
 * of the same path.
 */
public class VirtualFile {
    private final File file;

    public VirtualFile(Path path) {
        this.file = path.toAbsolutePath().normalize().toFile();
    }

    public String getName() {
        return file.getName();
    }

    /**
     * Uses the system separator, unlike IntelliJ, whose VirtualFile paths always use '/'.
     */
    public String getPath() {
        return file.getPath();
    }

    /** The part of the name after its last dot, or null. */
    public String getExtension() {
        String name = getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? null : name.substring(dot + 1);
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new VirtualFile(parent.toPath());
    }

    /** The files and folders inside, by name. */
    public VirtualFile[] getChildren() {
        File[] inner = file.listFiles();
        List<VirtualFile> result = new ArrayList<>();
        if (inner != null) {
            Arrays.sort(inner);
            for (File child : inner) {
                result.add(new VirtualFile(child.toPath()));
            }
        }
        return result.toArray(new VirtualFile[0]);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && ((VirtualFile) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }
}
