/*
 * Local inspection over palette XML that reports four kinds of duplicate. It flags a typed schema
 * attribute tag that has both a default-value attribute and a default-values child, and script
 * entries in calc-values that share name and locale. It also flags storage fields that share a
 * name within one schema, and placeholders in localizable attributes or hint tags whose name also
 * appears in another element of a config file in the same directory. The visitor tests each
 * element against static PSI patterns, and the first two checks return early. The first three
 * kinds get Fix, which deletes a tag, and placeholder clashes get PlaceHolderFix, which renames.
 */
package ru.zenravex.cm.xmlmigration.inspection;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.patterns.XmlElementPattern;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.XmlElementVisitor;
import com.intellij.psi.XmlRecursiveElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import ru.zenravex.cm.xmlmigration.reference.util.ConfigXmlUtils;

public class XmlPaletteInspection extends LocalInspectionTool {
    /**
     * Matches string, integer, double, actor and enum-ref tags in the tn-schema namespace that sit
     * inside another tag.
     */
    private static final XmlElementPattern schemaAttributeWithDefaultValuePattern = XmlPatterns.xmlTag().withLocalName("string", "integer", "double", "actor", "enum-ref")
            .withNamespace("http://www.intertrust.ru/schema/palette/tn-schema").withParent(XmlPatterns.xmlTag());
    private final static XmlElementPattern schemaCalcValuePattern = XmlPatterns.xmlTag().withLocalName("calc-values")
            .withNamespace("http://www.intertrust.ru/schema/palette/tn-schema");
    private final static XmlElementPattern schemaStorageFieldPattern = XmlPatterns.xmlTag().withLocalName("storage-field")
            .withNamespace("http://www.intertrust.ru/schema/palette/tn-schema");
    /**
     * Matches attributes by local name only, in any namespace and on any tag.
     */
    private final static XmlElementPattern localizableAttrPattern = XmlPatterns.xmlAttribute()
            .withLocalName(new String[]{"name", "subject", "message"});
    private final static XmlElementPattern localizableElementPattern = XmlPatterns.xmlTag()
            .withLocalName(new String[]{"hint-pop-up", "hint-in-field"});

    @Override
    public String getGroupDisplayName() {
        return "XML palette problems";
    }

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
        return new XmlElementVisitor() {

            @Override
            public void visitXmlElement(XmlElement element) {
                if (schemaAttributeWithDefaultValuePattern.accepts(element)) {
                    final XmlTag tag = (XmlTag) element;
                    final XmlAttribute defaultValSingle = tag.getAttribute("default-value");
                    // Only the first default-values child is checked. The problem and the removal
                    // both target that list, so the fix keeps the default-value attribute.
                    final XmlTag defaultValuesList = tag.findFirstSubTag("default-values");
                    if (defaultValSingle != null && defaultValuesList != null) {
                        holder.registerProblem(defaultValuesList,
                                "Only one of \"default-value\"/\"default-values\" is allowed",
                                ProblemHighlightType.GENERIC_ERROR_OR_WARNING, new LocalQuickFix[]{new Fix(defaultValuesList)});
                    }
                    // A matched tag skips the remaining checks and the super call.
                    return;
                }
                if (schemaCalcValuePattern.accepts(element)) {
                    final XmlTag tag = (XmlTag) element;
                    final XmlTag[] calcValues = tag.findSubTags("script");
                    // Each key maps to the first script seen, and later ones with the same key are
                    // flagged, so the first occurrence survives the fix.
                    Map<String, XmlTag> uniqueElems = new HashMap<>();
                    for (XmlTag calcValue : calcValues) {
                        String locale = calcValue.getAttributeValue("locale");
                        if (locale == null || locale.isEmpty()) {
                            locale = "default";
                        }
                        // The key joins name and locale, so only scripts equal in both collide.
                        // E.g. name="a" with no locale and name="a" with locale="" both give
                        // "a%default". A missing name becomes "null" through string concatenation.
                        String key = calcValue.getAttributeValue("name") + "%" + locale;
                        if (uniqueElems.containsKey(key)) {
                            holder.registerProblem(calcValue,
                                    "A calc-value with the same name or locale already exists",
                                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING, new LocalQuickFix[]{new Fix(calcValue)});
                        } else {
                            uniqueElems.put(key, calcValue);
                        }
                    }
                    return;
                }
                if (schemaStorageFieldPattern.accepts(element)) {
                    XmlTag tag = (XmlTag) element;
                    // check for a storage field with the same name in the whole schema
                    PsiManager psiManager = tag.getManager();
                    // The schema is taken as the storage field's grandparent tag. Each of its
                    // child tags is a property that may hold a storage-field, and only the first
                    // one per property is compared.
                    final XmlTag schema = tag.getParentTag().getParentTag();
                    XmlTag[] schemaProperties = schema.getSubTags();
                    // Unnamed storage fields are never compared.
                    final String curName = tag.getAttributeValue("name");
                    if (curName == null || curName.isEmpty()) {
                        return;
                    }
                    for (XmlTag property : schemaProperties) {
                        XmlTag lotusField = property.findFirstSubTag("storage-field");
                        // areElementsEquivalent skips the field itself. Each other field with the
                        // same name adds one more problem on this field's name value, and the fix
                        // deletes this storage-field tag.
                        if (lotusField != null && !psiManager.areElementsEquivalent(lotusField, tag)
                                && curName.equals(lotusField.getAttributeValue("name"))) {
                            holder.registerProblem(tag.getAttribute("name").getValueElement(),
                                    "A storage field with the same name already exists",
                                    ProblemHighlightType.GENERIC_ERROR_OR_WARNING, new LocalQuickFix[]{new Fix(tag.getAttribute("name").getValueElement())});
                        }
                    }
                }
                // Control reaches here for every element not caught by the first two checks,
                // including storage-field tags.
                if (localizableAttrPattern.accepts(element) || localizableElementPattern.accepts(element)) {
                    String valText = null;
                    PsiElement checkedElement;
                    if (element instanceof XmlAttribute) {
                        // The problem is placed on the attribute's value element, the kind
                        // PlaceHolderFix expects for attributes.
                        checkedElement = ((XmlAttribute) element).getValueElement();
                        // Null for an attribute without a value, as while it is typed.
                        valText = ((XmlAttribute) element).getValue();
                    } else {
                        checkedElement = element;
                        valText = ((XmlTag) element).getValue().getText();
                    }

                    if (valText != null && PlaceHolderFix.localizable.matcher(valText).matches()) {
                        // The placeholder name is the text before the first colon or the closing
                        // brace, e.g. "${title:Default}" and "${title}" both give "${title".
                        final String placeHolderName = valText.split("[:}]")[0];
                        // Every config file in the current file's directory is scanned, the
                        // current file included, so one placeholder is compared against the whole
                        // directory each time it is inspected.
                        final PsiManager psiManager = PsiManager.getInstance(element.getProject());
                        final PsiFile curFile = element.getContainingFile();
                        PsiDirectory parDir = curFile.getContainingDirectory();
                        PsiFile[] allFilesInDir = parDir.getFiles();
                        for (PsiFile psiFile : allFilesInDir) {
                            if (ConfigXmlUtils.isConfigFile(psiFile)) {
                                XmlFile xmlFile = (XmlFile) psiFile;
                                xmlFile.accept(new XmlRecursiveElementVisitor(true) {

                                    @Override
                                    public void visitXmlElement(XmlElement otherElement) {
                                        // Skips the element under inspection so that it does not
                                        // match itself.
                                        if (psiManager.areElementsEquivalent(element, otherElement)) {
                                            return;
                                        }
                                        if (localizableAttrPattern.accepts(otherElement) || localizableElementPattern.accepts(otherElement)) {
                                            String otherText = null;
                                            if (otherElement instanceof XmlAttribute) {
                                                otherText = ((XmlAttribute) otherElement).getValue();
                                            } else {
                                                otherText = ((XmlTag) otherElement).getValue().getText();
                                            }

                                            if (otherText != null && PlaceHolderFix.localizable.matcher(otherText).matches()) {
                                                // Uses the same rule as the inspected name, so
                                                // "${title:A}" and "${title}" clash.
                                                String otherPlaceHolderName = otherText.split("[:}]")[0];
                                                if (otherPlaceHolderName.equals(placeHolderName)) {
                                                    // The problem goes on the inspected element, not on
                                                    // the other one. Each clashing element found adds
                                                    // another registration.
                                                    holder.registerProblem(checkedElement,
                                                            "A placeholder with the same name already exists",
                                                            ProblemHighlightType.GENERIC_ERROR_OR_WARNING, new LocalQuickFix[]{new PlaceHolderFix()});
                                                    // Returning skips the super call, so the children of
                                                    // a clashing element are not visited.
                                                    return;
                                                }
                                            }
                                        }
                                        // Continues the recursive walk into the children of
                                        // elements that did not clash.
                                        super.visitXmlElement(otherElement);
                                    }
                                });
                            }
                        }
                    }
                }
                super.visitXmlElement(element);
            }
        };
    }

    /**
     * Removes the duplicate it was made for: the tag that holds the given element, or the element
     * itself when it is a tag.
     */
    class Fix implements LocalQuickFix {

        private final XmlTag duplicate;

        /**
         * Resolved once, when the problem is registered: the nearest enclosing tag, where a tag
         * argument counts as its own match because strict is false. For a storage field's name
         * value this is the storage-field tag.
         */
        public Fix(PsiElement elem) {
            duplicate = PsiTreeUtil.getParentOfType(elem, XmlTag.class, false);
        }

        @NotNull
        @Override
        public String getName() {
            return "Remove duplicate";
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
            // Deletes the tag captured at construction. The descriptor's element is only checked
            // for null and is not used to find the target.
            duplicate.delete();
        }
    }
}
