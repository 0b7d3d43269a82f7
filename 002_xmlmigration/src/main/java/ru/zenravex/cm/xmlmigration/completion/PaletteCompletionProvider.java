package ru.zenravex.cm.xmlmigration.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ProcessingContext;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zenravex.cm.xmlmigration.processing.schema.Schema;
import ru.zenravex.cm.xmlmigration.processing.utils.CatalogUtils;
import ru.zenravex.cm.xmlmigration.processing.utils.LinksUtils;
import ru.zenravex.cm.xmlmigration.processing.utils.TuningUtils;

/**
 * Fills attribute-value completion from the palette catalogs, choosing the source by attribute
 * name and enclosing tag.
 */
public class PaletteCompletionProvider extends CompletionProvider<CompletionParameters> {
    PaletteCompletionProvider() {}

    @Override
    protected void addCompletions(@NotNull final CompletionParameters parameters, @NotNull final ProcessingContext context, @NotNull final CompletionResultSet result) {
        // The context of an attribute value token is taken to be its XmlAttributeValue; every
        // check below casts to that type.
        PsiElement curElement = parameters.getPosition().getContext();
        // Form fields and condition items list schema property names and return at once, so later
        // checks never see them.
        if (isTnFormField(curElement)) {
            String schemaName = findSchemaNameByFormField(curElement);
            Schema sch = TuningUtils.findSchemaByName(schemaName, parameters);
            if (sch != null) {
                sch.getPropertiesNames().forEach(pr -> result.addElement(LookupElementBuilder.create(pr)));
            }
            return;
        }
        if (isConditionItem(curElement)) {
            String schemaName = findSchemaByConditionItem(curElement);
            Schema sch = TuningUtils.findSchemaByName(schemaName, parameters);
            if (sch != null) {
                sch.getPropertiesNames().forEach(pr -> result.addElement(LookupElementBuilder.create(pr)));
            }
            return;
        }

        // Stays null when no check matches, and then nothing is added.
        List<String> paletteComponents = null;
        if (isNeedSchemaOnly(curElement)) {
            paletteComponents = TuningUtils.findAllSchemas(false, parameters);
        } else if (isNeedSchemaEnum(curElement)) {
            paletteComponents = TuningUtils.findAllEnums(parameters);
        } else if (isNeedDictionaries(curElement)) {
            XmlAttribute attr = (XmlAttribute) curElement.getParent();
            XmlTag tag = attr.getParent();
            paletteComponents = TuningUtils.findAllDirectoriesByType(Arrays.asList(tag.getName()), parameters);
        } else if (isNeedJsHandler(curElement)) {
            paletteComponents = TuningUtils.findAllJsHandlers(parameters);
        } else if (isNeedCondition(curElement)) {
            String schemaName = findSchemaNameByFormField(curElement);
            paletteComponents = TuningUtils.findConditionsBySchemaName(schemaName, parameters);
        } else if (isNeedRole(curElement)) {
            paletteComponents = TuningUtils.findAllRoles(parameters);
        }
        // This chain is separate from the one above, so a match here overrides any list chosen
        // there.
        if (isNeedViewAction(curElement)) {
            paletteComponents = CatalogUtils.findAllActions(parameters);
        } else if (isNeedViewColumns(curElement)) {
            paletteComponents = CatalogUtils.findAllColumns(parameters);
        } else if (isNeedCellViewColumns(curElement)) {
            paletteComponents = CatalogUtils.findCellViewColumns(parameters);
        } else if (isNeedObjectTypes(curElement)) {
            paletteComponents = CatalogUtils.findAllObjectTypes(parameters);
        } else if (isNeedViewDescriptors(curElement)) {
            paletteComponents = CatalogUtils.findAllDescriptors(parameters);
        } else if (isNeedPkdFilters(curElement)) {
            paletteComponents = CatalogUtils.findAllPkdFilters(parameters);
        } else if (isNeedPkdSortings(curElement)) {
            paletteComponents = CatalogUtils.findAllPkdSortings(parameters);
        } else if (isNeedParentFolder(curElement)) {
            paletteComponents = CatalogUtils.findCatalogFolders(CatalogUtils.FolderType.FOLDER, parameters);
        } else if (isNeedViewRef(curElement)) {
            paletteComponents = CatalogUtils.findCatalogFolders(CatalogUtils.FolderType.VIEW, parameters);
        } else if (isNeedCustomCollection(curElement)) {
            paletteComponents = CatalogUtils.findCustomCollection(parameters);
        } else if(isNeedLinkType(curElement)){
            paletteComponents = LinksUtils.findAllLinkTypes(parameters);
        }
        if (paletteComponents != null) {
            paletteComponents.forEach(s -> result.addElement(LookupElementBuilder.create(s)));
        }
    }

    /**
     * True for any "attribute-ref" attribute, whatever its tag.
     */
    private boolean isTnFormField(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        return "attribute-ref".equals(attr.getName());
    }

    /**
     * A "ref" whose tag sits directly under "schema-ref" or "discussion".
     */
    private boolean isConditionItem(PsiElement element) {
        XmlAttribute attr = (XmlAttribute) ((XmlAttributeValue) element).getParent();
        if (!"ref".equals(attr.getName())) {
            return false;
        }
        XmlTag tag = attr.getParent();
        XmlTag schemaRef = tag.getParentTag();
        // The name of the grandparent tag decides where findSchemaByConditionItem looks for the
        // schema name.
        return schemaRef != null && (schemaRef.getName().equals("schema-ref") || schemaRef.getName().equals("discussion"));
    }

    /**
     * Either a "schema-ref" attribute or a "ref" attribute on a "schema-ref" tag.
     */
    private boolean isNeedSchemaOnly(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("schema-ref".equals(attr.getName())) {
            return true;
        } else if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("schema-ref");
        } else
            return false;
    }

    private boolean isNeedSchemaEnum(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("enum-ref");
        } else
            return false;
    }

    private boolean isNeedJsHandler(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("handler-ref");
        } else
            return false;
    }

    private boolean isNeedCondition(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("condition-ref") || tag.getName().equals("negative-condition-ref");
        } else
            return false;
    }

    /**
     * Any attribute of a "role" tag matches, not only "ref".
     */
    private boolean isNeedRole(PsiElement element) {
        XmlAttribute attr = (XmlAttribute) ((XmlAttributeValue) element).getParent();
        XmlTag tag = attr.getParent();
        return tag.getName().equals("role");
    }

    /**
     * A "ref" on one of the directory tags; the tag name is then used as the directory type.
     */
    private boolean isNeedDictionaries(PsiElement element) {
        XmlAttribute attr = (XmlAttribute) ((XmlAttributeValue) element).getParent();
        if (!"ref".equals(attr.getName())) {
            return false;
        }
        XmlTag tag = attr.getParent();
        return tag.getName().equals("directory-category-custom-coll") ||
                tag.getName().equals("directory-hierarchy-by-key") ||
                tag.getName().equals("directory-select-org") ||
                tag.getName().equals("directory-select-depart") ||
                tag.getName().equals("directory-ref");
    }

    /**
     * Also covers "extends" on column and complex-column tags, so one column can build on another.
     */
    private boolean isNeedViewColumns(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("column-ref".equals(attr.getName())) {
            return true;
        } else if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("column-ref");
        } else if ("extends".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("column") || tag.getName().equals("complex-column");
        } else
            return false;
    }
    private boolean isNeedCellViewColumns(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("breadcrumbs-ref".equals(attr.getName())) {
            return true;
        } else
            return false;
    }

    /**
     * An "id" on an "action" tag whose parent is "actions".
     */
    private boolean isNeedViewAction(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if (!"id".equals(attr.getName())) {
            return false;
        }
        XmlTag tag = attr.getParent();
        if (!tag.getName().equals("action")) {
            return false;
        }
        // The parent tag is dereferenced without a null check; "action" is assumed to be nested.
        tag = tag.getParentTag();
        return tag.getName().equals("actions");
    }

    private boolean isNeedViewDescriptors(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("descriptor-ref".equals(attr.getName())) {
            return true;
        } else if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("descriptor-ref");
        } else
            return false;
    }

    /**
     * Matches the attribute name only, on any tag.
     */
    private boolean isNeedObjectTypes(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        return "object-ref".equals(attr.getName());
    }

    private boolean isNeedPkdFilters(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("filter-ref");
        } else
            return false;
    }

    private boolean isNeedPkdSortings(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("sort-ref");
        } else
            return false;
    }

    private boolean isNeedParentFolder(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        return attr.getName().equals("parent-ref");
    }

    private boolean isNeedViewRef(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("view-ref");
        } else
            return false;
    }

    private boolean isNeedCustomCollection(PsiElement element) {
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        return attr.getName().equals("collection-ref");
    }

    private boolean isNeedLinkType(PsiElement element){
        XmlAttributeValue value = (XmlAttributeValue) element;
        XmlAttribute attr = (XmlAttribute) value.getParent();
        if ("ref".equals(attr.getName()) || "back-ref".equals(attr.getName())) {
            XmlTag tag = attr.getParent();
            return tag.getName().equals("link-type-ref");
        } else
            return false;
    }

    /**
     * Walks up to the nearest "form" tag and reads its "schema-ref"; returns null if none is found
     * or the attribute is absent.
     */
    private String findSchemaNameByFormField(PsiElement value) {
        String schemaName = null;
        XmlAttribute attr = (XmlAttribute) (((XmlAttributeValue) value).getParent());
        XmlTag tag = attr.getParent();
        while (tag != null && !tag.getName().equals("form")) {
            tag = tag.getParentTag();
        }
        if (tag != null) {
            schemaName = tag.getAttributeValue("schema-ref");
        }
        return schemaName;
    }

    /**
     * Only call after isConditionItem; it assumes the grandparent tag exists.
     */
    private String findSchemaByConditionItem(PsiElement value) {
        XmlAttribute attr = (XmlAttribute) (((XmlAttributeValue) value).getParent());
        XmlTag tag = attr.getParent();
        XmlTag schemaRef = tag.getParentTag();
        if (schemaRef.getName().equals("schema-ref")) {
            return schemaRef.getAttributeValue("ref");
        } else {
            // For "discussion", the schema name comes from the tag one level above it.
            XmlTag document = schemaRef.getParentTag();
            return document.getAttributeValue("schema-ref");
        }
    }
}
