/*
 * Resolves a schema name to the full set of properties it offers, searching the XML config files
 * in a scope. Each file's schema tags are parsed once into TnSchema objects and kept in a per-file
 * cached value that is rebuilt when the file changes. A lookup copies the matching schema and then
 * expands the copy in place. Expansion recurses through getSchemaInFiles: a property that points
 * at another schema gains that schema's properties under a dotted prefix, and a schema that
 * extends another gains the parent's properties. Finished schemas are recorded in a shared static
 * map keyed by name.
 */
package ru.zenravex.cm.xmlmigration.reference.schemaproperty;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataCache;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.XmlElementPattern;
import com.intellij.patterns.XmlPatterns;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.XmlRecursiveElementVisitor;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import ru.zenravex.cm.xmlmigration.reference.util.ConfigXmlUtils;

public class Cache {

    /**
     * Selects schema tags by local name and namespace, so a prefix written on the tag does not
     * matter.
     */
    private static final XmlElementPattern schemaPattern = XmlPatterns.xmlTag().withLocalName("schema").withNamespace("http://www.intertrust.ru/schema/palette/tn-schema");

    /**
     * Keeps one CachedValue per XmlFile in that file's user data; get always passes null for the
     * Void argument.
     */
    private final UserDataCache<CachedValue<Set<TnSchema>>, XmlFile, Void> cache = new UserDataCache<CachedValue<Set<TnSchema>>, XmlFile, Void>("tn.property.cache.xml") {
        @Override
        protected CachedValue<Set<TnSchema>> compute(XmlFile xmlFile, Void schemaName) {
            final CachedValuesManager manager = CachedValuesManager.getManager(xmlFile.getProject());
            // The value depends on the file itself, so any change to the file makes the next
            // getValue rerun doCompute; the false flag asks the manager not to track the computed
            // value for changes.
            return manager.createCachedValue(() -> CachedValueProvider.Result.create(doCompute(xmlFile), xmlFile), false);
        }
    };

    /**
     * Static and synchronized, so every Cache instance shares it and concurrent lookups can write
     * to it; each successful lookup stores its expanded schema here under its name, replacing any
     * earlier entry.
     */
    private static final Map<String, TnSchema> allSchemas = Collections.synchronizedMap(new HashMap<>());


    /**
     * Returns null when no config file in the scope defines the schema, otherwise a new set
     * holding the expanded properties; TnProperty does not override equals, so the set keeps every
     * property object even when two share a dotted text.
     */
    public Set<TnProperty> getSchemaProperties(String schemaName, GlobalSearchScope searchScope) {

        Project project = searchScope.getProject();
        // The scope must belong to a project; requireNonNull throws NullPointerException
        // otherwise.
        PsiManager psiManager = PsiManager.getInstance(Objects.requireNonNull(project));
        Collection<VirtualFile> files = FileTypeIndex.getFiles(XmlFileType.INSTANCE, searchScope);
        // A fresh path set starts each lookup, so cycle detection covers only this one call chain.
        TnSchema schema = getSchemaInFiles(schemaName, files, psiManager, new HashSet<>());
        if (schema == null) {
            return null;
        }
        return new HashSet<>(schema.getProperties());
    }

    /**
     * schemasOnPath holds the schemas whose lookup is under way, so a schema met again on its own
     * path, through a schema-ref property or extends, is not expanded again and gives null.
     */
    private TnSchema getSchemaInFiles(String schemaName, Collection<VirtualFile> files, PsiManager psiManager, Set<String> schemasOnPath) {
        if (!schemasOnPath.add(schemaName)) {
            return null;
        }
        if (allSchemas.containsKey(schemaName)) {

        }

        TnSchema result = null;

        // Files come in index order and the first config file holding the name wins; later
        // definitions of the same name are never read.
        for (VirtualFile file : files) {
            if (!ConfigXmlUtils.isConfigFile(file)) {
                continue;
            }

            PsiFile psiFile = psiManager.findFile(file);
            XmlFile xmlFile = (XmlFile) psiFile;
            // This gives a copy, so the property lists extended below never touch the schemas
            // cached for the file.
            TnSchema value = getSchemaInFile(schemaName, xmlFile);
            if (value != null) {
                result = value;
                break;
            }
        }

        // Memo for this one level: each referenced schema name is looked up once, and a null
        // result is stored too, so a missing or cyclic schema is not searched for again at this
        // level.
        Map<String, TnSchema> supportSchema = new HashMap<>();
        if (result != null) {
            List<TnProperty> innerProperties = new ArrayList<>();
            for (TnProperty pr : result.getProperties()) {
                // Primitive properties carry an empty schema name and are skipped; only schema-ref
                // properties expand.
                if (!"".equals(pr.getPropertySchema())) {
                    if (!supportSchema.containsKey(pr.getPropertySchema())) {
                        supportSchema.put(pr.getPropertySchema(), getSchemaInFiles(pr.getPropertySchema(), files, psiManager, schemasOnPath));
                    }
                    TnSchema propSchema = supportSchema.get(pr.getPropertySchema());
                    if (propSchema != null) {
                        for (TnProperty childProperty : propSchema.getProperties()) {
                            // The constructor copies the child's path list, so inserting at index
                            // 0 leaves the child schema's property unchanged. For a chain where
                            // A.addr refers to B and B.loc refers to C with property x, B already
                            // holds x with path [loc], and A gets x with path [addr, loc], shown
                            // as addr.loc.x.
                            TnProperty prWithPath = new TnProperty(childProperty.getValue(), childProperty.getRootPath());
                            prWithPath.getRootPath().add(0, pr.getValue());
                            innerProperties.add(prWithPath);
                        }
                    }
                }
            }
            // Added after the loop so the loop does not modify the list it walks; the schema-ref
            // property itself stays, so both addr and addr.city are offered.
            result.getProperties().addAll(innerProperties);

            if (result.getParentSchemaName() != null) {
                if (!supportSchema.containsKey(result.getParentSchemaName())) {
                    supportSchema.put(result.getParentSchemaName(), getSchemaInFiles(result.getParentSchemaName(), files, psiManager, schemasOnPath));
                }
                TnSchema parentSchema = supportSchema.get(result.getParentSchemaName());
                if (parentSchema != null) {
                    // Parent properties are added as they are, with no prefix, since the recursive
                    // call already expanded them, including those from the parent's own parent.
                    result.getProperties().addAll(parentSchema.getProperties());
                }
            }
        }

        if (result != null) {
            allSchemas.put(schemaName, result);
        }
        // Removing the name on the way out lets a later property refer to the same schema again;
        // only a schema met within its own chain counts as a cycle.
        schemasOnPath.remove(schemaName);
        return result;
    }


    private TnSchema getSchemaInFile(String schemaName, XmlFile xmlFile) {
        TnSchema result = null;

        // Reads the file's cached schema set, parsing the file only when the cached value is
        // absent or out of date.
        final Set<TnSchema> values = get(xmlFile);
        for (TnSchema value : values) {
            // Schema tags without a name attribute have a null name and never match.
            if (value.getName() != null && value.getName().equals(schemaName)) {
                result = TnSchema.copy(value);
                break;
            }
        }

        return result;
    }

    private Set<TnSchema> get(XmlFile owner) {
        return cache.get(owner, null).getValue();
    }

    private Set<TnSchema> doCompute(XmlFile xmlFile) {

        final Set<TnSchema> result = new HashSet<>();
        // Visits every tag in the file, nested ones included, because super.visitXmlTag descends
        // into the children after each check.
        xmlFile.accept(new XmlRecursiveElementVisitor(true) {
            @Override
            public void visitXmlTag(XmlTag tag) {
                if (schemaPattern.accepts(tag)) {
                    result.add(new TnSchema(tag));
                }

                super.visitXmlTag(tag);
            }
        });

        return result;
    }

}
