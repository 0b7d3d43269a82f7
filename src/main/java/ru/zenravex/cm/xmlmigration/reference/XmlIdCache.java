/*
 * Keeps, for each XML file, the attribute values that the declarations pattern given at
 * construction accepts. The list is stored in the file's user data as a cached value that depends
 * on the file itself. Lookups filter that list with a caller's pattern, either for one file or for
 * every XML file in a scope that ConfigXmlUtils treats as a config file. The scope lookup asks the
 * file type index for XML files. getIdDeclaration walks the scope-wide list for the first value
 * equal to the id.
 */
package ru.zenravex.cm.xmlmigration.reference;

import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataCache;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.XmlAttributeValuePattern;
import com.intellij.psi.PsiManager;
import com.intellij.psi.XmlRecursiveElementVisitor;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ru.zenravex.cm.xmlmigration.reference.util.ConfigXmlUtils;

/**
 * The id declarations of each config file, cached per file and recomputed when the file changes.
 * Only values that the declarations pattern accepts are kept.
 */
public class XmlIdCache {

    /**
     * Decides which attribute values are stored at all; callers' patterns can only narrow this
     * set, not widen it.
     */
    private final XmlAttributeValuePattern declarations;

    /**
     * The string names the user data slot on each XmlFile; compute runs only when the file has no
     * CachedValue there yet, and that CachedValue then rebuilds its list on demand.
     */
    private final UserDataCache<CachedValue<List<XmlAttributeValue>>, XmlFile, Void> cache = new UserDataCache<CachedValue<List<XmlAttributeValue>>, XmlFile, Void>("xml.id.cache") {
        @Override
        protected CachedValue<List<XmlAttributeValue>> compute(XmlFile xmlFile, Void p) {
            final CachedValuesManager manager = CachedValuesManager.getManager(xmlFile.getProject());
            // xmlFile is the only dependency, so an edit to this file drops its list while edits
            // to other files leave it in place.
            return manager.createCachedValue(() -> CachedValueProvider.Result.create(doCompute(xmlFile), xmlFile), false);
        }
    };

    public XmlIdCache(XmlAttributeValuePattern declarations) {
        this.declarations = declarations;
    }

    /**
     * The first declaration, in the index's file order, whose value is the id and that the pattern
     * accepts; null when there is none or the id is null.
     */
    public XmlAttributeValue getIdDeclaration(String id, ElementPattern<XmlAttributeValue> pattern, GlobalSearchScope scope) {
        if (id == null) {
            return null;
        }
        for (XmlAttributeValue value : getIdDeclarations(pattern, scope)) {
            if (id.equals(value.getValue())) {
                return value;
            }
        }
        return null;
    }

    public List<XmlAttributeValue> getIdDeclarations(ElementPattern<XmlAttributeValue> pattern, GlobalSearchScope scope) {
        // The scope must carry a project: requireNonNull throws a NullPointerException when
        // getProject gives null.
        Project project = scope.getProject();
        PsiManager psiManager = PsiManager.getInstance(Objects.requireNonNull(project));
        List<XmlAttributeValue> result = new ArrayList<>();
        // The result keeps the index's file order and, within each file, document order; that
        // order decides which declaration getIdDeclaration and resolve pick first.
        for (VirtualFile file : FileTypeIndex.getFiles(XmlFileType.INSTANCE, scope)) {
            if (ConfigXmlUtils.isConfigFile(file)) {
                result.addAll(getIdDeclarations(pattern, (XmlFile) psiManager.findFile(file)));
            }
        }
        return result;
    }

    public List<XmlAttributeValue> getIdDeclarations(ElementPattern<XmlAttributeValue> pattern, XmlFile xmlFile) {
        List<XmlAttributeValue> result = new ArrayList<>();
        // cache.get creates the file's CachedValue on first use and getValue returns the stored or
        // rebuilt list; matches are copied into a new list, so callers never change the cached
        // one.
        for (XmlAttributeValue value : cache.get(xmlFile, null).getValue()) {
            if (pattern.accepts(value)) {
                result.add(value);
            }
        }
        return result;
    }

    private List<XmlAttributeValue> doCompute(XmlFile xmlFile) {
        final List<XmlAttributeValue> result = new ArrayList<>();
        // Walks the whole PSI tree of the file and collects the accepted values in document order.
        xmlFile.accept(new XmlRecursiveElementVisitor(true) {
            @Override
            public void visitXmlAttributeValue(XmlAttributeValue value) {
                if (declarations.accepts(value)) {
                    result.add(value);
                }
                // Calling super keeps the walk going into the value's own children.
                super.visitXmlAttributeValue(value);
            }
        });
        return result;
    }
}
