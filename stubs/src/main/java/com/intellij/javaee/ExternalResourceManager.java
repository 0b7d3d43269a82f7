// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.javaee;

import com.intellij.openapi.application.ApplicationManager;

/**
 * Stand-in for IntelliJ IDEA's ExternalResourceManager (IntelliJ can't be had here): maps urls, such as namespace
 * URIs, to the locations of their schemas.
 */
public abstract class ExternalResourceManager {

    public static ExternalResourceManager getInstance() {
        return ApplicationManager.getApplication().getService(ExternalResourceManager.class);
    }

    public abstract void addResource(String url, String location);

    public abstract void removeResource(String url);

    /** The added location of the url, else its standard one, else null. */
    public abstract String getResourceLocation(String url, String version);
}
