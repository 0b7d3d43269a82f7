package com.intellij.patterns;

import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;

/**
 * Stand-in for IntelliJ IDEA's XmlAttributeValuePattern (IntelliJ can't be had here).
 */
public class XmlAttributeValuePattern extends XmlElementPattern<XmlAttributeValue, XmlAttributeValuePattern> {

    XmlAttributeValuePattern() {
        super(XmlAttributeValue.class);
    }

    /** The value's attribute has one of these local names. */
    public XmlAttributeValuePattern withLocalName(String... localNames) {
        return with(new PatternCondition<XmlAttributeValue>("withLocalName") {
            @Override
            public boolean accepts(XmlAttributeValue value, ProcessingContext context) {
                return value.getParent() instanceof XmlAttribute
                        && Arrays.asList(localNames).contains(((XmlAttribute) value.getParent()).getLocalName());
            }
        });
    }
}
