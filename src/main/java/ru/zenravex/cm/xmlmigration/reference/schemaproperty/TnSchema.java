/*
 * Builds a schema model from one schema tag: its name, the name it extends, and a property list
 * taken from its direct sub-tags. Primitive-typed sub-tags become plain properties, schema-ref
 * sub-tags become properties naming another schema, and other sub-tags are ignored. copy gives a
 * schema with its own list, which Cache then extends.
 */
package ru.zenravex.cm.xmlmigration.reference.schemaproperty;

import com.intellij.patterns.XmlElementPattern;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.List;

public class TnSchema {

    /**
     * Primitive kinds are recognised by local name together with the tn-schema namespace.
     */
    private static final XmlElementPattern primitivePropertyPattern = XmlPatterns.xmlTag()
            .withLocalName("string", "datetime", "date", "daterange", "time", "boolean", "integer", "double", "boolean", "file", "richtext", "hyperlink", "email", "actor", "enum-ref")
            .withNamespace("http://www.intertrust.ru/schema/palette/tn-schema");

    private List<TnProperty> properties;
    private String name;
    private String parentSchemaName;

    /**
     * Only for copy; name and parentSchemaName stay null until copy sets them.
     */
    private TnSchema(){
        properties = new ArrayList<>();
    }

    public TnSchema(XmlTag schemaTag) {
        this.name = schemaTag.getAttributeValue("name");
        this.parentSchemaName = schemaTag.getAttributeValue("extends");

        properties = new ArrayList<>();

        final XmlTag[] children = schemaTag.getSubTags();
        for (XmlTag child : children) {
            // A sub-tag without a name, as while it is typed, is no property yet.
            if (child.getAttribute("name") == null) {
                continue;
            }
            if (primitivePropertyPattern.accepts(child)) {
                properties.add(new TnProperty(child.getAttribute("name").getValueElement(), ""));
            } else if (child.getLocalName().equals("schema-ref")) {
                TnProperty childProperty = new TnProperty(child.getAttribute("name").getValueElement(), child.getAttributeValue("ref"));
                properties.add(childProperty);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getParentSchemaName() {
        return parentSchemaName;
    }

    public List<TnProperty> getProperties() {
        return properties;
    }

    /**
     * The list is new but holds the same TnProperty objects, so adding to the copy's list leaves
     * the original's list unchanged while the property objects stay shared.
     */
    public static TnSchema copy(TnSchema orig){
        TnSchema result = new TnSchema();
        result.name = orig.getName();
        result.parentSchemaName = orig.getParentSchemaName();
        result.getProperties().addAll(orig.getProperties());
        return result;
    }

}
