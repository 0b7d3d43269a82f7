// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for IntelliJ IDEA's PsiReferenceRegistrar (IntelliJ can't be had here): keeps each provider with the
 * pattern of the elements it serves.
 */
public class PsiReferenceRegistrar {
    private final List<ElementPattern<? extends PsiElement>> patterns = new ArrayList<>();
    private final List<PsiReferenceProvider> providers = new ArrayList<>();

    public void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
        patterns.add(pattern);
        providers.add(provider);
    }

    /** The references of every provider whose pattern accepts the element, in registration order. */
    public List<PsiReference> getReferences(PsiElement element) {
        List<PsiReference> result = new ArrayList<>();
        for (int i = 0; i < patterns.size(); i++) {
            ProcessingContext context = new ProcessingContext();
            if (patterns.get(i).accepts(element, context)) {
                result.addAll(Arrays.asList(providers.get(i).getReferencesByElement(element, context)));
            }
        }
        return result;
    }
}
