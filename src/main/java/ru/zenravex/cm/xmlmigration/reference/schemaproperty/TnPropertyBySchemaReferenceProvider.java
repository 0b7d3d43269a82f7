/*
 * Attaches one TnPropertyReference to an XML attribute value, after finding from the enclosing
 * tags which schema's properties the value should name. All references it creates share one static
 * Cache, so parsed schemas are reused across them.
 */
package ru.zenravex.cm.xmlmigration.reference.schemaproperty;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class TnPropertyBySchemaReferenceProvider extends PsiReferenceProvider {

    private static final Cache cache = new Cache();

    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {

        if (element instanceof XmlAttributeValue) {
            XmlAttributeValue ref = (XmlAttributeValue) element;
            String schemaName = findSchemaNameByFormField(ref);
            if (schemaName == null) {
                return PsiReference.EMPTY_ARRAY;
            }

            return new PsiReference[]{new TnPropertyReference(ref, schemaName, cache)};
        }
        return PsiReference.EMPTY_ARRAY;
    }

    /**
     * Walks up from the tag holding the attribute: the nearest schema-ref tag gives its ref, the
     * nearest schema tag gives its extends (null if absent), and reaching a form tag gives that
     * form's schema-ref attribute. With none of these found before the root it returns null, and
     * no reference is made.
     */
    private String findSchemaNameByFormField(XmlAttributeValue val) {
        String schemaName = null;
        XmlAttribute attr = (XmlAttribute) val.getParent();
        XmlTag tag = attr.getParent();
        while (tag != null && !tag.getName().equals("form")) {
            if (tag.getName().equals("schema-ref")) {
                return tag.getAttributeValue("ref");
            } else if (tag.getName().equals("schema")) {
                return tag.getAttributeValue("extends");
            }
            tag = tag.getParentTag();
        }
        if (tag != null) {
            schemaName = tag.getAttributeValue("schema-ref");
        }
        return schemaName;
    }

}
