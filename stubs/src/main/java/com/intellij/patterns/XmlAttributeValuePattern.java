// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;

/**
 * Stand-in for IntelliJ IDEA's XmlAttributeValuePattern (IntelliJ can't be had here).
 */
public class XmlAttributeValuePattern extends XmlElementPattern<XmlAttributeValue, XmlAttributeValuePattern> {

    XmlAttributeValuePattern() {
        super(XmlAttributeValue.class);
    }

    /** The value's attribute has one of these local names. */
    public XmlAttributeValuePattern withLocalName(String... localNames) {
        return withProperty("withLocalName", value -> value.getParent() instanceof XmlAttribute
                ? ((XmlAttribute) value.getParent()).getLocalName() : null, localNames);
    }
}
