// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

import com.intellij.psi.xml.XmlTag;

/**
 * Stand-in for IntelliJ IDEA's XmlTagPattern (IntelliJ can't be had here).
 */
public class XmlTagPattern extends XmlElementPattern<XmlTag, XmlTagPattern> {

    XmlTagPattern() {
        super(XmlTag.class);
    }

    public XmlTagPattern withLocalName(String... localNames) {
        return withProperty("withLocalName", XmlTag::getLocalName, localNames);
    }

    public XmlTagPattern withNamespace(String... namespaces) {
        return withProperty("withNamespace", XmlTag::getNamespace, namespaces);
    }
}
