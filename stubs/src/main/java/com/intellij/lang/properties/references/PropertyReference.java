// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.lang.properties.references;

import com.intellij.lang.properties.PropertiesFileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.PsiElementBase;
import com.intellij.psi.search.FileTypeIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.tree.IElementType;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for IntelliJ IDEA's properties support (IntelliJ can't be had here): a reference from a key to each
 * property of that key in the project's .properties files. A property is one line, "key=value",
 * "key:value" or "key value"; lines starting with # or ! are comments.
 */
public class PropertyReference extends PsiReferenceBase.Poly<PsiElement> {
    private static final IElementType PROPERTY = new IElementType("PROPERTY");

    private final String key;

    /**
     * Ignores bundleName and soft, so every .properties file is searched; IntelliJ limits
     * resolution to the named bundle.
     */
    public PropertyReference(String key, PsiElement element, String bundleName, boolean soft) {
        super(element);
        this.key = key;
    }

    @Override
    public ResolveResult[] multiResolve(boolean incompleteCode) {
        List<ResolveResult> result = new ArrayList<>();
        PsiManager psiManager = myElement.getManager();
        for (VirtualFile file : FileTypeIndex.getFiles(PropertiesFileType.INSTANCE, GlobalSearchScope.allScope(myElement.getProject()))) {
            PsiFile psiFile = psiManager.findFile(file);
            String text = psiFile.getText();
            int lineStart = 0;
            while (lineStart < text.length()) {
                int lineEnd = text.indexOf('\n', lineStart);
                lineEnd = lineEnd < 0 ? text.length() : lineEnd;
                String line = text.substring(lineStart, lineEnd).trim();
                if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith("!")
                        && line.split("\\s*[=:\\s]", 2)[0].equals(key)) {
                    PsiElement property = new PsiElementBase(PROPERTY, psiFile, lineStart, lineEnd);
                    result.add(() -> property);
                }
                lineStart = lineEnd + 1;
            }
        }
        return result.toArray(new ResolveResult[0]);
    }
}
