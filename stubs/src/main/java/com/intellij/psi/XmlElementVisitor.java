// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

/**
 * Stand-in for IntelliJ IDEA's XmlElementVisitor (IntelliJ can't be had here): each XML kind falls back to
 * visitXmlElement, and that to visitElement.
 */
public class XmlElementVisitor extends PsiElementVisitor {

    public void visitXmlElement(XmlElement element) {
        visitElement(element);
    }

    public void visitXmlFile(XmlFile file) {
        visitFile(file);
    }

    public void visitXmlDocument(XmlDocument document) {
        visitXmlElement(document);
    }

    public void visitXmlTag(XmlTag tag) {
        visitXmlElement(tag);
    }

    public void visitXmlAttribute(XmlAttribute attribute) {
        visitXmlElement(attribute);
    }

    public void visitXmlAttributeValue(XmlAttributeValue value) {
        visitXmlElement(value);
    }
}
