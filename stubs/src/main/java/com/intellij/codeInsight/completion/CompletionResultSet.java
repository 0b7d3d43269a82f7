// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElementBuilder;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for IntelliJ IDEA's CompletionResultSet (IntelliJ can't be had here): keeps the lookup strings that start
 * with the prefix typed before the caret, each once, in the order added.
 */
public class CompletionResultSet {
    private final String prefix;
    private final Set<String> lookupStrings = new LinkedHashSet<>();

    public CompletionResultSet(String prefix) {
        this.prefix = prefix;
    }

    public void addElement(LookupElementBuilder element) {
        // Plain prefix only; IntelliJ's matcher also accepts camel-hump matches.
        if (element.getLookupString().startsWith(prefix)) {
            lookupStrings.add(element.getLookupString());
        }
    }

    public List<String> getLookupStrings() {
        return new ArrayList<>(lookupStrings);
    }
}
