/*
 * Attaches a TnConditionReference to an XML attribute value and binds it to the schema named by
 * the schema-ref attribute of the nearest enclosing form tag. getReferencesByElement gets that
 * name from findSchemaNameByFormField and returns no references when the element is not an
 * attribute value or no form with schema-ref encloses it.
 */
package ru.zenravex.cm.xmlmigration.reference.tncondition;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class TnConditionBySchemaReferenceProvider extends PsiReferenceProvider {
    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        if (element instanceof XmlAttributeValue) {
            XmlAttributeValue attributeValue = (XmlAttributeValue) element;
            String schemaName = findSchemaNameByFormField(attributeValue);
            if (schemaName == null) {
                return PsiReference.EMPTY_ARRAY;
            }
            else {
                return new PsiReference[]{
                        new TnConditionReference(attributeValue, schemaName)
                };
            }
        }
        else {
            return PsiReference.EMPTY_ARRAY;
        }
    }

    private String findSchemaNameByFormField(XmlAttributeValue attributeValue) {
        String schemaName = null;
        XmlAttribute attr = (XmlAttribute)attributeValue.getParent();
        XmlTag tag = attr.getParent();
        // Walks up from the tag that owns the attribute, that tag included, until a tag with local
        // name form is found. tag ends as null only when no form encloses the attribute.
        while (tag != null) {
            if (!tag.getLocalName().equals("form")) {
                tag = tag.getParentTag();
            } else {
                break;
            }
        }
        if (tag != null) {
            // Null when the form has no schema-ref attribute, which makes the caller return no
            // reference.
            schemaName = tag.getAttributeValue("schema-ref");
        }
        return schemaName;
    }
}
