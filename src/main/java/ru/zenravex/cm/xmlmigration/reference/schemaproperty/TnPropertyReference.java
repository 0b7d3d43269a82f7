/*
 * Links an attribute value holding a dotted property name to the property tags of a named schema,
 * and offers all such names for completion. Resolving and completion both ask the shared Cache for
 * the schema's expanded properties within the element's module runtime scope, or the whole project
 * when the element has no module. A dotted name resolves to several targets, one per path segment
 * plus the final property, and isReferenceTo matches against any of them.
 */
package ru.zenravex.cm.xmlmigration.reference.schemaproperty;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TnPropertyReference extends PsiReferenceBase.Poly<XmlAttributeValue> {

    private String schemaName;
    private Cache cache;

    public TnPropertyReference(@NotNull final XmlAttributeValue element, String schemaName, Cache cache) {
        super(element);
        this.schemaName = schemaName;
        this.cache = cache;
    }

    @NotNull
    @Override
    public ResolveResult[] multiResolve(final boolean incompleteCode) {
        final String ref = myElement.getValue();
        // An empty value resolves to nothing without reading the schema.
        if (StringUtil.isEmpty(ref)) {
            return new ResolveResult[0];
        }

        XmlAttributeValue element = getElement();
        final GlobalSearchScope scope = createScope(element);

        final Set<TnProperty> tnProperties = cache.getSchemaProperties(schemaName, scope);

        if (tnProperties == null || tnProperties.isEmpty()) {
            return new ResolveResult[0];
        } else {
            // Takes the first property whose dotted text equals the value, in set iteration order.
            final TnProperty tnProperty = tnProperties.stream().filter(p -> p.getShowText().equals(ref)).findFirst().orElse(null);
            if (tnProperty == null) {
                return new ResolveResult[0];
            }
            List<ResolveResult> result = new ArrayList<>();
            // Path segments go first, outermost first, and the leaf last; for addr.city the
            // results are the name value of addr, then that of city, so each part of the name
            // resolves to the tag that introduces it.
            if (!tnProperty.getRootPath().isEmpty()) {
                for (XmlAttributeValue path : tnProperty.getRootPath()) {
                    ResolveResult res = new ResolveResult() {
                        @Override
                        @Nullable
                        public PsiElement getElement() {
                            return path;
                        }

                        @Override
                        public boolean isValidResult() {
                            return true;
                        }
                    };
                    result.add(res);
                }
            }
            result.add(new ResolveResult() {
                @Override
                @Nullable
                public PsiElement getElement() {
                    return tnProperty.getValue();
                }

                @Override
                public boolean isValidResult() {
                    return true;
                }
            });
            return result.toArray(new ResolveResult[result.size()]);
        }
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        XmlAttributeValue element = getElement();

        final GlobalSearchScope scope = createScope(element);
        final Set<TnProperty> values = cache.getSchemaProperties(schemaName, scope);
        if (values == null) {
            return new Object[0];
        }

        final List<LookupElementBuilder> builders = ContainerUtil.mapNotNull(values, (value) -> {
            final String showName = value.getShowText();
            // mapNotNull drops properties whose name has no text.
            if (showName == null) {
                return null;
            }

            final PsiFile file = value.getValue().getContainingFile();

            final String fileName = file.getName();

            return LookupElementBuilder.create(showName)
                    .withIcon(AllIcons.Nodes.Tag)
                    .withTypeText(" (" + fileName + ')', true)
                    .withPsiElement(value.getValue());
        });

        return builders.toArray(new LookupElementBuilder[builders.size()]);
    }

    @Override
    public boolean isReferenceTo(PsiElement element) {
        ResolveResult[] results = multiResolve(false);
        for (ResolveResult result : results) {
            // Because path segments are among the results, a reference like addr.city also counts
            // as pointing to the addr property, so usages of addr include it.
            if (element.getManager().areElementsEquivalent(result.getElement(), element)) {
                return true;
            }
        }
        return false;
    }

    @NotNull
    private GlobalSearchScope createScope(XmlAttributeValue element) {
        Module module = ModuleUtil.findModuleForPsiElement(element);
        final GlobalSearchScope scope;
        if (module != null) {
            // The false flag leaves test sources out of the module's runtime scope.
            scope = GlobalSearchScope.moduleRuntimeScope(module, false);
        } else {
            scope = GlobalSearchScope.allScope(element.getProject());
        }
        return scope;
    }

}
