/*
 * Offers basic code completion in XML wherever PaletteAttributePattern matches, with the
 * suggestions supplied by PaletteCompletionProvider.
 */
package ru.zenravex.cm.xmlmigration.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.patterns.PlatformPatterns;

public class CmPaletteDictionaryContributor extends CompletionContributor {
    public CmPaletteDictionaryContributor() {
        // The provider runs only when the element both satisfies the palette pattern and is in
        // XML, and only for basic completion.
        extend(
                CompletionType.BASIC,
                PlatformPatterns.psiElement()
                        .with(new PaletteAttributePattern())
                        .withLanguage(XMLLanguage.INSTANCE),
                new PaletteCompletionProvider()
        );
    }
}
