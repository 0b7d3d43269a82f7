/*
 * Registers IntelliJ reference providers so that attribute values in several XML configuration
 * namespaces link to the attributes that declare them. One combined pattern of declaration sites
 * backs a single static XmlIdCache, and the declaration attributes themselves get a
 * ConfigXmlIdProvider. Most register methods build a reference pattern and a target pattern, then
 * pass both to addRef, which wraps them in a ConfigXmlPsiReferenceProvider that shares that cache.
 * Schema properties, conditions and configuration properties go to separate providers instead.
 * Everything is built in static fields or when registerReferenceProviders runs, so no call order
 * is needed beyond what the platform does.
 */
package ru.zenravex.cm.xmlmigration.reference;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.XmlAttributeValuePattern;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.xml.XmlAttributeValue;

import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

import ru.zenravex.cm.xmlmigration.reference.schemaproperty.TnPropertyBySchemaReferenceProvider;
import ru.zenravex.cm.xmlmigration.reference.tncondition.TnConditionBySchemaReferenceProvider;
import ru.zenravex.cm.xmlmigration.reference.util.PatternBuilder;

/**
 * The platform calls registerReferenceProviders on this contributor, and all providers it creates
 * hold the same static cache.
 */
public class ConfigXmlPsiReferenceContributor extends PsiReferenceContributor {

    /**
     * Union of every tag/attribute pair that declares a referenceable name, grouped by namespace.
     * The same pairs come back as target patterns in the register methods below, so a new
     * declaration kind belongs both here and in its method. Role names (context, acl, system) are
     * listed through nested insideTag calls under ui and then roles. Catalog actions are listed
     * through insideTag under catalog, not as a plain action/id pair.
     */
    private static final XmlAttributeValuePattern ID_DECLARATION_PATTERN = PatternBuilder.create()
            .withNamespace("http://www.intertrust.ru/schema/palette/tn-schema", ns -> ns
                    .addIdPath("schema", "name")
                    .addIdPath("enum", "name")
            )
            .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                    .addIdPath("async-handler", "id")
                    .addIdPath("handler", "id")
                    .addIdPath("by-key", "id")
                    .addIdPath("custom-by-key", "id")
                    .addIdPath("hierarchy-by-key", "id")
                    .addIdPath("actors", "id")
                    .addIdPath("actors-favorite", "id")
                    .addIdPath("actors-send-list", "id")
                    .addIdPath("value-list", "id")
                    .addIdPath("list", "id")
                    .addIdPath("report", "id")
                    .addIdPath("custom-collection", "id")
                    .addIdPath("string-list", "id")
                    .addIdPath("complex", "id")
                    . insideTag("ui", ui -> ui
                            .insideTag("roles", roles -> roles
                                    .addIdPath("context", "name")
                                    .addIdPath("acl", "name")
                                    .addIdPath("system", "name")
                            )
                    )
                    .addIdPath("directory-modifier", "name")
                    .addIdPath("projection", "name")
                    .addIdPath("button-appearance", "name")
                    .addIdPath("field-appearance", "name")
                    .addIdPath("section-appearance", "name")
            )
            .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                    .addIdPath("column", "name")
                    .addIdPath("cell-view", "name")
                    .addIdPath("complex-column", "name")
                    .addIdPath("descriptor", "id")
                    .addIdPath("custom-descriptor", "id")
                    .addIdPath("object", "name")
                    .addIdPath("filter", "id")
                    .addIdPath("sort", "id")
                    .insideTag("catalog", e -> e.addIdPath("action", "id"))
                    .addIdPath("folder", "id")
                    .addIdPath("root-folder", "id")
                    .addIdPath("view", "id")
            )
            .withNamespace("http://www.intertrust.ru/schema/palette/links", ns -> ns
                    .addIdPath("link-type", "id")
            )
            .build();

    /**
     * Built once from the declaration pattern and shared by every ConfigXmlPsiReferenceProvider
     * made in this class and by callers of getIdCache.
     */
    private static final XmlIdCache ID_CACHE = new XmlIdCache(ID_DECLARATION_PATTERN);

    /**
     * Gives other code the same cache instance the reference providers use, so both work from one
     * index of declarations.
     */
    public static XmlIdCache getIdCache() {
        return ID_CACHE;
    }

    @Override
    public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
        // ID declarations are registered as references too
        registrar.registerReferenceProvider(ID_DECLARATION_PATTERN, new ConfigXmlIdProvider());


        registerSchemaRef(registrar); // <schema-ref ref=""/>, <schema name="" extends=""/>
        registerEnumRef(registrar); // <enum-ref ref=""/>

        registerJsHandlerRef(registrar); // <handler-ref ref="" />

        registerRolesRef(registrar); // <roles name="" />

        registerDictionaryRef(registrar); // <..-.. ref=""/> <by-key id=""/>

        registerDirectoryModifierRef(registrar); // <modifier-ref ref="" />,

        registerProjectionRef(registrar); // <form projection=""/> <projection name=""/>

        registerAppearanceRef(registrar); // <appearance-ref ref=""/> <button/field/section-appearance name=""/>

        registerColumnsRef(registrar); // <column-ref ref="" /> <column/complex-column extends/>

        registerDescriptorsRef(registrar); // <descriptor id=""/> <custom-descriptor id="">

        registerObjectTypeRef(registrar); // object-ref="", <object name=""/>

        registerPkdFilterRef(registrar); //<filter-ref ref=""/>
        registerPkdSortingRef(registrar); //<sort-ref ref=""/>

        registerParentFolderRef(registrar); // <folder/view parent-ref>
        registerViewRef(registrar); // <view-ref/>, <view id=""/>

        registerActionRef(registrar); // <action id=""/>, <action-ref ref="" />

        registerLinkTypeRef(registrar); // <link-type-ref ref|back-ref=""/>, <link-type id|back-id=""/>

        registerConditionRef(registrar); //condition-ref/negative-condition-ref ref=""

        // References on ref or attribute-ref values whose tag sits inside schema-ref, discussion,
        // param-specification or component, resolved by the schema property provider.
        registerSchemaPropertiesRef(registrar);

        // property references in tn-ui and cat-ui
        addPropertyRef(registrar, "http://www.intertrust.ru/schema/palette/tn-ui", "name");
        // cat-ui uses the subject attribute for the same kind of property reference that tn-ui
        // carries in name.
        addPropertyRef(registrar, "http://www.intertrust.ru/schema/palette/cat-ui", "subject");
        // This pattern matches whole tags, not attribute values, so hint-in-field and hint-pop-up
        // tags in tn-ui get property references on the tag element itself.
        registrar.registerReferenceProvider(
                XmlPatterns.xmlTag().withLocalName("hint-in-field", "hint-pop-up").
                        withNamespace("http://www.intertrust.ru/schema/palette/tn-ui"), new ConfigPropertiesReferenceProvider(false));
    }

    /**
     * Conditions are resolved by TnConditionBySchemaReferenceProvider, not through the shared id
     * cache. Only the ref attribute of condition-ref and negative-condition-ref in tn-ui is
     * matched.
     */
    private void registerConditionRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern refPatterns = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("condition-ref", "ref")
                        .addIdPath("negative-condition-ref", "ref")
                ).build();
        registrar.registerReferenceProvider(refPatterns, new TnConditionBySchemaReferenceProvider());
    }

    private void registerSchemaPropertiesRef(@NotNull PsiReferenceRegistrar registrar) {
        // withSuperParent counts up from the value: 1 is the attribute, 2 its tag, 3 that tag's
        // parent. In <schema-ref><x ref="p"/></schema-ref> the value p matches because schema-ref
        // is its third ancestor. No namespace is checked here.
        ElementPattern<XmlAttributeValue> refPatternForParent = XmlPatterns.xmlAttributeValue().withLocalName("ref", "attribute-ref")
                .withSuperParent(3, XmlPatterns.xmlTag().withLocalName("schema-ref", "discussion", "param-specification", "component"));

        registrar.registerReferenceProvider(refPatternForParent, new TnPropertyBySchemaReferenceProvider());
    }

    /**
     * Every schema reference targets the name attribute of a tn-schema schema tag, and two
     * registrations feed that one target.
     */
    private void registerSchemaRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-schema", ns -> ns
                        .addIdPath("schema", "name")
                ).build();

        // schema-ref=""
        XmlAttributeValuePattern refPatterns = XmlPatterns.xmlAttributeValue().withLocalName("schema-ref");
        addRef(registrar, refPatterns, idPattern, false);

        // Covers the tag form <schema-ref ref=""/> in both tn-schema and tn-ui, plus schema
        // extends, which names a parent schema.
        XmlAttributeValuePattern refPatterns2 = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-schema", ns -> ns
                        .addIdPath("schema-ref", "ref")
                        .addIdPath("schema", "extends"))
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        . addIdPath("schema-ref", "ref"))
                .build();
        addRef(registrar, refPatterns2, idPattern, false);
    }

    private void registerEnumRef(@NotNull PsiReferenceRegistrar registrar) {
        // Both sides are in tn-schema: <enum-ref ref="X"/> resolves against <enum name="X"/>.
        registerTagWithRef(registrar, "http://www.intertrust.ru/schema/palette/tn-schema", "enum-ref",
                "http://www.intertrust.ru/schema/palette/tn-schema", "enum", "name");
    }

    private void registerJsHandlerRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("handler-ref", "ref")
                ).build();

        // Listing two declaration tags lets one handler-ref point at either a handler or an
        // async-handler.
        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("handler", "id")
                        .addIdPath("async-handler", "id")
                ).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    /**
     * The name attribute of a tn-ui roles tag is the referring side, and it resolves to role names
     * declared under ui and then roles.
     */
    private void registerRolesRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("roles", "name")
                ).build();

        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .insideTag("ui", ui -> ui
                                .insideTag("roles", roles -> roles
                                        .addIdPath("context", "name")
                                        .addIdPath("acl", "name")
                                        .addIdPath("system", "name")
                                )
                        )
                ).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    /**
     * Seven ref-bearing tags share one target set. Any of them may resolve to any of the twelve
     * declaration kinds, since all of them use an id attribute in tn-ui.
     */
    private void registerDictionaryRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("directory-category-custom-coll", "ref")
                        .addIdPath("directory-hierarchy-by-key", "ref")
                        .addIdPath("directory-ref", "ref")
                        .addIdPath("directory-select-org", "ref")
                        .addIdPath("directory-select-depart", "ref")
                        .addIdPath("directory-select-value", "ref")
                        .addIdPath("directory-complex", "ref")
                ).build();

        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("by-key", "id")
                        .addIdPath("custom-by-key", "id")
                        .addIdPath("hierarchy-by-key", "id")
                        .addIdPath("actors", "id")
                        .addIdPath("actors-favorite", "id")
                        .addIdPath("actors-send-list", "id")
                        .addIdPath("value-list", "id")
                        .addIdPath("list", "id")
                        .addIdPath("report", "id")
                        .addIdPath("custom-collection", "id")
                        .addIdPath("string-list", "id")
                        .addIdPath("complex", "id")
                ).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    private void registerDirectoryModifierRef(@NotNull PsiReferenceRegistrar registrar) {
        // tn-ui <modifier-ref ref="M"/> resolves to tn-ui <directory-modifier name="M"/>.
        registerTagWithRef(registrar, "http://www.intertrust.ru/schema/palette/tn-ui", "modifier-ref",
                "http://www.intertrust.ru/schema/palette/tn-ui", "directory-modifier", "name");
    }

    /**
     * The projection attribute on form and on section both resolve to projection names in tn-ui.
     */
    private void registerProjectionRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern refPatterns = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("form", "projection")
                        .addIdPath("section", "projection")
                ).build();

        XmlAttributeValuePattern idPatterns = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("projection", "name")
                ).build();

        addRef(registrar, refPatterns, idPatterns, false);
    }

    /**
     * Three separate registrations keep appearance kinds apart. An appearance-ref inside button
     * resolves only to button-appearance names, and one inside field only to field-appearance
     * names. One inside section or form resolves to section-appearance names.
     */
    private void registerAppearanceRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern refPatternButton = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .insideTag("button", e -> e.addIdPath("appearance-ref", "ref"))
                ).build();

        XmlAttributeValuePattern idPatternButton = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("button-appearance", "name")
                ).build();

        addRef(registrar, refPatternButton, idPatternButton, false);

        XmlAttributeValuePattern refPatternField = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .insideTag("field", e -> e.addIdPath("appearance-ref", "ref"))
                ).build();

        XmlAttributeValuePattern idPatternField = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("field-appearance", "name")
                ).build();

        addRef(registrar, refPatternField, idPatternField, false);

        XmlAttributeValuePattern refPatternSection = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .insideTag("section", e -> e.addIdPath("appearance-ref", "ref"))
                        .insideTag("form", e -> e.addIdPath("appearance-ref", "ref"))
                ).build();

        XmlAttributeValuePattern idPatternSection = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/tn-ui", ns -> ns
                        .addIdPath("section-appearance", "name")
                ).build();

        addRef(registrar, refPatternSection, idPatternSection, false);
    }

    /**
     * Column references come in two groups with different targets, registered one after the other.
     */
    private void registerColumnsRef(@NotNull PsiReferenceRegistrar registrar) {
        // The column-ref tag, extends on column and complex-column, and the column-ref attribute
        // on several column tags all resolve against one target set.
        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("column-ref", "ref")
                        .addIdPath("column", "extends")
                        .addIdPath("complex-column", "extends")
                        .addIdPath("complex-column", "column-ref")
                        .addIdPath("hierarchy-column", "column-ref")
                        .addIdPath("sort-column", "column-ref")
                ).build();

        // General column references may target a column, a cell-view or a complex-column name.
        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("column", "name")
                        .addIdPath("cell-view", "name")
                        .addIdPath("complex-column", "name")
                ).build();

        addRef(registrar, refPattern, idPattern, false);

        // breadcrumbs-column is kept separate because its column-ref may resolve only to cell-view
        // names.
        XmlAttributeValuePattern refPatternBreadCrumbs = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("breadcrumbs-column", "column-ref")
                ).build();

        XmlAttributeValuePattern idPatternBreadCrumbs = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("cell-view", "name")
                ).build();

        addRef(registrar, refPatternBreadCrumbs, idPatternBreadCrumbs, false);
    }

    /**
     * Descriptor references have two forms, both targeting descriptor and custom-descriptor ids in
     * cat-ui.
     */
    private void registerDescriptorsRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("descriptor", "id")
                        .addIdPath("custom-descriptor", "id")
                ).build();

        // Matches a descriptor-ref attribute on any tag in any namespace.
        XmlAttributeValuePattern descriptorRefPattern = XmlPatterns.xmlAttributeValue().withLocalName("descriptor-ref");
        addRef(registrar, descriptorRefPattern, idPattern, false); // descriptor-ref="descriptor-name"

        // This is the tag form: the ref attribute of a cat-ui descriptor-ref tag.
        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("descriptor-ref", "ref")).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    private void registerObjectTypeRef(@NotNull PsiReferenceRegistrar registrar) {
        // An object-ref attribute in any namespace resolves to a cat-ui object name. For example,
        // object-ref="Doc" targets <object name="Doc"/>.
        XmlAttributeValuePattern refPattern = XmlPatterns.xmlAttributeValue().withLocalName("object-ref");

        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("object", "name")
                ).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    private void registerPkdFilterRef(@NotNull PsiReferenceRegistrar registrar) {
        // This reference crosses namespaces: tn-ui <filter-ref ref="F"/> resolves to cat-ui
        // <filter id="F"/>.
        registerTagWithRef(registrar, "http://www.intertrust.ru/schema/palette/tn-ui", "filter-ref",
                "http://www.intertrust.ru/schema/palette/cat-ui", "filter", "id");
    }

    private void registerPkdSortingRef(@NotNull PsiReferenceRegistrar registrar) {
        // Same shape as filters: tn-ui sort-ref points to a cat-ui sort id.
        registerTagWithRef(registrar, "http://www.intertrust.ru/schema/palette/tn-ui", "sort-ref",
                "http://www.intertrust.ru/schema/palette/cat-ui", "sort", "id");
    }

    /**
     * parent-ref on a folder or a view may name a folder, a root-folder or a view, so any of the
     * three can act as a parent.
     */
    private void registerParentFolderRef(@NotNull PsiReferenceRegistrar registrar) {

        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("folder", "parent-ref")
                        .addIdPath("view", "parent-ref")
                ).build();

        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .addIdPath("folder", "id")
                        .addIdPath("root-folder", "id")
                        .addIdPath("view", "id")
                ).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    private void registerActionRef(@NotNull PsiReferenceRegistrar registrar) {
        // An action id inside actions is itself treated as a reference, as is action-ref ref. Both
        // resolve to action ids declared inside catalog, the only action declaration in the shared
        // pattern.
        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .insideTag("actions", e -> e.addIdPath("action", "id"))
                        .addIdPath("action-ref", "ref")
                ).build();

        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/cat-ui", ns -> ns
                        .insideTag("catalog", e -> e.addIdPath("action", "id"))
                ).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    private void registerViewRef(@NotNull PsiReferenceRegistrar registrar) {
        // tn-ui <view-ref ref="V"/> resolves to cat-ui <view id="V"/>.
        registerTagWithRef(registrar, "http://www.intertrust.ru/schema/palette/tn-ui", "view-ref",
                "http://www.intertrust.ru/schema/palette/cat-ui", "view", "id");
    }

    /**
     * Inside links, link-type-ref ref and back-ref, and the back-id of a link-type, all resolve to
     * link-type ids. A link type's back-id thus names another link type.
     */
    private void registerLinkTypeRef(@NotNull PsiReferenceRegistrar registrar) {
        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/links", ns -> ns
                        .addIdPath("link-type-ref", "ref")
                        .addIdPath("link-type-ref", "back-ref")
                        .addIdPath("link-type", "back-id")
                ).build();

        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace("http://www.intertrust.ru/schema/palette/links", ns -> ns
                        .addIdPath("link-type", "id")
                ).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    /**
     * Builds the common single-pair case. refTag's ref attribute in refNs resolves to idTag's
     * idAttr in idNs, and the ref attribute name is fixed.
     */
    private void registerTagWithRef(@NotNull PsiReferenceRegistrar registrar,
                                    @NotNull String refNs, @NotNull String refTag, @NotNull String idNs, @NotNull String idTag, @NotNull String idAttr) {
        XmlAttributeValuePattern refPattern = PatternBuilder.create()
                .withNamespace(refNs, ns -> ns
                        .addIdPath(refTag, "ref")
                ).build();

        XmlAttributeValuePattern idPattern = PatternBuilder.create()
                .withNamespace(idNs, ns -> ns
                        .addIdPath(idTag, idAttr)
                ).build();

        addRef(registrar, refPattern, idPattern, false);
    }

    /**
     * The target pattern is wrapped in a lambda that ignores its argument, so every value matched
     * by refPattern resolves against the same targets. Every call in this class passes false for
     * isInContainingFile.
     */
    private void addRef(@NotNull PsiReferenceRegistrar registrar, @NotNull XmlAttributeValuePattern refPattern,
                        @NotNull XmlAttributeValuePattern idPattern, boolean isInContainingFile) {
        registrar.registerReferenceProvider(refPattern, new ConfigXmlPsiReferenceProvider(isInContainingFile, e -> idPattern, ID_CACHE));
    }

    private void addRef(@NotNull PsiReferenceRegistrar registrar, @NotNull String namespace, @NotNull String refTag, @NotNull String refAtt,
                        @NotNull Function<XmlAttributeValue, XmlAttributeValuePattern> idPatternGenerator, boolean isInContainingFile) {
        registrar.registerReferenceProvider(
                XmlPatterns.xmlAttributeValue(refAtt).withSuperParent(2,
                        XmlPatterns.xmlTag().withLocalName(refTag).withNamespace(namespace)),
                new ConfigXmlPsiReferenceProvider(isInContainingFile, idPatternGenerator, ID_CACHE));
    }

    private void addRef(@NotNull PsiReferenceRegistrar registrar, @NotNull XmlAttributeValuePattern refPattern,
                        @NotNull Function<XmlAttributeValue, XmlAttributeValuePattern> idPatternGenerator, boolean isInContainingFile) {
        registrar.registerReferenceProvider(refPattern,
                new ConfigXmlPsiReferenceProvider(isInContainingFile, idPatternGenerator, ID_CACHE));
    }

    /**
     * Matches the named attribute on any tag whose namespace is the one given, whatever the tag's
     * local name. So in tn-ui every name attribute also gets a configuration-property reference,
     * alongside any other provider matching it.
     */
    private void addPropertyRef(@NotNull PsiReferenceRegistrar registrar, @NotNull String namespace, @NotNull String refAtt) {
        registrar.registerReferenceProvider(
                XmlPatterns.xmlAttributeValue(refAtt).withSuperParent(2,
                        XmlPatterns.xmlTag().withNamespace(namespace)),
                new ConfigPropertiesReferenceProvider(false));
    }
}
