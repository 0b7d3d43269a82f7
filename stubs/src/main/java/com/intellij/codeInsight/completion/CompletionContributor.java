// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInsight.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for IntelliJ IDEA's CompletionContributor (IntelliJ can't be had here): runs each provider whose place
 * pattern accepts the position.
 */
public class CompletionContributor {
    private final List<CompletionType> types = new ArrayList<>();
    private final List<ElementPattern<? extends PsiElement>> places = new ArrayList<>();
    private final List<CompletionProvider<CompletionParameters>> providers = new ArrayList<>();

    public void extend(CompletionType type, ElementPattern<? extends PsiElement> place, CompletionProvider<CompletionParameters> provider) {
        types.add(type);
        places.add(place);
        providers.add(provider);
    }

    public void fillCompletionVariants(CompletionParameters parameters, CompletionResultSet result) {
        for (int i = 0; i < providers.size(); i++) {
            ProcessingContext context = new ProcessingContext();
            if (types.get(i) == parameters.getCompletionType() && places.get(i).accepts(parameters.getPosition(), context)) {
                providers.get(i).addCompletions(parameters, context, result);
            }
        }
    }
}
