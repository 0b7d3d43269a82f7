// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.impl.source.xml;

import com.intellij.lang.Language;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.impl.PsiFileImpl;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTagValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Part of the stand-in for IntelliJ IDEA (IntelliJ can't be had here): an XML file parsed from its
 * text into document, tags, attributes, attribute values with their value token, and text.
 * Comments, processing instructions and declarations are passed over.
 */
public class XmlFileImpl extends PsiFileImpl implements XmlFile {

    public XmlFileImpl(Project project, VirtualFile virtualFile, String text) {
        super(project, virtualFile, text);
    }

    @Override
    protected void parse() {
        new Parser(this).parseDocument();
    }

    @Override
    public Language getLanguage() {
        return XMLLanguage.INSTANCE;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        if (visitor instanceof XmlElementVisitor) {
            ((XmlElementVisitor) visitor).visitXmlFile(this);
        } else {
            visitor.visitFile(this);
        }
    }

    /** Calls the element's method of an XML visitor, or visitElement of another visitor. */
    private static void dispatch(PsiElementVisitor visitor, PsiElement element, Consumer<XmlElementVisitor> xmlVisit) {
        if (visitor instanceof XmlElementVisitor) {
            xmlVisit.accept((XmlElementVisitor) visitor);
        } else {
            visitor.visitElement(element);
        }
    }

    private static final class Parser {
        private final XmlFileImpl file;
        private final String text;
        private int pos;

        Parser(XmlFileImpl file) {
            this.file = file;
            this.text = file.getText();
        }

        void parseDocument() {
            parseContent(file.addChild(new DocumentImpl(file, text.length())), false);
            if (pos < text.length()) {
                throw error();
            }
        }

        /** Reads child nodes up to an end tag or the end of the text. */
        private void parseContent(PsiElementBase parent, boolean inTag) {
            int textStart = pos;
            while (pos < text.length() && !text.startsWith("</", pos)) {
                // Comments, CDATA sections, processing instructions and declarations get no
                // element of their own in this stub, unlike IntelliJ, which builds comment, CDATA,
                // prolog and doctype elements for them.
                if (text.startsWith("<!--", pos)) {
                    pos = skipPast("-->");
                } else if (text.startsWith("<![CDATA[", pos)) {
                    pos = skipPast("]]>");
                } else if (text.startsWith("<?", pos)) {
                    pos = skipPast("?>");
                } else if (text.startsWith("<!", pos)) {
                    pos = skipPast(">");
                } else if (text.charAt(pos) == '<') {
                    addText(parent, inTag, textStart);
                    parseTag(parent);
                    textStart = pos;
                } else {
                    pos++;
                }
            }
            addText(parent, inTag, textStart);
        }

        private void addText(PsiElementBase parent, boolean inTag, int textStart) {
            if (inTag && textStart < pos) {
                // Text becomes a plain element that visitors reach through visitElement, unlike
                // IntelliJ, where it is an XmlText with its own visitor method; text outside any
                // tag gets no element here.
                parent.addChild(new PsiElementBase(XmlElementType.XML_TEXT, parent, textStart, pos));
            }
        }

        private void parseTag(PsiElementBase parent) {
            TagImpl tag = parent.addChild(new TagImpl(parent, pos));
            pos++;
            tag.name = readName();
            while (true) {
                skipSpaces();
                if (text.startsWith("/>", pos)) {
                    pos += 2;
                    tag.close(pos);
                    return;
                }
                if (text.startsWith(">", pos)) {
                    pos++;
                    tag.contentStart = pos;
                    parseContent(tag, true);
                    tag.contentEnd = pos;
                    expect("</");
                    if (!readName().equals(tag.name)) {
                        throw error();
                    }
                    skipSpaces();
                    expect(">");
                    tag.close(pos);
                    return;
                }
                int attributeStart = pos;
                String attributeName = readName();
                skipSpaces();
                expect("=");
                skipSpaces();
                int valueStart = pos;
                char quote = pos < text.length() ? text.charAt(pos) : 0;
                int close = text.indexOf(quote, pos + 1);
                if ((quote != '"' && quote != '\'') || close < 0) {
                    throw error();
                }
                pos = close + 1;
                AttributeImpl attribute = tag.addChild(new AttributeImpl(tag, attributeStart, pos, attributeName));
                AttributeValueImpl value = attribute.addChild(new AttributeValueImpl(attribute, valueStart, pos));
                if (close > valueStart + 1) {
                    // Only the token between the quotes is added here; IntelliJ also gives the
                    // opening and closing quotes their own delimiter tokens.
                    value.addChild(new PsiElementBase(XmlElementType.XML_ATTRIBUTE_VALUE_TOKEN, value, valueStart + 1, close));
                }
            }
        }

        private String readName() {
            int nameStart = pos;
            while (pos < text.length() && "=<>/\"' \t\r\n".indexOf(text.charAt(pos)) < 0) {
                pos++;
            }
            if (pos == nameStart) {
                throw error();
            }
            return text.substring(nameStart, pos);
        }

        private void skipSpaces() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private int skipPast(String end) {
            int found = text.indexOf(end, pos);
            if (found < 0) {
                throw error();
            }
            return found + end.length();
        }

        private void expect(String token) {
            if (!text.startsWith(token, pos)) {
                throw error();
            }
            pos += token.length();
        }

        /**
         * Malformed text makes parsing throw in this stub, unlike IntelliJ, which still builds a
         * tree and marks the bad spots with error elements.
         */
        private IllegalStateException error() {
            return new IllegalStateException(file.getName() + ": malformed XML at offset " + pos);
        }
    }

    private static final class DocumentImpl extends PsiElementBase implements XmlDocument {
        DocumentImpl(XmlFileImpl file, int end) {
            super(XmlElementType.XML_DOCUMENT, file, 0, end);
        }

        @Override
        public XmlTag getRootTag() {
            for (PsiElementBase child : children) {
                if (child instanceof XmlTag) {
                    return (XmlTag) child;
                }
            }
            return null;
        }

        @Override
        public void accept(PsiElementVisitor visitor) {
            dispatch(visitor, this, xmlVisitor -> xmlVisitor.visitXmlDocument(this));
        }
    }

    /** A tag or attribute: its name may have a prefix before a colon. */
    private abstract static class NamedImpl extends PsiElementBase {
        String name;

        NamedImpl(IElementType type, PsiElement parent, int start, int end) {
            super(type, parent, start, end);
        }

        public String getName() {
            return name;
        }

        public String getLocalName() {
            return name.substring(name.indexOf(':') + 1);
        }
    }

    private static final class TagImpl extends NamedImpl implements XmlTag {
        private int contentStart = -1;
        private int contentEnd = -1;

        TagImpl(PsiElement parent, int start) {
            super(XmlElementType.XML_TAG, parent, start, start);
        }

        void close(int tagEnd) {
            end = tagEnd;
        }

        @Override
        public String getNamespace() {
            int colon = name.indexOf(':');
            String declaration = colon < 0 ? "xmlns" : "xmlns:" + name.substring(0, colon);
            for (XmlTag tag = this; tag != null; tag = tag.getParentTag()) {
                String namespace = tag.getAttributeValue(declaration);
                if (namespace != null) {
                    return namespace;
                }
            }
            return "";
        }

        @Override
        public XmlTag getParentTag() {
            return getParent() instanceof XmlTag ? (XmlTag) getParent() : null;
        }

        @Override
        public XmlAttribute getAttribute(String attributeName) {
            for (PsiElementBase child : children) {
                if (child instanceof XmlAttribute && ((XmlAttribute) child).getName().equals(attributeName)) {
                    return (XmlAttribute) child;
                }
            }
            return null;
        }

        @Override
        public String getAttributeValue(String attributeName) {
            XmlAttribute attribute = getAttribute(attributeName);
            return attribute == null ? null : attribute.getValue();
        }

        @Override
        public XmlTag[] getSubTags() {
            return findSubTags(null);
        }

        @Override
        public XmlTag[] findSubTags(String localName) {
            List<XmlTag> result = new ArrayList<>();
            for (PsiElementBase child : children) {
                if (child instanceof XmlTag && (localName == null || localName.equals(((XmlTag) child).getLocalName()))) {
                    result.add((XmlTag) child);
                }
            }
            return result.toArray(new XmlTag[0]);
        }

        @Override
        public XmlTag findFirstSubTag(String localName) {
            XmlTag[] found = findSubTags(localName);
            return found.length == 0 ? null : found[0];
        }

        @Override
        public XmlTagValue getValue() {
            PsiFileImpl file = (PsiFileImpl) getContainingFile();
            return new XmlTagValue() {
                @Override
                public String getText() {
                    return contentStart < 0 ? "" : file.getText().substring(contentStart, contentEnd);
                }

                @Override
                public void setText(String value) {
                    if (contentStart < 0) {
                        file.replaceText(end - 2, end, ">" + value + "</" + name + ">");
                    } else {
                        file.replaceText(contentStart, contentEnd, value);
                    }
                }
            };
        }

        @Override
        public void accept(PsiElementVisitor visitor) {
            dispatch(visitor, this, xmlVisitor -> xmlVisitor.visitXmlTag(this));
        }
    }

    private static final class AttributeImpl extends NamedImpl implements XmlAttribute {

        AttributeImpl(TagImpl tag, int start, int end, String name) {
            super(XmlElementType.XML_ATTRIBUTE, tag, start, end);
            this.name = name;
        }

        @Override
        public String getValue() {
            return getValueElement().getValue();
        }

        @Override
        public XmlAttributeValue getValueElement() {
            return (XmlAttributeValue) children.get(0);
        }

        @Override
        public XmlTag getParent() {
            return (XmlTag) super.getParent();
        }

        @Override
        public void setValue(String value) {
            // The change parses the whole file anew, so tags, attributes and values fetched before
            // it keep their old offsets and are no longer in the tree, unlike IntelliJ, where
            // elements the change does not touch stay valid.
            XmlAttributeValue valueElement = getValueElement();
            int valueStart = valueElement.getTextOffset();
            ((PsiFileImpl) getContainingFile()).replaceText(valueStart, valueStart + valueElement.getTextLength(), '"' + value + '"');
        }

        @Override
        public void accept(PsiElementVisitor visitor) {
            dispatch(visitor, this, xmlVisitor -> xmlVisitor.visitXmlAttribute(this));
        }
    }

    private static final class AttributeValueImpl extends PsiElementBase implements XmlAttributeValue {
        AttributeValueImpl(AttributeImpl attribute, int start, int end) {
            super(XmlElementType.XML_ATTRIBUTE_VALUE, attribute, start, end);
        }

        @Override
        public String getValue() {
            return getContainingFile().getText().substring(start + 1, end - 1);
        }

        @Override
        public void accept(PsiElementVisitor visitor) {
            dispatch(visitor, this, xmlVisitor -> xmlVisitor.visitXmlAttributeValue(this));
        }
    }
}
