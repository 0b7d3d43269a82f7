/*
 * Adds the XSD resources held by XsdSchemaLoaderService when a project opens and removes them when
 * it closes. Both steps run only for projects whose name contains "cmj" in any letter case, and
 * neither runs in unit-test mode. Each step calls the service inside an application write action.
 */
package ru.zenravex.cm.xmlmigration.application.listeners;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManagerListener;

import org.jetbrains.annotations.NotNull;

import ru.zenravex.cm.xmlmigration.services.XsdSchemaLoaderService;

public class ProjectOpenCloseListener implements ProjectManagerListener {

    public void projectOpened(@NotNull Project project) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
            return;
        }
        // Lower-casing the name makes the match case-insensitive. For example, "MyCMJ-app" passes,
        // while "core" returns here without loading anything.
        if (!project.getName().toLowerCase()
                .contains("cmj")) {
            return;
        }

        // The service is looked up inside the runnable, so both the lookup and addAllResources run
        // under the write lock.
        Runnable r = () -> {
            XsdSchemaLoaderService xsdLoader = ServiceManager.getService(XsdSchemaLoaderService.class);
            xsdLoader.addAllResources();
        };
        ApplicationManager.getApplication().runWriteAction(r);
    }

    /**
     * Uses the same two guards as projectOpened, so removal happens only for projects that got
     * past the same checks on opening.
     */
    public void projectClosing(@NotNull Project project) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
            return;
        }
        if (!project.getName().toLowerCase()
                .contains("cmj")) {
            return;
        }
        Runnable r = () -> {
            XsdSchemaLoaderService xsdLoader = ServiceManager.getService(XsdSchemaLoaderService.class);
            xsdLoader.removeAllResources();
        };
        ApplicationManager.getApplication().runWriteAction(r);
    }
}
