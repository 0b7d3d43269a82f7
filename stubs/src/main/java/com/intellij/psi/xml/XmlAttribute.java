// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.xml;

/**
 * Stand-in for IntelliJ IDEA's XmlAttribute (IntelliJ can't be had here).
 */
public interface XmlAttribute extends XmlElement {

    String getName();

    String getLocalName();

    String getValue();

    XmlAttributeValue getValueElement();

    @Override
    XmlTag getParent();

    /** Replaces the value in its file. */
    void setValue(String value);
}
