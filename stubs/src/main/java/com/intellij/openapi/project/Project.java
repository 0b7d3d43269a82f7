// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

/**
 * Stand-in for IntelliJ IDEA's Project (IntelliJ can't be had here): a project opened from a folder, named as the
 * folder is.
 */
public class Project {
    private final VirtualFile baseDir;

    public Project(Path baseDir) {
        this.baseDir = new VirtualFile(baseDir);
    }

    public String getName() {
        return baseDir.getName();
    }

    public VirtualFile getBaseDir() {
        return baseDir;
    }
}
