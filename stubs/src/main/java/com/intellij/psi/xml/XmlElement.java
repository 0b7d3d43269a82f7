// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

/**
 * Stand-in for IntelliJ IDEA's XmlElement (IntelliJ can't be had here): an element of an XML file.
 */
public interface XmlElement extends PsiElement {
}
