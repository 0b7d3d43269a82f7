// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.xml;

/**
 * Stand-in for IntelliJ IDEA's XmlTagValue (IntelliJ can't be had here): the text between a tag's start and end.
 */
public interface XmlTagValue {

    String getText();

    /** Replaces the tag's content in its file. */
    void setText(String value);
}
