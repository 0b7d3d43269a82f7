/*
 * Gathers completion values from the catalog folder of the palette module that contains the file
 * being edited. The simple finders differ only in the tag names and attribute name they pass to
 * CommonUtils.collectComponentsList. Folder and view ids come from a recursive search for a
 * directory named "folder", then a recursive walk of the folder tags in its palette XML files.
 * Custom collection names come from file names under a directory named "collection".
 */
package ru.zenravex.cm.xmlmigration.processing.utils;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class CatalogUtils {

    public final static String FOLDER_CATALOG = "catalog";

    /**
     * FOLDER lists folder ids only, VIEW lists view ids only, and ALL lists both.
     */
    public enum FolderType {FOLDER, VIEW, ALL}

    public static List<String> findAllActions(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getCatalogDirectory(parameters.getOriginalFile()), "action", Arrays.asList("action"), "id");
    }

    public static List<String> findAllColumns(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getCatalogDirectory(parameters.getOriginalFile()), "element-type", Arrays.asList("column", "cell-view", "complex-column"), "name");
    }

    public static List<String> findCellViewColumns(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getCatalogDirectory(parameters.getOriginalFile()), "element-type", Arrays.asList("cell-view"), "name");
    }

    public static List<String> findAllDescriptors(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getCatalogDirectory(parameters.getOriginalFile()), "descriptor", Arrays.asList("descriptor", "custom-descriptor"), "id");
    }

    public static List<String> findAllObjectTypes(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getCatalogDirectory(parameters.getOriginalFile()), "object", Arrays.asList("object"), "name");
    }

    public static List<String> findAllPkdSortings(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getCatalogDirectory(parameters.getOriginalFile()), "sort", Arrays.asList("sort"), "id");
    }

    public static List<String> findAllPkdFilters(@NotNull CompletionParameters parameters) {
        return CommonUtils.collectComponentsList(getCatalogDirectory(parameters.getOriginalFile()), "filter", Arrays.asList("filter"), "id");
    }

    /**
     * Returns null when no catalog directory is found; otherwise returns a sorted list of ids.
     */
    public static List<String> findCatalogFolders(FolderType folderType, @NotNull CompletionParameters parameters) {
        return findCatalogFolders(folderType, getCatalogDirectory(parameters.getOriginalFile()));
    }

    /**
     * Searches down the directory tree until it reaches a directory named "folder" (case ignored),
     * then reads only the palette XML files directly inside it. The results from all branches are
     * joined and sorted at each level.
     */
    private static List<String> findCatalogFolders(FolderType folderType, @NotNull PsiDirectory paletteDir) {
        List<String> result = new ArrayList<>();
        if (paletteDir == null) {
            return null;
        }
        // Directories with any other name are only passed through, so a "folder" directory at any
        // depth is found. Subdirectories are never null here, so a recursive call never returns
        // null.
        if (!paletteDir.getName().equalsIgnoreCase("folder")) {
            for (PsiDirectory subDir : paletteDir.getSubdirectories()) {
                result.addAll(findCatalogFolders(folderType, subDir));
            }
            Collections.sort(result);
            return result;
        }

        List<String> searchedTags;
        switch (folderType) {
            case VIEW:
                // Folders are walked too, for the views under their subfolders.
                searchedTags = Arrays.asList("root-folder", "folder", "view");
                break;
            case FOLDER:
                searchedTags = Arrays.asList("root-folder", "folder");
                break;
            default:
                searchedTags = Arrays.asList("root-folder", "folder", "view");
        }

        for (PsiFile file : paletteDir.getFiles()) {
            if (file.getName().endsWith(CommonUtils.XML_PALETTE_SUFFIX)) {
                PsiElement[] all = file.getChildren();
                ElementPattern<PsiElement> documentPattern = PlatformPatterns.psiElement(XmlElementType.XML_DOCUMENT);
                // A palette file is read only when its first PSI child is the XML document; any
                // other file is skipped.
                if (!documentPattern.accepts(all[0])) {
                    continue;
                }
                XmlDocument doc = (XmlDocument) all[0];
                XmlTag rootTag = doc.getRootTag();
                // A file without a root tag yet lists nothing.
                if (rootTag == null) {
                    continue;
                }

                // Top-level "view" tags are searched in VIEW and ALL modes. In those modes
                // processOneFolder adds a view's own id through its name check.
                for (String oneTag : searchedTags) {
                    XmlTag[] folders = rootTag.findSubTags(oneTag);
                    if (folders == null) continue;

                    for (XmlTag oneFolder : folders) {
                        result.addAll(processOneFolder(oneFolder, folderType));
                    }
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Collects ids from one folder tag and, recursively, from the folder tags nested directly
     * inside it. For example, given folder id="f" with subfolders holding view id="v", FOLDER mode
     * gives [f], VIEW mode gives [v], and ALL mode gives [f, v].
     */
    private static List<String> processOneFolder(XmlTag folder, FolderType folderType) {
        List<String> result = new ArrayList<>();

        // In FOLDER and ALL modes every tag's id is added; in VIEW mode, only the id of a tag
        // named "view". Tags without an id add nothing.
        if ((folderType == FolderType.FOLDER || folderType == FolderType.ALL)
                || folder.getName().equals("view")) {
            XmlAttribute folderName = folder.getAttribute("id");
            if (folderName != null) {
                result.add(folderName.getValue());
            }
        }

        // If there is no "subfolders" child, the method returns here, so nested "folder" tags
        // under this folder are not visited.
        XmlTag subfolders = folder.findFirstSubTag("subfolders");
        if (subfolders == null) return result;

        // Views nested under "subfolders" are listed only in VIEW and ALL modes, not in FOLDER
        // mode.
        if (folderType == FolderType.VIEW || folderType == FolderType.ALL) {
            XmlTag[] views = subfolders.findSubTags("view");
            if (views != null) {
                for (XmlTag view : views) {
                    XmlAttribute viewName = view.getAttribute("id");
                    if (viewName != null) {
                        result.add(viewName.getValue());
                    }
                }
            }

        }

        // Nested folders are looked up as direct children of this folder tag, not inside
        // "subfolders".
        XmlTag[] innerFolders = folder.findSubTags("folder");
        if (innerFolders == null) return result;

        for (XmlTag innerFolder : innerFolders) {
            result.addAll(processOneFolder(innerFolder, folderType));
        }
        return result;
    }

    public static List<String> findCustomCollection(@NotNull CompletionParameters parameters) {
        return findCustomCollection(getCatalogDirectory(parameters.getOriginalFile()));
    }

    /**
     * Searches down the tree for a directory named "collection" (case ignored). It lists the files
     * in that directory's subdirectories, but not files placed directly in it.
     */
    private static List<String> findCustomCollection(PsiDirectory paletteDir) {
        List<String> result = new ArrayList<>();
        if (paletteDir == null) {
            return null;
        }
        if (!paletteDir.getName().equalsIgnoreCase("collection")) {
            for (PsiDirectory subDir : paletteDir.getSubdirectories()) {
                result.addAll(findCustomCollection(subDir));
            }
            Collections.sort(result);
            return result;
        }
        for (PsiDirectory subDir : paletteDir.getSubdirectories()) {
            for (PsiFile file : subDir.getFiles()) {
                String filename = file.getName();
                // Any file whose name contains "Meta" is skipped. For example, "Orders.xml"
                // becomes "Orders", while "OrdersMeta.xml" is left out.
                if (!filename.contains("Meta")) {
                    // The extension is dropped; a file name without a dot is kept whole.
                    int dot = filename.lastIndexOf(".");
                    result.add(dot < 0 ? filename : filename.substring(0, dot));
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Resolves the "catalog" folder of the palette module for the given file through CommonUtils.
     */
    private static PsiDirectory getCatalogDirectory(PsiFile file) {
        return CommonUtils.getPaletteModuleDirectory(file, FOLDER_CATALOG);
    }
}
