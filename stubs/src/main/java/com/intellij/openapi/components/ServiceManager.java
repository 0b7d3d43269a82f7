// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.components;

import com.intellij.openapi.application.ApplicationManager;

/**
 * Stand-in for IntelliJ IDEA's ServiceManager (IntelliJ can't be had here).
 */
public class ServiceManager {

    public static <T> T getService(Class<T> serviceClass) {
        return ApplicationManager.getApplication().getService(serviceClass);
    }
}
