// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInsight.completion;

import com.intellij.util.ProcessingContext;

/**
 * Stand-in for IntelliJ IDEA's CompletionProvider (IntelliJ can't be had here).
 */
public abstract class CompletionProvider<V extends CompletionParameters> {

    protected abstract void addCompletions(V parameters, ProcessingContext context, CompletionResultSet result);
}
