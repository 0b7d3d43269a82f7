// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

import com.intellij.lang.Language;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for IntelliJ IDEA's PsiElementPattern (IntelliJ can't be had here): accepts an element of its class that
 * passes every condition added. Each call adds a condition to this pattern and returns it.
 */
public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> implements ElementPattern<T> {
    private final Class<T> aClass;
    private final List<PatternCondition<? super T>> conditions = new ArrayList<>();

    protected PsiElementPattern(Class<T> aClass) {
        this.aClass = aClass;
    }

    @Override
    public boolean accepts(Object o) {
        return accepts(o, new ProcessingContext());
    }

    @Override
    public boolean accepts(Object o, ProcessingContext context) {
        if (!aClass.isInstance(o)) {
            return false;
        }
        for (PatternCondition<? super T> condition : conditions) {
            if (!condition.accepts(aClass.cast(o), context)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    public Self with(PatternCondition<? super T> condition) {
        // Changes this pattern in place; IntelliJ returns a new pattern and leaves this one as it
        // was.
        conditions.add(condition);
        return (Self) this;
    }

    public Self withParent(ElementPattern<?> pattern) {
        return withSuperParent(1, pattern);
    }

    /** The element's parent of that level (1 is the parent) is accepted by the pattern. */
    public Self withSuperParent(int level, ElementPattern<?> pattern) {
        return with(new PatternCondition<PsiElement>("withSuperParent") {
            @Override
            public boolean accepts(PsiElement element, ProcessingContext context) {
                for (int i = 0; i < level && element != null; i++) {
                    element = element.getParent();
                }
                return element != null && pattern.accepts(element, context);
            }
        });
    }

    public Self withLanguage(Language language) {
        return with(new PatternCondition<PsiElement>("withLanguage") {
            @Override
            public boolean accepts(PsiElement element, ProcessingContext context) {
                return language.equals(element.getLanguage());
            }
        });
    }

    public Self withElementType(IElementType type) {
        return with(new PatternCondition<PsiElement>("withElementType") {
            @Override
            public boolean accepts(PsiElement element, ProcessingContext context) {
                // Only PsiElementBase has a type here, so other elements never match; IntelliJ
                // reads any element's node type.
                return element instanceof PsiElementBase && ((PsiElementBase) element).getElementType() == type;
            }
        });
    }

    public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
        public Capture(Class<T> aClass) {
            super(aClass);
        }
    }
}
