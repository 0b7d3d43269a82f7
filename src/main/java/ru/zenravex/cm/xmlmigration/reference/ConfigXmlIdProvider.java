/*
 * Gives each XML attribute value one reference whose resolve returns that same value, so the value
 * is both the target and a usage. Any other element gets no reference.
 */
package ru.zenravex.cm.xmlmigration.reference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives an id declaration a reference to itself, so the declaration takes part in reference
 * searches like its usages.
 */
public class ConfigXmlIdProvider extends PsiReferenceProvider {

    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        if (!(element instanceof XmlAttributeValue)) {
            return PsiReference.EMPTY_ARRAY;
        }
        // The anonymous reference keeps PsiReferenceBase's default range for its element and has
        // no completion variants of its own.
        return new PsiReference[]{new PsiReferenceBase<XmlAttributeValue>((XmlAttributeValue) element) {
            @Override
            @Nullable
            public PsiElement resolve() {
                return myElement;
            }
        }};
    }
}
