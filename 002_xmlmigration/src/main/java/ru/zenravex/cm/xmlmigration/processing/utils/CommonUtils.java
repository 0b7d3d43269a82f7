package ru.zenravex.cm.xmlmigration.processing.utils;

import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CommonUtils {

    public final static String XML_PALETTE_SUFFIX = "pal.xml";


    /**
     * Returns null only when the start directory is null. Otherwise it finds directories named
     * componentDirName (any case), collects the attribute values from matching tags in their
     * palette files and returns them sorted.
     */
    public static List<String> collectComponentsList(PsiDirectory paletteDir, String componentDirName, List<String> searchedTags, String attribute) {
        List<String> result = new ArrayList<>();
        if (paletteDir == null) {
            return null;
        }
        if (!paletteDir.getName().equalsIgnoreCase(componentDirName)) {
            for (PsiDirectory subDir : paletteDir.getSubdirectories()) {
                result.addAll(collectComponentsList(subDir, componentDirName, searchedTags, attribute));
            }
            Collections.sort(result);
            return result;
        }
        for (PsiFile file : paletteDir.getFiles()) {
            if (file.getName().endsWith(XML_PALETTE_SUFFIX)) {
                PsiElement[] all = file.getChildren();
                ElementPattern<PsiElement> documentPattern = PlatformPatterns.psiElement(XmlElementType.XML_DOCUMENT);
                // Only the first PSI child is checked; a file whose first child is not the XML
                // document contributes nothing.
                if (!documentPattern.accepts(all[0])) {
                    continue;
                }
                XmlDocument doc = (XmlDocument) all[0];
                XmlTag rootTag = doc.getRootTag();

                for (String oneTag : searchedTags) {
                    List<XmlTag> startTags = new ArrayList<>();
                    startTags.add(rootTag);
                    List<XmlTag> children = new ArrayList<>();
                    // a dotted tag is a path of nested tags below the root
                    String[] tags = oneTag.split("\\.");
                    // Each pass swaps the matches into startTags, so "a.b" keeps only b tags found
                    // inside a tags under the root.
                    for (String tag : tags) {
                        for (XmlTag startTag : startTags) {
                            XmlTag[] allComponents = startTag.findSubTags(tag);
                            if (allComponents != null) children.addAll(Arrays.asList(allComponents));
                        }
                        startTags.clear();
                        startTags.addAll(children);
                        children.clear();
                    }

                    for (XmlTag oneComp : startTags) {
                        String attrValue = oneComp.getAttributeValue(attribute);
                        if (attrValue != null) {
                            result.add(attrValue);
                        }
                    }
                    startTags.clear();
                }
            }
        }
        Collections.sort(result);
        return result;
    }

    /**
     * Climbs from the file's directory, and at each level checks the directory's name and then its
     * direct subdirectories; returns null when no ancestor matches.
     */
    public static PsiDirectory getPaletteModuleDirectory(PsiFile file, String paletteModule) {
        PsiDirectory paletteDir = file.getContainingDirectory();

        while ((paletteDir != null) && !paletteDir.getName().equalsIgnoreCase(paletteModule)) {
            for (PsiDirectory subDir : paletteDir.getSubdirectories()) {
                if (subDir.getName().equalsIgnoreCase(paletteModule)) {
                    return subDir;
                }
            }

            paletteDir = paletteDir.getParentDirectory();
        }
        if (paletteDir == null) {
            return null;
        }
        return paletteDir;
    }
}
