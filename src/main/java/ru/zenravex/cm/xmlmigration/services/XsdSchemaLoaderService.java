/*
 * Registers the bundled palette XSD files with the IDE's ExternalResourceManager under their
 * namespaces, so documents using those namespaces resolve to the schemas shipped on the classpath.
 * Registrations are reference-counted per namespace. The first add registers the schema, and later
 * adds only raise the count. Each remove lowers the count and unregisters the schema when it
 * reaches zero, so adds and removes must be called in pairs.
 */
package ru.zenravex.cm.xmlmigration.services;

import com.intellij.javaee.ExternalResourceManager;

import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class XsdSchemaLoaderService {

    private static final String RESOURCE_PATH = "/xsd/palette/";

    private static final String TN_SCHEMA_XSD = "tn-schema-1.0.xsd";
    private static final String TN_FORM_XSD = "tn-ui-1.0.xsd";
    private static final String CAT_ALL_XSD = "cat-ui-1.0.xsd";
    private static final String PKD_XSD = "pkd-1.0.xsd";
    private static final String LINKS_XSD = "links-1.0.xsd";

    private static final String TN_SCHEMA_XSD_PATH = RESOURCE_PATH + TN_SCHEMA_XSD;
    private static final String TN_FORM_XSD_PATH = RESOURCE_PATH + TN_FORM_XSD;
    private static final String CAT_ALL_XSD_PATH = RESOURCE_PATH + CAT_ALL_XSD;
    private static final String PKD_XSD_PATH = RESOURCE_PATH + PKD_XSD;
    private static final String LINKS_XSD_PATH = RESOURCE_PATH + LINKS_XSD;

    private static final String TN_SCHEMA_NS = "http://www.intertrust.ru/schema/palette/tn-schema";
    private static final String TN_FORM_NS = "http://www.intertrust.ru/schema/palette/tn-ui";
    private static final String CAT_ALL_NS = "http://www.intertrust.ru/schema/palette/cat-ui";
    private static final String PKD_NS = "http://www.intertrust.ru/schema/palette/pkd";
    private static final String LINKS_NS = "http://www.intertrust.ru/schema/palette/links";

    /**
     * Outstanding add count per namespace; a key exists only while its schema is registered, and
     * its value is then at least one.
     */
    private Map<String, Integer> extResources = new HashMap<>();
    /**
     * Known namespace to classpath path; filled once in the constructor and only read afterwards.
     */
    private Map<String, String> schemeToPath = new HashMap<>();

    public XsdSchemaLoaderService() {
        schemeToPath.put(TN_FORM_NS, TN_FORM_XSD_PATH);
        schemeToPath.put(TN_SCHEMA_NS, TN_SCHEMA_XSD_PATH);
        schemeToPath.put(CAT_ALL_NS, CAT_ALL_XSD_PATH);
        schemeToPath.put(PKD_NS, PKD_XSD_PATH);
        schemeToPath.put(LINKS_NS, LINKS_XSD_PATH);
    }

    /**
     * Raises the count of every known namespace by one, so it should be balanced by one
     * removeAllResources call.
     */
    public void addAllResources() {
        addResource(TN_FORM_NS);
        addResource(TN_SCHEMA_NS);
        addResource(CAT_ALL_NS);
        addResource(PKD_NS);
        addResource(LINKS_NS);
    }

    public void addResource(String namespace) {
        String resourcePath = schemeToPath.get(namespace);
        // Namespaces without a bundled schema are ignored and never counted.
        if (resourcePath == null) {
            return;
        }
        // Example: the first call registers and stores 1; a second call reads 1 and stores 2
        // without registering again.
        int counter = 0;
        if (!extResources.containsKey(namespace)) {
            URL resourceUrl = getClass().getResource(resourcePath);
            // URL paths are percent-encoded; they are decoded so the manager gets a file-system path,
            // or for a jar the jar's path followed by "!/" and the entry.
            ExternalResourceManager.getInstance().addResource(namespace, URI.create(resourceUrl.getPath()).getPath());
        } else {
            counter = extResources.get(namespace);
        }
        extResources.put(namespace, ++counter);
    }

    public void removeAllResources() {
        removeResource(TN_FORM_NS);
        removeResource(TN_SCHEMA_NS);
        removeResource(CAT_ALL_NS);
        removeResource(PKD_NS);
        removeResource(LINKS_NS);
    }

    public void removeResource(String namespace) {
        if (!extResources.containsKey(namespace)) {
            return;
        }
        int counter = extResources.get(namespace);
        // Example: a count of 2 becomes 1 and is stored; the next call reaches 0, unregisters and
        // drops the key, so further calls return early.
        if (--counter == 0) {
            ExternalResourceManager.getInstance().removeResource(namespace);
            extResources.remove(namespace);
        } else {
            extResources.put(namespace, counter);
        }
    }
}
