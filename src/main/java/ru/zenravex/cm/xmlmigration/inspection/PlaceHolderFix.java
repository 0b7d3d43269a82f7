/*
 * Renames a ${...} placeholder held in an XML attribute value or in tag text so that its name
 * becomes unique. applyFix reads the current text and builds a new name from the element's
 * position in the tag tree through getNewPlaceholder. It keeps any ':' suffix from the old text
 * and writes the result back into the same attribute or tag.
 */
package ru.zenravex.cm.xmlmigration.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;

import java.util.UUID;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class PlaceHolderFix implements LocalQuickFix {

    /**
     * Matches only a whole value that starts with "${" and ends with "}"; DOTALL lets the text in
     * between span line breaks, so multi-line tag text can match.
     */
    public static final Pattern localizable = Pattern.compile("\\$\\{.*\\}", Pattern.DOTALL);

    @NotNull
    @Override
    public String getName() {
        return "Placeholder: rename";
    }

    @NotNull
    @Override
    public String getFamilyName() {
        return "CMPalette XML";
    }

    @Override
    public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
        PsiElement element = descriptor.getPsiElement();
        if (element == null) {
            return;
        }
        String valText = null;
        // An attribute value gives its value without the quotes; otherwise the element is taken as
        // a tag and its text content is used.
        if (element instanceof XmlAttributeValue) {
            XmlAttributeValue attrValue = (XmlAttributeValue) element;
            valText = attrValue.getValue();
        } else {
            valText = ((XmlTag) element).getValue().getText();
        }
        // Text that is not a whole placeholder is left unchanged.
        if (localizable.matcher(valText).matches()) {
            String newPlaceHolder = "${" + getNewPlaceholder((XmlElement) element);
            // All that follows the first colon is kept, as the suffix, further colons included.
            String[] vals = valText.split(":", 2);
            // For "${title:Default}" the parts are "${title" and "Default}", so the result is
            // "${<path>:Default}". "${title}" has no colon, so it gets a closing brace instead.
            if (vals.length > 1) {
                newPlaceHolder += (":" + vals[1]);
            } else {
                newPlaceHolder += "}";
            }
            // Attribute values are replaced through their owning XmlAttribute, and tag text
            // through the tag's value.
            if (element instanceof XmlAttributeValue) {
                ((XmlAttribute) (element.getParent())).setValue(newPlaceHolder);
            } else {
                ((XmlTag) element).getValue().setText(newPlaceHolder);
            }
        }
    }

    /**
     * Builds a dotted path from the element up to the root tag. Each tag contributes its local
     * name plus, when present, the value of the first key attribute found among attribute-ref, id,
     * alias and name, in that order.
     */
    private String getNewPlaceholder(XmlElement placeHolderElement) {
        final StringBuilder sb = new StringBuilder();
        XmlTag parTag = null;
        XmlAttribute attr = null;
        boolean addDot = true;
        // For an attribute the path ends with the attribute's local name, so the first tag needs a
        // trailing dot before it; a tag's own name ends the path with no dot.
        if (placeHolderElement instanceof XmlAttributeValue) {
            attr = (XmlAttribute) (placeHolderElement.getParent());
            sb.append(attr.getLocalName());
            parTag = attr.getParent();
        } else {
            addDot = false;
            parTag = (XmlTag) placeHolderElement;
        }
        while (parTag != null) {
            String tagPart = parTag.getLocalName();
            XmlAttribute uniqueAttr = null;
            uniqueAttr = parTag.getAttribute("attribute-ref");
            if (uniqueAttr == null) {
                uniqueAttr = parTag.getAttribute("id");
            }
            if (uniqueAttr == null) {
                uniqueAttr = parTag.getAttribute("alias");
            }
            if (uniqueAttr == null) {
                uniqueAttr = parTag.getAttribute("name");
            }
            if (uniqueAttr != null) {
                // A random UUID replaces the key when the key attribute is the one being renamed
                // or itself holds a placeholder. E.g. name="${x}" on <field> inside <form id="f1">
                // gives "form.f1.field.<uuid>.name".
                if ((attr != null && attr.equals(uniqueAttr)) || localizable.matcher(uniqueAttr.getValue()).matches()) {
                    tagPart += "." + UUID.randomUUID().toString();
                } else {
                    tagPart += "." + uniqueAttr.getValue();
                }
            }
            if (addDot) {
                tagPart += ".";
            }
            // Every outer tag needs a dot between it and the part already built.
            addDot = true;
            // The walk goes from the innermost tag outward, so each part is prepended.
            sb.insert(0, tagPart);
            parTag = parTag.getParentTag();
        }
        return sb.toString();
    }
}
