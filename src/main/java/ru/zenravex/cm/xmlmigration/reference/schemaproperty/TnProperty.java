/*
 * Holds one schema property: the XML value of its name attribute, the schema it refers to when it
 * is a schema-ref (empty for primitives), and the chain of enclosing property names through which
 * it was reached.
 */
package ru.zenravex.cm.xmlmigration.reference.schemaproperty;

import com.intellij.psi.xml.XmlAttributeValue;

import java.util.ArrayList;
import java.util.List;

class TnProperty {

    private XmlAttributeValue xmlVal;
    private List<XmlAttributeValue> rootPath;
    private String propertySchema;

    /**
     * Used for prefixed copies: the given path is copied into a new list, so later edits to either
     * list stay separate; propertySchema stays null.
     */
    public TnProperty(XmlAttributeValue val, List<XmlAttributeValue> path) {
        this.xmlVal = val;
        this.rootPath = new ArrayList<>();
        if (path != null) {
            rootPath.addAll(path);
        }
    }

    public TnProperty(XmlAttributeValue val, String schema) {
        this.xmlVal = val;
        this.propertySchema = schema;
        this.rootPath = new ArrayList<>();
    }


    public XmlAttributeValue getValue() {
        return xmlVal;
    }

    public String getPropertySchema() {
        return propertySchema;
    }

    public List<XmlAttributeValue> getRootPath() {
        return rootPath;
    }

    /**
     * Joins the path names and the property's own name with dots, e.g. path [addr, loc] and name x
     * give addr.loc.x; with an empty path it is just the name.
     */
    public String getShowText() {
        if (rootPath.isEmpty()) {
            return xmlVal.getValue();
        } else {
            StringBuilder sb = new StringBuilder();
            for (XmlAttributeValue val : rootPath) {
                sb.append(val.getValue()).append(".");
            }
            sb.append(xmlVal.getValue());
            return sb.toString();
        }
    }
}
