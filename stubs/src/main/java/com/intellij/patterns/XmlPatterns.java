// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

/**
 * Stand-in for IntelliJ IDEA's XmlPatterns (IntelliJ can't be had here).
 */
public class XmlPatterns {

    public static XmlTagPattern xmlTag() {
        return new XmlTagPattern();
    }

    public static XmlAttributePattern xmlAttribute() {
        return new XmlAttributePattern();
    }

    public static XmlAttributeValuePattern xmlAttributeValue() {
        return new XmlAttributeValuePattern();
    }

    public static XmlAttributeValuePattern xmlAttributeValue(String... localNames) {
        return xmlAttributeValue().withLocalName(localNames);
    }
}
