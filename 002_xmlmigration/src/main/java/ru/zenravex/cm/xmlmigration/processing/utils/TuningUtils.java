package ru.zenravex.cm.xmlmigration.processing.utils;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import ru.zenravex.cm.xmlmigration.processing.schema.Schema;
import ru.zenravex.cm.xmlmigration.processing.schema.impl.SchemaByPsi;

import static com.intellij.patterns.PlatformPatterns.psiElement;
import static java.util.Arrays.asList;

/**
 * Класс для работы со схемами и другими вспомогательными данными из папки palette/tuning. Получаем путь к папке от xml файла, находящегося в одном из её модулей.
 * На основе этой директории получаем информацию о данных для подсказок в различных областях.
 */
public class TuningUtils {

  /**
   * Name of the palette module folder whose contents feed completion; resolved through
   * CommonUtils.getPaletteModuleDirectory.
   */
  public static final String FOLDER_TUNING = "tuning";

  /**
   * Resolves the tuning folder from the file being completed (the original file, not the
   * completion copy) and searches it for the named schema.
   */
  public static Schema findSchemaByName(@NotNull String schemaName, @NotNull CompletionParameters parameters) {
    return findSchemaByName(schemaName, getTuningDirectory(parameters.getOriginalFile()));
  }

  public static Schema findSchemaByName(@NotNull String schemaName,  @NotNull PsiElement startEl) {
    return findSchemaByName(schemaName, getTuningDirectory(startEl.getContainingFile()));
  }

  /**
   * Depth-first search: directories not named "schema" (case-insensitive) are only descended into,
   * and the first match in subdirectory order wins. Returns null when dir is null or nothing
   * matches.
   */
  public static Schema findSchemaByName(@NotNull String schemaName, PsiDirectory dir) {

    if (dir == null) return null;

    if (!dir.getName().equalsIgnoreCase("schema")) {
      for (PsiDirectory subDir : dir.getSubdirectories()) {
        Schema result = findSchemaByName(schemaName, subDir);
        if (result != null) {
          return result;
        }
      }
      return null;
    }

    // Only files whose names end in "pal.xml" are read, and only if their first PSI child is an
    // XML document.
    for (PsiFile file : dir.getFiles()) {
      if (file.getName().endsWith("pal.xml")) {
        PsiElement[] all = file.getChildren();
        ElementPattern<PsiElement> documentPattern= psiElement(XmlElementType.XML_DOCUMENT);
        if (documentPattern.accepts(all[0])) {
          XmlDocument doc = (XmlDocument)all[0];
          XmlTag schemas = doc.getRootTag();
          // Schemas are direct "schema" children of the root tag; the match is on the exact,
          // case-sensitive "name" attribute.
          XmlTag[] allSchemas = schemas.findSubTags("schema");
          if (allSchemas == null) {
            return null;
          }
          for (XmlTag oneSchema : allSchemas) {
            if (schemaName.equals(oneSchema.getAttributeValue("name"))) {
              return new SchemaByPsi(oneSchema);
            }
          }
        }
      }
    }
    return null;

  }

  public static List<String> findAllEnums(@NotNull CompletionParameters parameters) {
    return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "schema", asList("enum"), "name");
  }

  public static List<String> findAllSchemas(boolean includeEnums, @NotNull CompletionParameters parameters) {
    PsiFile f = parameters.getOriginalFile();
    PsiDirectory dir = getTuningDirectory(f);
    return findAllSchemas(includeEnums, getTuningDirectory(parameters.getOriginalFile()));
  }

  /**
   * With includeEnums, both "schema" and "enum" tags inside "schema" folders are collected by
   * their "name" attribute.
   */
  public static List<String> findAllSchemas(boolean includeEnums, PsiDirectory dir) {
    List<String> tags;
    if (includeEnums) {
      tags = asList("schema", "enum");
     } else {
      tags = asList("schema");
     }
    return CommonUtils.collectComponentsList(dir, "schema", tags, "name");
  }

  public static List<String> findAllJsHandlers(@NotNull CompletionParameters parameters) {
    return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "handler", asList("handler"), "id");
  }

  public static List<String> findAllConditions(@NotNull CompletionParameters parameters) {
    return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "condition", asList("condition"), "name");
  }

  public static List<String> findAllRoles(@NotNull CompletionParameters parameters) {
    return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "roles", asList("roles.context", "roles.acl", "roles.system"), "name");
  }

  /**
   * Maps completion directory types to palette tag names under "dictionaries", collected by "id".
   */
  public static List<String> findAllDirectoriesByType(List<String> dirTypes, @NotNull CompletionParameters parameters) {
    List<String> searchTypes = new ArrayList<>();

    for (String oneType : dirTypes) {
      switch (oneType) {
        // ссылки
        case "directory-ref":
          searchTypes.add("directories.by-key");
          searchTypes.add("directories.custom-by-key");
          searchTypes.add("directories.hierarchy-by-key");
          searchTypes.add("directories.list");
          searchTypes.add("directories.value-list");
          searchTypes.add("directories.report");
          searchTypes.add("directories.custom-collection");
          searchTypes.add("directories.string-list");
        // выбор пользователей и организаций
        case "directory-select-org":
        case "directory-select-depart":
          searchTypes.add("directories.actors");
          searchTypes.add("directories.actors-favorite");
          searchTypes.add("directories.actors-send-list");
          break;
        //категории
        case "directory-category-custom-coll":
          searchTypes.add("directories.custom-by-key");
          break;
        case "directory-hierarchy-by-key":
          searchTypes.add("directories.hierarchy-by-key");
          break;
        default:
          return searchTypes;
      }
    }

    return CommonUtils.collectComponentsList(getTuningDirectory(parameters.getOriginalFile()), "dictionaries", searchTypes, "id");
  }

  /**
   * Builds the chain of the schema and its ancestors, e.g. [child, parent, grandparent], then
   * collects conditions for any of them.
   */
  public static List<String> findConditionsBySchemaName(String schemaName, @NotNull CompletionParameters parameters) {
    List<String> schemasHierarchy = new ArrayList<>();
    Schema schema = null;
    String curSchema = schemaName;
    PsiDirectory tuningFolder = getTuningDirectory(parameters.getOriginalFile());
    // The starting name is always added, even if no schema by that name exists; the walk stops at
    // the first unresolved schema or one without a parent.
    do {
      schemasHierarchy.add(curSchema);
      schema = TuningUtils.findSchemaByName(curSchema, tuningFolder);
      if (schema != null) {
        curSchema = schema.getParentSchemaName();
      } else {
        curSchema = null;
      }
    } while (schema != null && curSchema != null);
    return collectConditionsBySchema(tuningFolder, schemasHierarchy);
  }

  /**
   * Recursively gathers condition names, sorted, from the given directory and all subdirectories.
   * Returns null for a null directory.
   */
  private static List<String> collectConditionsBySchema(PsiDirectory paletteDir, List<String> schemas) {
    String CONDITIONS_FOLDER = "condition";
    String CONDITION_TAG = "condition";
    String CONDITION_NAME_ATTR = "name";
    String CONDITION_SCHEME_TAG = "schema-ref";

    List<String> result = new ArrayList<>();

    if (paletteDir == null) {
      return null;
    }

    // Non-"condition" directories are descended into, but their own pal.xml files are still
    // scanned below.
    if (!paletteDir.getName().equalsIgnoreCase(CONDITIONS_FOLDER)) {
      for (PsiDirectory subDir : paletteDir.getSubdirectories()) {
        result.addAll(collectConditionsBySchema(subDir, schemas));
      }
    }

    for (PsiFile file : paletteDir.getFiles()) {
      if (file.getName().endsWith("pal.xml")) {
        PsiElement[] all = file.getChildren();
        ElementPattern<PsiElement> documentPattern= psiElement(XmlElementType.XML_DOCUMENT);
        if (documentPattern.accepts(all[0])) {
          XmlDocument doc = (XmlDocument)all[0];
          XmlTag rootTag = doc.getRootTag();
          XmlTag[] allComponents = rootTag.findSubTags(CONDITION_TAG);
          if (allComponents != null) {
            for (XmlTag oneComp : allComponents) {
              XmlTag schemaRef = oneComp.findFirstSubTag(CONDITION_SCHEME_TAG);
              // A condition with no schema-ref applies to every schema. Otherwise its "ref" must
              // name one in the hierarchy.
              if (schemaRef == null || schemas.contains(schemaRef.getAttributeValue("ref"))) {
                result.add(oneComp.getAttributeValue(CONDITION_NAME_ATTR));
              }
            }
          }
        }
      }
    }
    // Each recursion level sorts, so the merged list at the top is sorted once more over all
    // subdirectories.
    Collections.sort(result);
    return result;
  }

  private static PsiDirectory getTuningDirectory(PsiFile file) {
    return CommonUtils.getPaletteModuleDirectory(file, FOLDER_TUNING);
  }

}
