// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

/**
 * Stand-in for IntelliJ IDEA's XmlFile (IntelliJ can't be had here): an XML file; its first child is its XmlDocument.
 */
public interface XmlFile extends PsiFile {
}
