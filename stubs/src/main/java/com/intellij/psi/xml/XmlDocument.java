// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.xml;

/**
 * Stand-in for IntelliJ IDEA's XmlDocument (IntelliJ can't be had here): the document of an XML file.
 */
public interface XmlDocument extends XmlElement {

    XmlTag getRootTag();
}
