// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

/**
 * Stand-in for IntelliJ IDEA's LocalQuickFix (IntelliJ can't be had here).
 */
public interface LocalQuickFix {

    default String getName() {
        return getFamilyName();
    }

    String getFamilyName();

    void applyFix(Project project, ProblemDescriptor descriptor);
}
