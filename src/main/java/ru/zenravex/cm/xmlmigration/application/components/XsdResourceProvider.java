/*
 * Registers five XSD schemas bundled on the classpath with the IDE's standard resource registry,
 * so XML files declaring the palette namespaces get validation and completion from the bundled
 * schemas. Each namespace URI is mapped to one schema file. The file paths are built once at class
 * load by joining a shared resource folder with each file name.
 */
package ru.zenravex.cm.xmlmigration.application.components;

import com.intellij.javaee.ResourceRegistrar;
import com.intellij.javaee.StandardResourceProvider;

public class XsdResourceProvider implements StandardResourceProvider {
  private static final String RESOURCE_PATH = "/xsd/palette/";

  private static final String TN_SCHEMA_XSD = "tn-schema-1.0.xsd";
  private static final String TN_FORM_XSD = "tn-ui-1.0.xsd";
  private static final String CAT_ALL_XSD = "cat-ui-1.0.xsd";
  private static final String PKD_XSD = "pkd-1.0.xsd";
  private static final String LINKS_XSD = "links-1.0.xsd";

  /**
   * Each path is the folder plus the file name, for example "/xsd/palette/" + "tn-schema-1.0.xsd"
   * gives "/xsd/palette/tn-schema-1.0.xsd", which is absolute on the classpath.
   */
  private static final String TN_SCHEMA_XSD_PATH = RESOURCE_PATH + TN_SCHEMA_XSD;
  private static final String TN_FORM_XSD_PATH = RESOURCE_PATH + TN_FORM_XSD;
  private static final String CAT_ALL_XSD_PATH = RESOURCE_PATH + CAT_ALL_XSD;
  private static final String PKD_XSD_PATH = RESOURCE_PATH + PKD_XSD;
  private static final String LINKS_XSD_PATH = RESOURCE_PATH + LINKS_XSD;

  /**
   * These URIs are the lookup keys and must match a file's xmlns value exactly, character for
   * character, for the schema to be applied.
   */
  private static final String TN_SCHEMA_NS = "http://www.intertrust.ru/schema/palette/tn-schema";
  private static final String TN_FORM_NS = "http://www.intertrust.ru/schema/palette/tn-ui";
  private static final String CAT_ALL_NS = "http://www.intertrust.ru/schema/palette/cat-ui";
  private static final String PKD_NS = "http://www.intertrust.ru/schema/palette/pkd";
  private static final String LINKS_NS = "http://www.intertrust.ru/schema/palette/links";

  @Override
  public void registerResources(ResourceRegistrar resourceRegistrar) {
    // Passing this class tells the registrar which class loader to resolve the path with, so the
    // XSD files must be packaged alongside this class.
    resourceRegistrar.addStdResource(TN_FORM_NS, TN_FORM_XSD_PATH, this.getClass());
    resourceRegistrar.addStdResource(TN_SCHEMA_NS, TN_SCHEMA_XSD_PATH, this.getClass());
    resourceRegistrar.addStdResource(CAT_ALL_NS, CAT_ALL_XSD_PATH, this.getClass());
    resourceRegistrar.addStdResource(PKD_NS, PKD_XSD_PATH, this.getClass());
    resourceRegistrar.addStdResource(LINKS_NS, LINKS_XSD_PATH, this.getClass());
  }
}
