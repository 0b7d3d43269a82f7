// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

/**
 * Stand-in for IntelliJ IDEA's LocalInspectionTool (IntelliJ can't be had here): the host's inspection pass hands
 * every element of a file to the visitor it builds.
 */
public abstract class LocalInspectionTool {

    public String getGroupDisplayName() {
        return "";
    }

    public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);
}
