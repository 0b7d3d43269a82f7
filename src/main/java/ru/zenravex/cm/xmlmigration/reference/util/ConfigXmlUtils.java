package ru.zenravex.cm.xmlmigration.reference.util;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import ru.zenravex.cm.xmlmigration.processing.utils.CommonUtils;

/**
 * A palette config file is one whose name ends with the palette suffix.
 */
public class ConfigXmlUtils {

    /**
     * The match is case-sensitive and looks at the name only, never the folder or the content.
     */
    public static boolean isConfigFile(PsiFile file) {
        return file.getName().endsWith(CommonUtils.XML_PALETTE_SUFFIX);
    }

    public static boolean isConfigFile(VirtualFile file) {
        return file.getName().endsWith(CommonUtils.XML_PALETTE_SUFFIX);
    }
}
