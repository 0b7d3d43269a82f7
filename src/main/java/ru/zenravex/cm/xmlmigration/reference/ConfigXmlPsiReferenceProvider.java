/*
 * Attaches one reference to each XML attribute value; its target is found by comparing values with
 * a list of id declarations. Each lookup applies the pattern generator to the referring value and
 * asks the shared XmlIdCache for the declarations that pattern accepts. That list comes either
 * from the referring file alone or from a search scope. resolve and getVariants both work from the
 * same list: resolve picks the first declaration with an equal value, and getVariants offers every
 * declaration for completion.
 */
package ru.zenravex.cm.xmlmigration.reference;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.patterns.XmlAttributeValuePattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.ProcessingContext;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives an attribute value a reference to the id declaration of the same value that the generated
 * pattern accepts, looked up through the id cache.
 */
public class ConfigXmlPsiReferenceProvider extends PsiReferenceProvider {

    private final boolean isInContainingFile;
    /**
     * Applied anew on each resolve and each completion with the referring value, so which
     * declarations count can depend on where that value sits.
     */
    private final Function<XmlAttributeValue, XmlAttributeValuePattern> idPatternGenerator;
    /**
     * Shared with the other users of the cache, so per-file lists are built once and reused across
     * references.
     */
    private final XmlIdCache cache;

    /**
     * With isInContainingFile, declarations are looked up only in the file of the referring value.
     */
    public ConfigXmlPsiReferenceProvider(boolean isInContainingFile, Function<XmlAttributeValue, XmlAttributeValuePattern> idPatternGenerator, XmlIdCache cache) {
        this.isInContainingFile = isInContainingFile;
        this.idPatternGenerator = idPatternGenerator;
        this.cache = cache;
    }

    @NotNull
    @Override
    public PsiReference[] getReferencesByElement(@NotNull PsiElement element, @NotNull ProcessingContext context) {
        if (element instanceof XmlAttributeValue) {
            return new PsiReference[]{new IdReference((XmlAttributeValue) element)};
        }
        return PsiReference.EMPTY_ARRAY;
    }

    private class IdReference extends PsiReferenceBase<XmlAttributeValue> {

        IdReference(@NotNull XmlAttributeValue element) {
            super(element);
        }

        @Override
        @Nullable
        public PsiElement resolve() {
            String id = myElement.getValue();
            // When several declarations share the id, the first in findIdDeclarations' order wins,
            // so file order decides; with no match resolve gives null and the reference stays
            // unresolved.
            for (XmlAttributeValue value : findIdDeclarations()) {
                if (value.getValue().equals(id)) {
                    return value;
                }
            }
            return null;
        }

        @Override
        @NotNull
        public Object[] getVariants() {
            List<LookupElementBuilder> builders = ContainerUtil.mapNotNull(findIdDeclarations(), value -> {
                String showName = value.getValue();
                // mapNotNull drops declarations that have no value rather than offering an empty
                // item.
                if (showName == null) {
                    return null;
                }
                String fileName = value.getContainingFile().getName();
                // The item's type text shows the declaring file, e.g. " (schemas.pal.xml)"; the
                // second argument of withTypeText greys it, and withPsiElement ties the item to
                // the declaration.
                return LookupElementBuilder.create(showName)
                        .withIcon(AllIcons.Nodes.Tag)
                        .withTypeText(" (" + fileName + ')', true)
                        .withPsiElement(value);
            });
            return builders.toArray(new LookupElementBuilder[builders.size()]);
        }

        private List<XmlAttributeValue> findIdDeclarations() {
            XmlAttributeValuePattern idPattern = idPatternGenerator.apply(myElement);
            if (isInContainingFile) {
                // The containing file is cast to XmlFile, so the referring value must sit in an
                // XML file.
                return cache.getIdDeclarations(idPattern, (XmlFile) myElement.getContainingFile());
            }
            Module module = ModuleUtil.findModuleForPsiElement(myElement);
            GlobalSearchScope scope;
            if (module != null) {
                // The false argument leaves test sources out of the module's runtime scope; a
                // value outside any module searches the whole project instead.
                scope = GlobalSearchScope.moduleRuntimeScope(module, false);
            } else {
                scope = GlobalSearchScope.allScope(myElement.getProject());
            }
            return cache.getIdDeclarations(idPattern, scope);
        }
    }
}
