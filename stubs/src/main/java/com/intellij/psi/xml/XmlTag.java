// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.xml;

/**
 * Stand-in for IntelliJ IDEA's XmlTag (IntelliJ can't be had here). Names are qualified ("p:name"), local names are
 * without the prefix, and the namespace comes from the xmlns declarations of the tag and its
 * ancestors ("" when none is declared).
 */
public interface XmlTag extends XmlElement {

    String getName();

    String getLocalName();

    String getNamespace();

    /** Null for the root tag. */
    XmlTag getParentTag();

    /** The attribute of that qualified name, or null. */
    XmlAttribute getAttribute(String name);

    String getAttributeValue(String name);

    XmlTag[] getSubTags();

    /** The direct sub-tags of that local name. */
    XmlTag[] findSubTags(String name);

    XmlTag findFirstSubTag(String name);

    XmlTagValue getValue();
}
