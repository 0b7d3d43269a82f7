/*
 * Gathers attribute values from palette XML files (names ending in pal.xml) across a directory
 * tree, and finds a named module directory by searching upward from a file. TuningUtils passes the
 * directory found by the second method to the first.
 */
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

public class CommonUtils
{
	public static final String XML_PALETTE_SUFFIX = "pal.xml";
	
	/**
	 * Returns null only when paletteDir is null. Otherwise it returns a sorted list, which may
	 * hold duplicates, of the attribute values found in this directory and in every subdirectory
	 * below it.
	 */
	public static List<String> collectComponentsList(PsiDirectory paletteDir, String componentDirName, List<String> searchedTags, String attribute)
	{
		List<String> result = new ArrayList<String>();
		if (paletteDir == null)	{
			return null;
		}
		for (PsiFile file : paletteDir.getFiles())
		{
			if (!file.getName().endsWith(XML_PALETTE_SUFFIX))	{
				continue;
			}
			PsiElement[] all = file.getChildren();
			ElementPattern<PsiElement> documentPattern = PlatformPatterns.psiElement(XmlElementType.XML_DOCUMENT);
			// The first PSI child of a palette file is taken to be its XML document. Files whose
			// first child is anything else are skipped.
			if (!documentPattern.accepts(all[0]))	{
				continue;
			}
			XmlDocument doc = (XmlDocument) all[0];
			XmlTag rootTag = doc.getRootTag();
			// A file without a root tag yet has no components.
			if (rootTag == null)	{
				continue;
			}

			for (String oneTag : searchedTags)	{
				List<XmlTag> startTags = new ArrayList<>();
				startTags.add(rootTag);
				List<XmlTag> children = new ArrayList<>();
				// A dotted path is walked one level at a time. For "roles.acl", the root's roles
				// children become the start set, then their acl children do. Only tags at the last
				// level are read.
				String[] tags = oneTag.split("\\.");
				for (String tag : tags)	{
					for (XmlTag startTag : startTags)	{
						XmlTag[] allComponents = startTag.findSubTags(tag);
						if (allComponents != null)	{
							children.addAll(Arrays.asList(allComponents));
						}
					}
					// The start set is replaced, not extended, so tags from an earlier level never
					// reach the result.
					startTags.clear();
					startTags.addAll(children);
					children.clear();					
				}
				

				for (XmlTag oneComp : startTags)	{
					String attrValue = oneComp.getAttributeValue(attribute);
					if (attrValue != null)
					{
						result.add(attrValue);
					}
				}
				startTags.clear();
			}
		}
		// Subdirectory results are appended after this directory's values, and the whole list is
		// then sorted.
		for (PsiDirectory subDir :  paletteDir.getSubdirectories())	{
			result.addAll(collectComponentsList(subDir, componentDirName, searchedTags, attribute));
		}
		Collections.sort(result);
		return result;
	}

    /**
     * Walks up from the file's directory. At each level it returns the directory itself when it is
     * named paletteModule (case-insensitive), or else a direct subdirectory with that name.
     * Example: for root/src/forms/a.xml with root/tuning, neither forms nor src has a tuning
     * child, so root's tuning subdirectory is returned. It returns null once the top is passed.
     */
    public static PsiDirectory getPaletteModuleDirectory(PsiFile file, String paletteModule) {
		PsiDirectory paletteDir = file.getContainingDirectory();
		while (paletteDir != null && !paletteDir.getName().equalsIgnoreCase(paletteModule))	{
			for (PsiDirectory subDir : paletteDir.getSubdirectories())	{
				if (subDir.getName().equalsIgnoreCase(paletteModule))	{
					return subDir;
				}
			}
			paletteDir = paletteDir.getParentDirectory();
		}
		if (paletteDir == null)	{
			return null;
		}
		return paletteDir;
	}



	
}
