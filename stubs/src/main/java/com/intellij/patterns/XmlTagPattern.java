package com.intellij.patterns;

import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;

/**
 * Stand-in for IntelliJ IDEA's XmlTagPattern (IntelliJ can't be had here).
 */
public class XmlTagPattern extends XmlElementPattern<XmlTag, XmlTagPattern> {

    XmlTagPattern() {
        super(XmlTag.class);
    }

    public XmlTagPattern withLocalName(String... localNames) {
        return with(new PatternCondition<XmlTag>("withLocalName") {
            @Override
            public boolean accepts(XmlTag tag, ProcessingContext context) {
                return Arrays.asList(localNames).contains(tag.getLocalName());
            }
        });
    }

    public XmlTagPattern withNamespace(String... namespaces) {
        return with(new PatternCondition<XmlTag>("withNamespace") {
            @Override
            public boolean accepts(XmlTag tag, ProcessingContext context) {
                return Arrays.asList(namespaces).contains(tag.getNamespace());
            }
        });
    }
}
