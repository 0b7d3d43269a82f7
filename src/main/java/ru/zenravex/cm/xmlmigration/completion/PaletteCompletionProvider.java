/*
 * Offers completion variants for attribute values in palette configuration XML. addCompletions
 * takes the attribute value around the caret and tests it against a series of isNeed predicates,
 * which match on the attribute's local name, the enclosing tag's local name, or both. In each of
 * two independent chains, the first predicate that matches picks a lookup routine in TuningUtils,
 * CatalogUtils or LinksUtils, and every string returned becomes a plain lookup element. Form-field
 * and condition-item values are handled first and return early; they offer the property names of a
 * schema found by walking up the tag tree with the find helpers.
 */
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
import ru.zenravex.cm.xmlmigration.reference.ConfigXmlPsiReferenceContributor;

/**
 * Completion for palette config attributes. Form fields and condition items get schema property
 * names; every other check chooses the palette components offered, by attribute name and
 * enclosing tag.
 */
public class PaletteCompletionProvider extends CompletionProvider<CompletionParameters> {
    PaletteCompletionProvider() {
    }

    @Override
    protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context, @NotNull CompletionResultSet result) {
        /* Этот метод вызывается при вызове авто дополнения
        В переменную curElement помещаем значение атрибута, в котором находится курсор(каретка)
        Для полей формы и condition items возвращаем названия пропертей схемы,
        для остальных атрибутов - компоненты палитры по имени атрибута и тега */
        PsiElement curElement = parameters.getPosition().getContext();
        //Проверка на авто дополнение в поле формы
        if (isTnFormField(curElement)) {
            // This is null when there is no enclosing form tag or that tag lacks schema-ref, and
            // in that case nothing is offered.
            String schemaName = findSchemaNameByFormField(curElement);
            if (schemaName != null) {
                Schema sch = TuningUtils.findSchemaByName(schemaName, parameters);
                if (sch != null)
                    sch.getPropertiesNames().forEach(pr -> result.addElement(LookupElementBuilder.create(pr)));
            }
            // Returning here keeps any attribute-ref value from also reaching the component checks
            // below.
            return;
        }
        // This check runs before isNeedSchemaEnum and the other ref-based checks, so a ref on any
        // tag whose parent is schema-ref, discussion or param-specification gets schema
        // properties, even when that tag is named enum-ref, for example.
        if (isConditionItem(curElement)) {
            String schemaName = findSchemaByConditionItem(curElement);
            // This lookup uses the overload that takes the element and the reference contributor's
            // id cache, not the completion parameters.
            Schema sch = TuningUtils.findSchemaByName(schemaName, curElement, ConfigXmlPsiReferenceContributor.getIdCache());
            if (sch != null) {
                sch.getPropertiesNames().forEach(pr ->
                {
                    result.addElement(LookupElementBuilder.create(pr));
                });
            }
            return;
        }

        // A value of null means no predicate matched, and the result set is then left empty.
        List<String> paletteComponents = null;
        // Only the first matching branch of this chain runs, so its order decides the result
        // whenever two predicates accept the same attribute.
        if (isNeedSchemaOnly(curElement)) {
            paletteComponents = TuningUtils.findAllSchemas(false, parameters);
        } else if (isNeedSchemaEnum(curElement)) {
            paletteComponents = TuningUtils.findAllEnums(parameters);
        } else if (isNeedDictionaries(curElement)) {
            XmlAttribute attr = (XmlAttribute) curElement.getParent();
            XmlTag tag = attr.getParent();
            // The directory type is the tag's own local name, wrapped in a one-element list; for
            // example, <directory-ref ref=""> asks for directories of type "directory-ref".
            paletteComponents = TuningUtils.findAllDirectoriesByType(Arrays.asList(tag.getLocalName()), parameters);
        } else if (isNeedJsHandler(curElement)) {
            paletteComponents = TuningUtils.findAllJsHandlers(parameters);
        } else if (isNeedCondition(curElement)) {
            // Conditions are scoped to the enclosing form's schema, and the schema name here may
            // be null when there is no such form.
            String schemaName = findSchemaNameByFormField(curElement);
            paletteComponents = TuningUtils.findConditionsBySchemaName(schemaName, parameters);
        } else if (isNeedRole(curElement)) {
            paletteComponents = TuningUtils.findAllRoles(parameters);
        } else if (isNeedDirModifier(curElement)) {
            paletteComponents = TuningUtils.findDirectoryModifiers(parameters);
        } else if (isNeedProjection(curElement)) {
            paletteComponents = TuningUtils.findProjections(parameters);
        } else if (isNeedAppearance(curElement)) {
            paletteComponents = TuningUtils.findAppearance(parameters, curElement);
        }
        // This is a new if, not an else-if, so a catalog match replaces whatever the first chain
        // found. For example, an object-ref attribute on a role tag first gets roles, then object
        // types.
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
        } else if (isNeedLinkType(curElement)) {
            paletteComponents = LinksUtils.findAllLinkTypes(parameters);
        }
        if (paletteComponents != null) {
            paletteComponents.forEach(s -> {
                result.addElement(LookupElementBuilder.create(s));
            });
        }
    }


    /**
     * This matches an attribute named attribute-ref on any tag, without checking the tag name.
     */
    private boolean isTnFormField(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        return "attribute-ref".equals(attr.getLocalName());
    }

    //Определяет, что автокомплит был вызван в condition items
    private boolean isConditionItem(PsiElement element) {
        XmlAttribute attr = ((XmlAttribute) element.getParent());
        if (!"ref".equals(attr.getLocalName()))
            return false;
        XmlTag tag = attr.getParent();
        // This is the grandparent of the attribute value; it is null when the ref-bearing tag is
        // the root, and the null check below rejects that case.
        XmlTag schemaRef = tag.getParentTag();
        if (schemaRef == null)
            return false;
        String name = schemaRef.getLocalName();
        return name.equals("schema-ref") || name.equals("discussion") || name.equals("param-specification");
    }

    /**
     * This accepts three cases: a schema-ref attribute on any tag, ref on a schema-ref tag, or
     * extends on a schema tag.
     */
    private boolean isNeedSchemaOnly(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("schema-ref".equals(attr.getLocalName()))
            return true;
        else if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("schema-ref");
        } else if ("extends".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("schema");
        }
        return false;
    }

    private boolean isNeedSchemaEnum(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("enum-ref");
        }
        return false;
    }

    private boolean isNeedJsHandler(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("handler-ref");
        }
        return false;
    }

    private boolean isNeedCondition(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("condition-ref") ||
                    tag.getLocalName().equals("negative-condition-ref");
        }
        return false;
    }


    /**
     * This accepts any attribute of a role tag, whatever its name.
     */
    private boolean isNeedRole(PsiElement element) {
        XmlAttribute attr = ((XmlAttribute) ((XmlAttributeValue) element).getParent());
        XmlTag tag = attr.getParent();
        return tag.getLocalName().equals("role");
    }

    private boolean isNeedDictionaries(PsiElement element) {
        XmlAttribute attr = ((XmlAttribute) ((XmlAttributeValue) element).getParent());
        if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            String name = tag.getLocalName();
            return name.equals("directory-category-custom-coll") ||
                    name.equals("directory-hierarchy-by-key") ||
                    name.equals("directory-select-org") ||
                    name.equals("directory-select-depart") ||
                    name.equals("directory-ref");
        }
        return false;
    }

    /**
     * This matches a modifier-ref attribute on any tag.
     */
    private boolean isNeedDirModifier(PsiElement element) {
        XmlAttribute attr = ((XmlAttribute) ((XmlAttributeValue) element).getParent());
        if (attr.getLocalName().equals("modifier-ref"))
            return true;
        return false;
    }

    /**
     * This matches a projection attribute on any tag.
     */
    private boolean isNeedProjection(PsiElement element) {
        XmlAttribute attr = ((XmlAttribute) ((XmlAttributeValue) element).getParent());
        return attr.getLocalName().equals("projection");
    }

    private boolean isNeedAppearance(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("appearance-ref");
        }
        return false;
    }

    /**
     * Like isNeedSchemaOnly, this accepts a column-ref attribute anywhere, ref on a column-ref
     * tag, or extends on a column or complex-column tag.
     */
    private boolean isNeedViewColumns(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("column-ref".equals(attr.getLocalName()))
            return true;
        else if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("column-ref");
        } else if ("extends".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("column") || tag.getLocalName().equals("complex-column");
        }
        return false;
    }

    private boolean isNeedCellViewColumns(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        // This matches a breadcrumbs-ref attribute on any tag.
        if ("breadcrumbs-ref".equals(attr.getLocalName()))
            return true;
        return false;
    }

    /**
     * This accepts only an id attribute on an action tag whose direct parent is an actions tag.
     */
    private boolean isNeedViewAction(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if (!"id".equals(attr.getLocalName()))
            return false;
        XmlTag tag = attr.getParent();
        if (!tag.getLocalName().equals("action"))
            return false;
        tag = tag.getParentTag();
        return tag.getLocalName().equals("actions");
    }

    private boolean isNeedViewDescriptors(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        // This accepts either a descriptor-ref attribute or ref on a descriptor-ref tag.
        if ("descriptor-ref".equals(attr.getLocalName()))
            return true;
        else if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("descriptor-ref");
        }
        return false;
    }

    private boolean isNeedObjectTypes(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        // This matches an object-ref attribute on any tag.
        return "object-ref".equals(attr.getLocalName());
    }

    private boolean isNeedPkdFilters(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("filter-ref");
        }
        return false;
    }

    private boolean isNeedPkdSortings(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("sort-ref");
        }
        return false;
    }

    private boolean isNeedParentFolder(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        // This matches a parent-ref attribute on any tag and requests folders of type FOLDER,
        // while isNeedViewRef requests type VIEW.
        return attr.getLocalName().equals("parent-ref");
    }

    private boolean isNeedViewRef(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("view-ref");
        }
        return false;
    }

    private boolean isNeedCustomCollection(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        return (attr.getLocalName().equals("collection-ref"));
    }

    /**
     * This accepts ref or back-ref on a link-type-ref tag, or back-id on a link-type tag.
     */
    private boolean isNeedLinkType(PsiElement element) {
        XmlAttributeValue val = ((XmlAttributeValue) element);
        XmlAttribute attr = ((XmlAttribute) val.getParent());
        if ("ref".equals(attr.getLocalName()) || "back-ref".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("link-type-ref");
        } else if ("back-id".equals(attr.getLocalName())) {
            XmlTag tag = attr.getParent();
            return tag.getLocalName().equals("link-type");
        }
        return false;
    }

    /**
     * The walk starts at the attribute's own tag, so a form tag's own attribute values also
     * resolve. For example, <form schema-ref="Doc"><group><field attribute-ref=""/></group></form>
     * climbs field, then group, then form, and yields "Doc". The result is null when no ancestor
     * is named form or that form lacks schema-ref.
     */
    private String findSchemaNameByFormField(PsiElement val) {
        String schemaName = null;
        XmlAttribute attr = ((XmlAttribute) ((XmlAttributeValue) val).getParent());
        XmlTag tag = attr.getParent();

        while (tag != null && !tag.getLocalName().equals("form"))
            tag = tag.getParentTag();

        if (tag != null)
            schemaName = tag.getAttributeValue("schema-ref");

        return schemaName;
    }

    /**
     * The schema is resolved in three steps: the ref of a direct schema-ref parent, else a
     * schema-ref attribute on the grandparent, else the extends value of the nearest schema tag at
     * or above the grandparent.
     */
    private String findSchemaByConditionItem(PsiElement val) {
        XmlAttribute attr = (XmlAttribute) ((XmlAttributeValue) val).getParent();
        XmlTag tag = attr.getParent();
        XmlTag schemaRef = tag.getParentTag();
        // Here the condition tag sits directly inside a schema-ref tag, as in <schema-ref
        // ref="X"><item ref=""/></schema-ref>, which yields "X".
        if (schemaRef.getLocalName().equals("schema-ref"))
            return schemaRef.getAttributeValue("ref");

        // Null when the parent of the condition tag is the root tag.
        XmlTag document = schemaRef.getParentTag();
        if (document != null && document.getAttributeValue("schema-ref") != null)
            return document.getAttributeValue("schema-ref");

        // The search starts at the grandparent, so a schema tag that is itself the direct parent
        // (schemaRef) is never examined.
        XmlTag topTag = document;
        while (topTag != null && !topTag.getLocalName().equals("schema"))
            topTag = topTag.getParentTag();

        if (topTag != null)
            return topTag.getAttributeValue("extends");
        // This is reached when no ancestor is named schema, and the caller passes this null on to
        // findSchemaByName.
        return null;
    }
}
