/*
 * Resolves palette schemas and collects name lists from palette XML files for completion
 * suggestions. Most list lookups find the tuning directory by walking up from the completion's
 * original file, then hand tag paths to CommonUtils.collectComponentsList. Schemas are resolved in
 * one of two ways: through the XmlIdCache index over a module or project scope, or by walking
 * schema directories. Both build a SchemaByPsi, whose constructor calls back into the cache
 * overload to flatten its extends chain. A per-thread set of names in progress stops that mutual
 * recursion when a chain leads back to a schema already being built.
 */
package ru.zenravex.cm.xmlmigration.processing.utils;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import ru.zenravex.cm.xmlmigration.processing.schema.Schema;
import ru.zenravex.cm.xmlmigration.processing.schema.impl.SchemaByPsi;
import ru.zenravex.cm.xmlmigration.reference.ConfigXmlPsiReferenceContributor;
import ru.zenravex.cm.xmlmigration.reference.XmlIdCache;

public class TuningUtils {

    /**
     * Directory name, matched case-insensitively, that getTuningDirectory looks for while walking
     * up from the edited file.
     */
    public static final String FOLDER_TUNING = "tuning";

    /**
     * Names of the schemas being built on this thread by the XmlIdCache lookup below.
     */
    private static final ThreadLocal<Set<String>> SCHEMAS_IN_PROGRESS = ThreadLocal.withInitial(HashSet::new);

    /**
     * Resolves by directory walk, not by the id cache. The tuning directory is found from the
     * completion's original file, and when none is found the result is null.
     */
    public static Schema findSchemaByName(@NotNull String schemaName, @NotNull CompletionParameters parameters) {
        return findSchemaByName(schemaName, getTuningDirectory(parameters.getOriginalFile()));
    }

    public static Schema findSchemaByName(@NotNull String schemaName, @NotNull PsiElement startEl) {
        return findSchemaByName(schemaName, startEl, ConfigXmlPsiReferenceContributor.getIdCache());
    }

    public static Schema findSchemaByName(@NotNull String schemaName, @NotNull PsiElement startEl, XmlIdCache cache) {
        GlobalSearchScope scope;
        // The search covers the module's runtime scope without tests when the element belongs to a
        // module, and the whole project otherwise.
        Module module = ModuleUtil.findModuleForPsiElement(startEl);
        if (module != null) {
            scope = GlobalSearchScope.moduleRuntimeScope(module, false);
        } else {
            scope = GlobalSearchScope.allScope(startEl.getProject());
        }
        // Matches a "name" attribute value whose second ancestor is a schema tag in the palette
        // schema namespace. The first ancestor is the XmlAttribute, so superparent 2 is the tag.
        ElementPattern<XmlAttributeValue> pattern = XmlPatterns.xmlAttributeValue()
                .withLocalName("name")
                .withSuperParent(2, XmlPatterns.xmlTag().withLocalName("schema").withNamespace("http://www.intertrust.ru/schema/palette/tn-schema"));
        XmlAttributeValue idAttr = cache.getIdDeclaration(schemaName, pattern, scope);
        if (idAttr != null) {
            // The enclosing tag of the matched attribute value is the schema tag itself.
            XmlTag oneSchema = PsiTreeUtil.getContextOfType(idAttr, XmlTag.class);
            // A schema already being built on this thread is not built again, so an extends chain
            // or a schema-ref property that leads back to it ends there.
            if (oneSchema != null && SCHEMAS_IN_PROGRESS.get().add(schemaName)) {
                try {
                    return new SchemaByPsi(oneSchema);
                } finally {
                    // The name is removed in finally, so after a build finishes or throws, later
                    // lookups can build that schema again. While the build runs, a nested lookup
                    // of the same name returns null, and the outer SchemaByPsi then adds no
                    // inherited properties from it.
                    SCHEMAS_IN_PROGRESS.get().remove(schemaName);
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search: directories not named "schema" (case-insensitive) are only descended into,
     * and the first match in subdirectory order wins. Returns null when dir or the name is null or
     * nothing matches.
     */
    public static Schema findSchemaByName(@NotNull String schemaName, PsiDirectory dir) {

        if (dir == null || schemaName == null) return null;

        // Example: for tuning/forms/schema/x.pal.xml, tuning and forms are only descended into.
        // Inside schema, only its files are read and its subdirectories are not searched.
        if (!dir.getName().equalsIgnoreCase("schema")) {
            for (PsiDirectory subDir : dir.getSubdirectories()) {
                Schema result = findSchemaByName(schemaName, subDir);
                if (result != null) {
                    return result;
                }
            }
            return null;
        }

        for (PsiFile file : dir.getFiles()) {
            if (file.getName().endsWith("pal.xml")) {
                PsiElement[] all = file.getChildren();
                ElementPattern<PsiElement> documentPattern = PlatformPatterns.psiElement(XmlElementType.XML_DOCUMENT);
                if (documentPattern.accepts(all[0])) {
                    XmlDocument doc = (XmlDocument) all[0];
                    XmlTag schemas = doc.getRootTag();
                    // A file without a root tag yet holds no schemas.
                    if (schemas == null) {
                        continue;
                    }
                    // Only direct children of the root named schema are compared. The first one
                    // whose name equals schemaName exactly, case-sensitive, is built. This build
                    // is not recorded in SCHEMAS_IN_PROGRESS; only its parent lookups go through
                    // the guarded overload.
                    XmlTag[] allSchemas = schemas.findSubTags("schema");
                    if (allSchemas == null) {
                        return null;
                    }
                    for (XmlTag oneSchema : allSchemas) {
                        if (schemaName.equals(oneSchema.getAttributeValue("name"))) {
                            return new SchemaByPsi(oneSchema);
                        }
                    }
                }
            }
        }
        return null;

    }

    /**
     * Collects the name attribute of enum tags directly under each palette file's root across the
     * whole tuning tree. It returns null when no tuning directory is found.
     */
    public static List<String> findAllEnums(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "schema", Arrays.asList("enum"), "name");
    }

    public static List<String> findAllSchemas(boolean includeEnums, @NotNull CompletionParameters parameters) {
        return findAllSchemas(includeEnums, getTuningDirectory(parameters.getOriginalFile()));
    }

    /**
     * With includeEnums set, schema names and enum names are merged into one sorted list.
     */
    public static List<String> findAllSchemas(boolean includeEnums, PsiDirectory dir) {
        List<String> tags = null;
        if (includeEnums) {
            tags = Arrays.asList("schema", "enum");
        } else {
            tags = Arrays.asList("schema");
        }
        return CommonUtils.collectComponentsList(dir, "schema", tags, "name");
    }

    public static List<String> findAllJsHandlers(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "handler", Arrays.asList("handler"), "id");
    }

    public static List<String> findAllConditions(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "condition", Arrays.asList("condition"), "name");
    }

    public static List<String> findAllRoles(@NotNull CompletionParameters parameters) {
        // Each dotted path is followed tag by tag, so "roles.context" yields the names of context
        // tags nested in roles tags under the root.
        return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "roles", Arrays.asList("roles.context", "roles.acl", "roles.system"), "name");
    }

    /**
     * Maps each requested field type to the dotted tag paths of directory declarations, then
     * collects their id attributes. Duplicates can occur. For example, [directory-ref,
     * directory-hierarchy-by-key] adds directories.hierarchy-by-key twice, and each matching id
     * then appears twice in the result.
     */
    public static List<String> findAllDirectoriesByType(List<String> dirTypes, @NotNull CompletionParameters parameters) {
        List<String> searchTypes = new ArrayList<>();
        for (String oneType : dirTypes) {
            switch (oneType) {
                case "directory-ref":
                    searchTypes.add("directories.by-key");
                    searchTypes.add("directories.custom-by-key");
                    searchTypes.add("directories.hierarchy-by-key");
                    searchTypes.add("directories.list");
                    searchTypes.add("directories.value-list");
                    searchTypes.add("directories.report");
                    searchTypes.add("directories.custom-collection");
                    searchTypes.add("directories.string-list");
                // The directory-ref case has no break, so it also adds the three actors paths of
                // the two select cases below it.
                case "directory-select-org":
                case "directory-select-depart":
                    searchTypes.add("directories.actors");
                    searchTypes.add("directories.actors-favorite");
                    searchTypes.add("directories.actors-send-list");
                    break;
                case "directory-category-custom-coll":
                    searchTypes.add("directories.custom-by-key");
                    break;
                case "directory-hierarchy-by-key":
                    searchTypes.add("directories.hierarchy-by-key");
                    break;
                default:
                    // An unrecognised type adds no search types.
                    break;
            }
        }
        return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "dictionaries", searchTypes, "id");
    }

    public static List<String> findDirectoryModifiers(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "directory-modifier", Arrays.asList("directory-modifier"), "name");
    }

    public static List<String> findProjections(@NotNull CompletionParameters parameters) {
        List<String> result = new ArrayList<>();
        result.add("default");
        // "default" is always offered first, ahead of the sorted projection names, and alone when
        // there is no tuning directory.
        List<String> projections = CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "directory-modifier", Arrays.asList("projection"), "name");
        if (projections != null) {
            result.addAll(projections);
        }
        return result;
    }

    /**
     * curElement must be an attribute value inside an attribute, or the casts fail. The nearest
     * enclosing form, section, field or button tag decides which appearance tag is collected,
     * starting from the attribute's own tag. For example, a value inside a field within a section
     * resolves to field-appearance.
     */
    public static List<String> findAppearance(@NotNull CompletionParameters parameters, PsiElement curElement) {
        XmlAttributeValue val = (XmlAttributeValue) curElement;
        XmlAttribute attr = (XmlAttribute) val.getParent();
        XmlTag parent = attr.getParent();
        String apType = null;
        while (parent != null && apType == null) {
            String parName = parent.getLocalName();
            switch (parName) {
                case "form":
                case "section":
                    apType = "section-appearance";
                    break;
                case "field":
                    apType = "field-appearance";
                    break;
                case "button":
                    apType = "button-appearance";
                    break;
            }
            parent = parent.getParentTag();
        }
        // With no enclosing form, section, field or button, the result is an empty list, not null.
        if (apType == null) {
            return new ArrayList<>();
        }
        return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "directory-modifier", Arrays.asList(apType), "name");
    }

    /**
     * Returns the fixed built-in condition names first, then the sorted conditions that apply to
     * the schema or any of its ancestors. Example: if A extends B and B extends A, the hierarchy
     * is [A, B]. The loop stops because A is already collected.
     */
    public static List<String> findConditionsBySchemaName(String schemaName, @NotNull CompletionParameters parameters) {
        List<String> schemasHierarchy = new ArrayList<>();
        Schema schema = null;
        String curSchema = schemaName;
        PsiDirectory tuningFolder = getTuningDirectory(parameters.getOriginalFile());
        // Collects the schema and its ancestors via "extends". The walk stops when a name cannot
        // be resolved, has no parent or is already collected. An unresolved name is still included.
        do {
            schemasHierarchy.add(curSchema);
            // This resolves through the PsiDirectory overload, which searches the schema folders
            // below the tuning directory.
            schema = findSchemaByName(curSchema, tuningFolder);
            if (schema != null) {
                curSchema = schema.getParentSchemaName();
            } else {
                curSchema = null;
            }
        } while (schema != null && curSchema != null && !schemasHierarchy.contains(curSchema));
        List<String> result = new ArrayList<>();
        // These names are added unsorted and unconditionally, ahead of the collected ones.
        result.addAll(Arrays.asList("edit", "read", "table", "copy", "dialog", "digest", "email", "table_read", "table_edit"));
        result.addAll(collectConditionsBySchema(tuningFolder, schemasHierarchy));
        return result;
    }

    /**
     * Collects names of top-level "condition" tags in palette files. A condition is kept when it
     * has no "schema-ref" child, or when its "ref" matches one of the given schemas. The result is
     * sorted. Conditions without a name are left out. A null directory yields an empty list.
     */
    private static List<String> collectConditionsBySchema(PsiDirectory paletteDir, List<String> schemas) {
        final String CONDITIONS_FOLDER = "condition";
        final String CONDITION_TAG = "condition";
        final String CONDITION_NAME_ATTR = "name";
        final String CONDITION_SCHEME_TAG = "schema-ref";
        List<String> result = new ArrayList<String>();
        if (paletteDir == null) {
            return result;
        }
        // Outside a folder named condition, subdirectories are searched and this folder's own
        // files are read as well. Inside such a folder, only its files are read. So condition tags
        // are picked up from palette files anywhere in the tree.
        if (!paletteDir.getName().equalsIgnoreCase(CONDITIONS_FOLDER)) {
            for (PsiDirectory subDir : paletteDir.getSubdirectories()) {
                result.addAll(collectConditionsBySchema(subDir, schemas));
            }
        }
        for (PsiFile file : paletteDir.getFiles()) {
            if (!file.getName().endsWith(CommonUtils.XML_PALETTE_SUFFIX)) {
                continue;
            }
            PsiElement[] all = file.getChildren();
            ElementPattern<PsiElement> documentPattern = PlatformPatterns.psiElement(XmlElementType.XML_DOCUMENT);
            if (!documentPattern.accepts(all[0])) {
                continue;
            }
            XmlDocument doc = (XmlDocument) all[0];
            XmlTag rootTag = doc.getRootTag();

            // A file with no root tag yet contributes nothing.
            XmlTag[] allComponents = rootTag == null ? null : rootTag.findSubTags(CONDITION_TAG);
            if (allComponents != null) {
                for (XmlTag oneComp : allComponents) {

                    XmlTag schemaRef = oneComp.findFirstSubTag(CONDITION_SCHEME_TAG);
                    // Only the first schema-ref child is compared, by exact string match of its
                    // ref attribute against the schema names.
                    if ((schemaRef == null || schemas.contains(schemaRef.getAttributeValue("ref")))
                            && oneComp.getAttributeValue(CONDITION_NAME_ATTR) != null) {
                        result.add(oneComp.getAttributeValue(CONDITION_NAME_ATTR));
                    }
                }
            }
        }
        // Subdirectory results gathered above are merged with this folder's names here, so each
        // level returns its own sorted list.
        Collections.sort(result);
        return result;
    }

    /**
     * Returns null when neither the file's directory nor any ancestor is named tuning or has a
     * direct subdirectory with that name.
     */
    private static PsiDirectory getTuningDirectory(PsiFile file) {
        return CommonUtils.getPaletteModuleDirectory(file, FOLDER_TUNING);
    }

}
