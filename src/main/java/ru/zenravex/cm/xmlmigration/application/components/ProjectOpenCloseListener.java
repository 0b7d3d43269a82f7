/*
 * Registers a bundled palette XSD with the IDE's external resource manager when a project opens,
 * and unregisters it when a project closes. The schema namespace URL is mapped to the local file
 * path of the XSD, so XML that references that URL can resolve it from the plugin's own resources.
 */
package ru.zenravex.cm.xmlmigration.application.components;

import com.intellij.javaee.ExternalResourceManager;
import com.intellij.javaee.ExternalResourceManagerEx;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;

import java.net.URI;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

public class ProjectOpenCloseListener implements ProjectManagerListener {

    /**
     * Returns early in unit-test mode, so tests run without this IDE-wide registration.
     */
    public void projectOpened(@NotNull Project project) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
            return;
        }
        // The leading slash makes the lookup start at the classpath root rather than this class's
        // package.
        URL schema = getClass().getResource("/xsd/palette/tn-schema-1.0.xsd");
        // The schema URL is mapped to the bundled XSD path; the percent-encoded URL path is decoded
        // so paths with spaces or other such characters resolve.
        ExternalResourceManager.getInstance().addResource("http://www.intertrust.ru/schema/palette/tn-schema", URI.create(schema.getPath()).getPath());
        ExternalResourceManagerEx.getInstanceEx().getAvailableUrls();
        ExternalResourceManager.getInstance().getResourceLocation("http://www.intertrust.ru/schema/palette/tn-schema", (String) null);
    }

    /**
     * There is no unit-test guard here. The resource manager instance is application-wide, so
     * closing any one project removes the mapping for every project still open.
     */
    public void projectClosing(@NotNull Project project) {
        ExternalResourceManager.getInstance().removeResource("http://www.intertrust.ru/schema/palette/tn-schema");
    }
}
