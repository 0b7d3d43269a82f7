package ru.zenravex.cm.xmlmigration.processing.schema.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.zenravex.cm.xmlmigration.processing.schema.Schema;
import ru.zenravex.cm.xmlmigration.processing.utils.TuningUtils;

public class SchemaByPsi implements Schema {

    //все свойства, в т.ч. и свойства родительской схемы
    private List<Property> properties;

    private String name;

    private String parentSchemaName;

    /**
     * The element must be an XmlTag. Own properties come first, then the parent's, so a parent
     * property with the same name appears twice.
     */
    public SchemaByPsi(PsiElement psiSchema) {

        XmlTag schema = (XmlTag)psiSchema;

        this.name = schema.getAttributeValue(Schema.Property.NAME_TAG);

        properties = new ArrayList<>();

        //непосредственно определенные в этой схеме ее свойства
        XmlTag[] children = schema.getSubTags();
        for (XmlTag child : children) {
            if (SCHEMA_PROPERTIES_TAGS.contains(child.getName())) {
                properties.add(new PropertyByPsi(child));
            }
        }

        this.parentSchemaName =  schema.getAttributeValue(PARENT_SCHEMA_TAG);

        Schema parSchema = null;
        if (parentSchemaName != null) {
            // An unresolved parent name leaves parSchema null and the schema keeps only its own
            // properties.
            parSchema = TuningUtils.findSchemaByName(parentSchemaName, psiSchema);
        }

        //если у схемы есть родитель, добавляем к ее свойствам свойства родителя (вне зависимости от того, определены они или нет)
        if (parSchema != null) {
            // The parent is built first, so its list already includes its own ancestors; a schema
            // that extends itself, directly or through a chain, never finishes building.
            properties.addAll(parSchema.getProperties());
        }

    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public List<String> getPropertiesNames() {
        List<String> result = new ArrayList<>();

        // Each referenced property yields its own name plus name-prefixed children, e.g. "addr"
        // with "city" gives "addr" and "addr.city".
        for (Property prop : properties) {
            String prName = prop.getName();
            result.add(prName);
            if (prop.getSchema() != null) {
                prop.getSchema().getPropertiesNames().forEach(n -> result.add(prName + "." + n));
            }
        }
        // Sorting happens at every level, so the final order is purely alphabetical, not
        // declaration order.
        Collections.sort(result);
        return result;
    }

    @Override
    public String getParentSchemaName() {
        return parentSchemaName;
    }

    @Override
    public List<Property> getProperties() {
        // The live internal list is returned; changes made by callers alter this schema.
        return properties;
    }

}
