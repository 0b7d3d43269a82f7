/*
 * Gives completion values for link type ids by reading the "link-type" entries under the palette
 * module's "links" folder.
 */
package ru.zenravex.cm.xmlmigration.processing.utils;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class LinksUtils {

    private static String FOLDER_LINKS = "links";

    /**
     * Unlike the catalog finders, this passes "links" both as the module folder and as the second
     * argument to collectComponentsList.
     */
    public static List<String> findAllLinkTypes(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getLinksDirectory(parameters.getOriginalFile()), FOLDER_LINKS, Arrays.asList("link-type"), "id");
    }


    private static PsiDirectory getLinksDirectory(PsiFile file) {
        return CommonUtils.getPaletteModuleDirectory(file, FOLDER_LINKS);
    }
}
