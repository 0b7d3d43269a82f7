/*
 * Collects id paths through a nested builder and turns them into one attribute value pattern.
 * withNamespace starts a TagBuilder with no parent tags, and insideTag makes a child builder whose
 * parent list puts the new tag in front of the current ones. addIdPath records a path in the outer
 * builder's single list. build wraps that live list in a condition, so paths added after build are
 * still seen by the pattern it returned.
 */
package ru.zenravex.cm.xmlmigration.reference.util;

import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.XmlAttributeValuePattern;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Builds a pattern for attribute values given as paths: a tag and its attribute in a namespace,
 * optionally nested in parent tags named by insideTag. The built pattern accepts the value of any
 * listed path.
 */
public class PatternBuilder {

    private final List<IdPath> paths = new ArrayList<>();

    public static PatternBuilder create() {
        return new PatternBuilder();
    }

    public PatternBuilder withNamespace(String namespace, Consumer<TagBuilder> builder) {
        // Each namespace starts with a new empty parent list, so its paths begin at top level
        // whatever other namespaces hold.
        builder.accept(new TagBuilder(namespace, new ArrayList<>()));
        return this;
    }

    public XmlAttributeValuePattern build() {
        return XmlPatterns.xmlAttributeValue().with(new PatternCondition<XmlAttributeValue>("idPaths") {
            @Override
            public boolean accepts(@NotNull XmlAttributeValue value, ProcessingContext context) {
                // anyMatch gives false for an empty list, so a builder with no paths yields a
                // pattern that accepts no value.
                return paths.stream().anyMatch(path -> path.accepts(value));
            }
        });
    }

    public class TagBuilder {
        private final String namespace;
        // Local names of the enclosing tags, the nearest first.
        private final List<String> parents;

        private TagBuilder(String namespace, List<String> parents) {
            this.namespace = namespace;
            this.parents = parents;
        }

        public TagBuilder addIdPath(String tag, String attribute) {
            paths.add(new IdPath(namespace, parents, tag, attribute));
            return this;
        }

        public TagBuilder insideTag(String tag, Consumer<TagBuilder> builder) {
            // A new list per call keeps sibling insideTag calls from sharing parents; e.g.
            // insideTag("schemas", b -> b.insideTag("schema", ...)) gives the inner builder
            // [schema, schemas], the order in which IdPath walks upwards.
            List<String> inner = new ArrayList<>();
            inner.add(tag);
            inner.addAll(parents);
            builder.accept(new TagBuilder(namespace, inner));
            return this;
        }
    }

    private static class IdPath {
        private final String namespace;
        private final List<String> parents;
        private final String tag;
        private final String attribute;

        IdPath(String namespace, List<String> parents, String tag, String attribute) {
            this.namespace = namespace;
            this.parents = parents;
            this.tag = tag;
            this.attribute = attribute;
        }

        /**
         * The attribute's local name and its tag's local name and namespace URI must match; the
         * parent tags are then compared by local name only, one level up per entry, and nothing
         * above the last listed parent is checked.
         */
        boolean accepts(XmlAttributeValue value) {
            if (!(value.getParent() instanceof XmlAttribute)) {
                return false;
            }
            XmlAttribute attr = (XmlAttribute) value.getParent();
            XmlTag xmlTag = attr.getParent();
            // A null parent tag, a different attribute or tag name, or another namespace rejects
            // the value before any parent is looked at.
            if (!attribute.equals(attr.getLocalName()) || xmlTag == null
                    || !tag.equals(xmlTag.getLocalName()) || !namespace.equals(xmlTag.getNamespace())) {
                return false;
            }
            for (String parent : parents) {
                xmlTag = xmlTag.getParentTag();
                if (xmlTag == null || !parent.equals(xmlTag.getLocalName())) {
                    return false;
                }
            }
            return true;
        }
    }
}
