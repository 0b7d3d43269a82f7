// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.xml;

/**
 * Stand-in for IntelliJ IDEA's XmlAttributeValue (IntelliJ can't be had here): a quoted value; its text holds the
 * quotes, and its child token the text between them.
 */
public interface XmlAttributeValue extends XmlElement {

    /** The text between the quotes. */
    String getValue();
}
