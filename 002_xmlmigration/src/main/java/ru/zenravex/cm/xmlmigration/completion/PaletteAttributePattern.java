package ru.zenravex.cm.xmlmigration.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

/**
 * Matches only PSI elements that are XML attribute value tokens.
 */
public class PaletteAttributePattern extends PatternCondition<PsiElement>
{
    PaletteAttributePattern()
    {
        super("PaletteAttributePattern()");
    }

    @Override
    public boolean accepts(@NotNull final PsiElement psi, final ProcessingContext context)
    {
        ElementPattern<PsiElement> pattern = (ElementPattern<PsiElement>) PlatformPatterns.psiElement(XmlElementType.XML_ATTRIBUTE_VALUE_TOKEN);
        // The result of this call is discarded; only the second call decides the match.
        pattern.accepts(psi);

        return pattern.accepts(psi);
    }
}
