// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.javaee;

import java.net.URL;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stand-in for IntelliJ IDEA's ExternalResourceManagerEx (IntelliJ can't be had here): keeps the added url to
 * location map and, apart from it, the standard one that providers register.
 */
public class ExternalResourceManagerEx extends ExternalResourceManager implements ResourceRegistrar {
    private final Map<String, String> resources = new TreeMap<>();
    private final Map<String, String> stdResources = new TreeMap<>();

    public static ExternalResourceManagerEx getInstanceEx() {
        return (ExternalResourceManagerEx) getInstance();
    }

    @Override
    public void addResource(String url, String location) {
        resources.put(url, location);
    }

    @Override
    public void removeResource(String url) {
        resources.remove(url);
    }

    @Override
    public String getResourceLocation(String url, String version) {
        // Ignores the version, unlike IntelliJ, which keeps standard resources per version.
        return resources.getOrDefault(url, stdResources.get(url));
    }

    /** The urls of both maps, sorted. */
    public String[] getAvailableUrls() {
        TreeSet<String> urls = new TreeSet<>(resources.keySet());
        urls.addAll(stdResources.keySet());
        return urls.toArray(new String[0]);
    }

    @Override
    public void addStdResource(String resource, String fileName, Class<?> klass) {
        URL url = klass.getResource(fileName);
        stdResources.put(resource, url == null ? fileName : url.toExternalForm());
    }
}
