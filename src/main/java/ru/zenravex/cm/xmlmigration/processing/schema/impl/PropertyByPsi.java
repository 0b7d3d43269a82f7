/*
 * Reads one schema property from an XML tag: its name from the "name" attribute and, when present,
 * a referenced schema looked up by the "ref" attribute.
 */
package ru.zenravex.cm.xmlmigration.processing.schema.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

import ru.zenravex.cm.xmlmigration.processing.schema.Schema;
import ru.zenravex.cm.xmlmigration.processing.utils.TuningUtils;

public class PropertyByPsi implements Schema.Property {

    private String name;

    private Schema schema;

    /**
     * The start element must be an XmlTag, or the cast fails. If there is no "ref" attribute, the
     * schema stays null.
     */
    public PropertyByPsi(PsiElement startEl) {
        XmlTag property = (XmlTag)startEl;

        this.name = property.getAttributeValue(NAME_TAG);

        String schemaRef = property.getAttributeValue(SCHEMA_REF_TAG);

        if (schemaRef != null) {
            this.schema = TuningUtils.findSchemaByName(schemaRef, startEl);
        }
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Schema getSchema() {
        return schema;
    }
}
