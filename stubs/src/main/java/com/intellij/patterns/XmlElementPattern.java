package com.intellij.patterns;

import com.intellij.psi.xml.XmlElement;

/**
 * Stand-in for IntelliJ IDEA's XmlElementPattern (IntelliJ can't be had here): a pattern for XML elements.
 */
public class XmlElementPattern<T extends XmlElement, Self extends XmlElementPattern<T, Self>> extends PsiElementPattern<T, Self> {

    protected XmlElementPattern(Class<T> aClass) {
        super(aClass);
    }
}
