// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/**
 * Stand-in for IntelliJ IDEA's LookupElementBuilder (IntelliJ can't be had here): one completion item.
 */
public class LookupElementBuilder {
    private final String lookupString;
    private Icon icon;
    private String typeText;
    private PsiElement psiElement;

    private LookupElementBuilder(String lookupString) {
        this.lookupString = lookupString;
    }

    public static LookupElementBuilder create(String lookupString) {
        return new LookupElementBuilder(lookupString);
    }

    /**
     * Changes this builder; IntelliJ's returns a new immutable builder.
     */
    public LookupElementBuilder withIcon(Icon icon) {
        this.icon = icon;
        return this;
    }

    public LookupElementBuilder withTypeText(String typeText, boolean grayed) {
        this.typeText = typeText;
        return this;
    }

    public LookupElementBuilder withPsiElement(PsiElement psiElement) {
        this.psiElement = psiElement;
        return this;
    }

    public String getLookupString() {
        return lookupString;
    }
}
