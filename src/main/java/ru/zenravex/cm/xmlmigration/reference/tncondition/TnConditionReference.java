/*
 * Resolves and completes an attribute value as the name of a tn-ui condition tag under a ui tag.
 * Only conditions bound to the reference's schema, to one of its extends ancestors, or to no
 * schema at all are counted. Both resolve and getVariants build a scope with createScope and call
 * findIdDeclarations, which collects the schema chain through getSchemaNameWithParents and then
 * scans every config XML file in that scope. resolve also asks getIdDeclaration for the first
 * condition with the same name and keeps it only when it is among the offered ones. Each call
 * scans the files again.
 */
package ru.zenravex.cm.xmlmigration.reference.tncondition;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.XmlAttributeValuePattern;
import com.intellij.patterns.XmlElementPattern;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.XmlRecursiveElementVisitor;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import ru.zenravex.cm.xmlmigration.reference.util.ConfigXmlUtils;
import ru.zenravex.cm.xmlmigration.reference.util.PatternBuilder;

/**
 * Reference from an attribute value to a tn-ui condition declared for the given schema or one of its parent schemas.
 */
public class TnConditionReference extends PsiReferenceBase<XmlAttributeValue> {
    /**
     * Matches condition tags in the tn-ui namespace whose direct parent has local name ui; the
     * parent test checks only the local name.
     */
    private static final XmlElementPattern conditionPattern =
            XmlPatterns.xmlTag().withLocalName("condition").withNamespace("http://www.intertrust.ru/schema/palette/tn-ui").withParent(XmlPatterns.xmlTag().withLocalName("ui"));

    /**
     * Matches schema tags in the tn-schema namespace; getSchemaNameWithParents reads their name
     * and extends attributes.
     */
    private static final XmlElementPattern schemaPattern =
            XmlPatterns.xmlTag().withLocalName("schema").withNamespace("http://www.intertrust.ru/schema/palette/tn-schema");

    /**
     * Schema name taken from the enclosing form's schema-ref; it decides which conditions count as
     * declared for this reference.
     */
    private String schemaName;

    public TnConditionReference(@NotNull final XmlAttributeValue element, @NotNull final String schemaName) {
        super(element);
        this.schemaName = schemaName;
    }

    @Override
    @Nullable
    public PsiElement resolve() {
        String ref = myElement.getValue();
        // An empty or null value resolves to nothing, before any file is scanned.
        if (StringUtil.isEmpty(ref)) return null;

        XmlAttributeValue element = getElement();
        GlobalSearchScope scope = createScope(element);
        XmlAttributeValue declaration = getIdDeclaration(ref, scope);
        // Only a condition that the variants offer for this schema resolves; when the first one of
        // that name is for another schema, an offered one of that name stands for it.
        Set<XmlAttributeValue> offered = findIdDeclarations(scope, schemaName);
        if (offered.contains(declaration)) return declaration;
        // The comparison ignores case, so a value Foo resolves to an offered condition named FOO.
        // When several match, HashSet iteration order decides which one is returned.
        return offered.stream().filter(value -> ref.equalsIgnoreCase(value.getValue())).findFirst().orElse(null);
    }

    @Override
    @NotNull
    public Object[] getVariants() {
        XmlAttributeValue element = getElement();
        GlobalSearchScope scope = createScope(element);
        Set<XmlAttributeValue> values = findIdDeclarations(scope, schemaName);
        // mapNotNull drops the null results, so a name attribute without a value gives no
        // completion entry.
        List<LookupElementBuilder> builders = ContainerUtil.mapNotNull(values, value -> {
            String showName = value.getValue();
            if (showName == null) {
                return null;
            }

            PsiFile file = value.getContainingFile();
            String fileName = file.getName();
            return LookupElementBuilder.create(showName)
                    .withIcon(AllIcons.Nodes.Tag)
                    .withTypeText(" (" + fileName + ')', true)
                    .withPsiElement(value);
        });
        return builders.toArray(new LookupElementBuilder[builders.size()]);
    }


    private Set<XmlAttributeValue> findIdDeclarations(GlobalSearchScope searchScope, String schemaName) {
        Set<XmlAttributeValue> result = new HashSet<>(512);
        Project project = searchScope.getProject();
        Collection<VirtualFile> files = FileTypeIndex.getFiles(StdFileTypes.XML, searchScope);

        PsiManager psiManager = PsiManager.getInstance(Objects.requireNonNull(project));
        // The chain is built once per call and serves as the match list for every condition's
        // schema-ref. For example, it is [C, B, A] when schema C extends B and B extends A, so
        // conditions bound to A are offered for C.
        List<String> allSchemas = getSchemaNameWithParents(schemaName, files, psiManager, new ArrayList<>());

        for (VirtualFile file : files) {
            if (!ConfigXmlUtils.isConfigFile(file)) {
                continue;
            }

            PsiFile psiFile = psiManager.findFile(file);
            // The cast expects findFile to return an XmlFile for each file found by the XML file
            // type index.
            XmlFile xmlFile = (XmlFile) psiFile;

            xmlFile.accept(new XmlRecursiveElementVisitor(true) {
                @Override
                public void visitXmlTag(XmlTag tag) {
                    if (conditionPattern.accepts(tag)) {
                        XmlTag schemaRef = tag.findFirstSubTag("schema-ref");
                        // A missing schema-ref child maps to the empty string; only the first
                        // schema-ref child is read.
                        String conditionSchema = schemaRef == null ? "" : schemaRef.getAttributeValue("ref");
                        // The empty string marks a condition without schema-ref, and such a
                        // condition applies to every schema. A condition without a name is skipped.
                        if (("".equals(conditionSchema) || allSchemas.contains(conditionSchema)) && tag.getAttribute("name") != null) {
                            result.add(tag.getAttribute("name").getValueElement());
                        }
                    }

                    // Recursion goes on into the children, so condition tags nested at any depth
                    // are found.
                    super.visitXmlTag(tag);
                }
            });
        }

        return result;
    }

    /**
     * Returns the first name value equal to id, ignoring case, in index file order and then
     * document order. It skips files that have no match.
     */
    private XmlAttributeValue getIdDeclaration(String id, GlobalSearchScope searchScope) {
        Project project = searchScope.getProject();
        PsiManager psiManager = PsiManager.getInstance(Objects.requireNonNull(project));
        Collection<VirtualFile> files = FileTypeIndex.getFiles(XmlFileType.INSTANCE, searchScope);
        // The pattern is built by PatternBuilder from the tn-ui namespace and the condition/name
        // path. No schema filter applies here, which is why resolve checks the hit against the
        // offered set.
        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> {
                    ns.addIdPath("condition", "name");
                }).build();

        for (VirtualFile file : files) {
            if (!ConfigXmlUtils.isConfigFile(file)) {
                continue;
            }

            List<XmlAttributeValue> result = new ArrayList<>();
            PsiFile psiFile = psiManager.findFile(file);
            XmlFile xmlFile = (XmlFile) psiFile;

            xmlFile.accept(new XmlRecursiveElementVisitor(true) {
                @Override
                public void visitXmlAttributeValue(XmlAttributeValue value) {
                    String attValue = value.getValue();
                    // The string comparison runs before the pattern test.
                    if (id.equalsIgnoreCase(attValue)) {
                        if (idPattern.accepts(value)) {
                            result.add(value);
                        }
                    }

                    super.visitXmlAttributeValue(value);
                }
            });

            // Returns as soon as one file has a match; later files are not visited.
            if (!result.isEmpty()) {
                return result.get(0);
            }
        }

        return null;
    }

    /**
     * Adds the given name followed by its extends chain to result and returns it. For example, if
     * C extends B and B extends A, the result is [C, B, A]. Every schema tag with a matching name
     * adds its own chain, but a name already in result is not followed again, so a chain that
     * loops back ends there.
     */
    @NotNull
    private List<String> getSchemaNameWithParents(String searchSchemaName, Collection<VirtualFile> files, PsiManager psiManager, List<String> result) {
        // The name is added before the scan, so the contains check below stops a chain that loops
        // back to it.
        result.add(searchSchemaName);
        for (VirtualFile file : files) {
            if (!ConfigXmlUtils.isConfigFile(file)) {
                continue;
            }

            PsiFile psiFile = psiManager.findFile(file);
            XmlFile xmlFile = (XmlFile) psiFile;

            xmlFile.accept(new XmlRecursiveElementVisitor(true) {
                @Override
                public void visitXmlTag(XmlTag tag) {
                    if (schemaPattern.accepts(tag)) {
                        if (searchSchemaName.equals(tag.getAttributeValue("name"))) {
                            XmlAttribute extendsSchema = tag.getAttribute("extends");
                            // Nested calls share the same result list, so names they add are seen
                            // by this check.
                            if (extendsSchema != null && !result.contains(extendsSchema.getValue())) {
                                getSchemaNameWithParents(extendsSchema.getValue(), files, psiManager, result);
                            }
                        }
                    }

                    super.visitXmlTag(tag);
                }
            });
        }

        return result;
    }

    @NotNull
    private GlobalSearchScope createScope(XmlAttributeValue element) {
        // Inside a module the search covers that module's runtime scope without tests; outside any
        // module it covers the whole project.
        Module module = ModuleUtil.findModuleForPsiElement(element);
        GlobalSearchScope scope;
        if (module != null) {
            scope = GlobalSearchScope.moduleRuntimeScope(module, false);
        }
        else {
            scope = GlobalSearchScope.allScope(element.getProject());
        }
        return scope;
    }
}
