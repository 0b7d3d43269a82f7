// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for IntelliJ IDEA's ProblemsHolder (IntelliJ can't be had here): collects the problems an inspection
 * registers.
 */
public class ProblemsHolder {
    private final List<ProblemDescriptor> results = new ArrayList<>();

    public void registerProblem(PsiElement element, String descriptionTemplate, ProblemHighlightType highlightType, LocalQuickFix... fixes) {
        // Drops the highlight type, which IntelliJ keeps.
        results.add(new ProblemDescriptor(element, descriptionTemplate, fixes));
    }

    public List<ProblemDescriptor> getResults() {
        return results;
    }
}
