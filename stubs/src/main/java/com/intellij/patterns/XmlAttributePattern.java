package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;

/**
 * Stand-in for IntelliJ IDEA's XmlAttributePattern (IntelliJ can't be had here).
 */
public class XmlAttributePattern extends XmlElementPattern<XmlAttribute, XmlAttributePattern> {

    XmlAttributePattern() {
        super(XmlAttribute.class);
    }

    public XmlAttributePattern withLocalName(String... localNames) {
        return with(new PatternCondition<XmlAttribute>("withLocalName") {
            @Override
            public boolean accepts(XmlAttribute attribute, ProcessingContext context) {
                return Arrays.asList(localNames).contains(attribute.getLocalName());
            }
        });
    }
}
