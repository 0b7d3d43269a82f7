// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.patterns;

import com.intellij.psi.xml.XmlElement;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;
import java.util.function.Function;

/**
 * Stand-in for IntelliJ IDEA's XmlElementPattern (IntelliJ can't be had here): a pattern for XML elements.
 */
public class XmlElementPattern<T extends XmlElement, Self extends XmlElementPattern<T, Self>> extends PsiElementPattern<T, Self> {

    protected XmlElementPattern(Class<T> aClass) {
        super(aClass);
    }

    /** The element's property, such as its local name, is one of the values. */
    protected Self withProperty(String debugMethodName, Function<T, String> property, String... values) {
        return with(new PatternCondition<T>(debugMethodName) {
            @Override
            public boolean accepts(T element, ProcessingContext context) {
                return Arrays.asList(values).contains(property.apply(element));
            }
        });
    }
}
