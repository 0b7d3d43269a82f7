// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;

/**
 * Stand-in for IntelliJ IDEA's XmlAttributePattern (IntelliJ can't be had here).
 */
public class XmlAttributePattern extends XmlElementPattern<XmlAttribute, XmlAttributePattern> {

    XmlAttributePattern() {
        super(XmlAttribute.class);
    }

    public XmlAttributePattern withLocalName(String... localNames) {
        return withProperty("withLocalName", XmlAttribute::getLocalName, localNames);
    }
}
