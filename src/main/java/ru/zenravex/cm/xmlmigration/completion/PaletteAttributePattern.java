/*
 * A pattern condition that accepts a PSI element only when it is an XML attribute value token,
 * matching the caret position inside a quoted attribute value.
 */
package ru.zenravex.cm.xmlmigration.completion;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class PaletteAttributePattern extends PatternCondition<PsiElement> {
    /**
     * The string passed to super is only the condition's debug name.
     */
    PaletteAttributePattern () {
        super ("PaletteAttributePattern()");
    }

    @Override
    public boolean accepts (@NotNull PsiElement psi, ProcessingContext context) {

        // The pattern is rebuilt on every call, and the method returns exactly the pattern's own
        // verdict.
        ElementPattern<PsiElement> attributeValueToken = PlatformPatterns.psiElement (XmlElementType.XML_ATTRIBUTE_VALUE_TOKEN);
        if (!attributeValueToken.accepts (psi))
            return false;
        return true;
    }
}
