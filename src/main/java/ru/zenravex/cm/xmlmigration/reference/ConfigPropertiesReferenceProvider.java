/*
 * Turns an XML attribute value or tag text into at most one property reference, whose key is the
 * text between the leading "${" and the first colon or the closing brace. Any other kind of
 * element gives no reference. The soft flag chosen at construction is passed on to every reference
 * made.
 */
package ru.zenravex.cm.xmlmigration.reference;

import com.intellij.lang.properties.references.PropertyReference;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

import ru.zenravex.cm.xmlmigration.inspection.PlaceHolderFix;

/**
 * A value or tag text that is a whole placeholder, ${key} or ${key:default}, refers to the
 * property of that key in the project's properties files.
 */
public class ConfigPropertiesReferenceProvider extends PsiReferenceProvider {

    private final boolean soft;

    public ConfigPropertiesReferenceProvider(boolean soft) {
        this.soft = soft;
    }

    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        String text;
        if (element instanceof XmlAttributeValue) {
            text = ((XmlAttributeValue) element).getValue();
        } else if (element instanceof XmlTag) {
            text = ((XmlTag) element).getValue().getText();
        } else {
            return PsiReference.EMPTY_ARRAY;
        }
        // matches() tests the whole text, so text with anything before or after the placeholder
        // gives no reference.
        if (!PlaceHolderFix.localizable.matcher(text).matches()) {
            return PsiReference.EMPTY_ARRAY;
        }
        // "${key:default}" gives "key"
        String key = text.substring(2, text.length() - 1).split(":")[0];
        return new PsiReference[]{new PropertyReference(key, element, null, soft)};
    }
}
