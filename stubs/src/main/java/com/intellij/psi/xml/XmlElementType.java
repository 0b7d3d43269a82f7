// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.xml;

import com.intellij.psi.tree.IElementType;

/**
 * Stand-in for IntelliJ IDEA's XML element types (IntelliJ can't be had here): the kinds of the stand-in's XML PSI.
 */
public interface XmlElementType {
    IElementType XML_DOCUMENT = new IElementType("XML_DOCUMENT");
    IElementType XML_TAG = new IElementType("XML_TAG");
    IElementType XML_ATTRIBUTE = new IElementType("XML_ATTRIBUTE");
    IElementType XML_ATTRIBUTE_VALUE = new IElementType("XML_ATTRIBUTE_VALUE");
    IElementType XML_ATTRIBUTE_VALUE_TOKEN = new IElementType("XML_ATTRIBUTE_VALUE_TOKEN");
    IElementType XML_TEXT = new IElementType("XML_TEXT");
}
