// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

/**
 * Stand-in for IntelliJ IDEA's GlobalSearchScope (IntelliJ can't be had here): every scope covers the whole project
 * folder, as a project opened from a folder has no modules.
 */
public class GlobalSearchScope {
    private final Project project;

    private GlobalSearchScope(Project project) {
        this.project = project;
    }

    public static GlobalSearchScope allScope(Project project) {
        return new GlobalSearchScope(project);
    }

    public static GlobalSearchScope moduleRuntimeScope(Module module, boolean includeTests) {
        // Ignores the module and includeTests; IntelliJ limits this scope to the module and its
        // dependencies.
        return allScope(module.getProject());
    }

    public Project getProject() {
        return project;
    }
}
