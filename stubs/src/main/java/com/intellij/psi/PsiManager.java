// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiDirectoryImpl;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.impl.source.xml.XmlFileImpl;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for IntelliJ IDEA's PsiManager (IntelliJ can't be had here): one per project; it reads each file once and
 * gives the same PsiFile, and the same PsiDirectory, however the file or folder is reached.
 */
public class PsiManager {
    private static final Map<Project, PsiManager> managers = new WeakHashMap<>();

    private final Project project;
    private final Map<VirtualFile, PsiFile> files = new HashMap<>();
    private final Map<VirtualFile, PsiDirectory> directories = new HashMap<>();

    private PsiManager(Project project) {
        this.project = project;
    }

    public static synchronized PsiManager getInstance(Project project) {
        return managers.computeIfAbsent(project, PsiManager::new);
    }

    /** An .xml file gives an XmlFile; null for a folder. */
    public synchronized PsiFile findFile(VirtualFile file) {
        if (file.isDirectory()) {
            return null;
        }
        return files.computeIfAbsent(file, f -> {
            String text;
            try {
                text = new String(Files.readAllBytes(Paths.get(f.getPath())), StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            if ("xml".equals(f.getExtension())) {
                return new XmlFileImpl(project, f, text);
            }
            return new PsiFileImpl(project, f, text);
        });
    }

    public synchronized PsiDirectory findDirectory(VirtualFile file) {
        return file.isDirectory() ? directories.computeIfAbsent(file, f -> new PsiDirectoryImpl(project, f)) : null;
    }

    public boolean areElementsEquivalent(PsiElement element1, PsiElement element2) {
        // Only identity counts here; IntelliJ also treats elements that are equal, or that declare
        // themselves equivalent, as the same.
        return element1 == element2;
    }
}
