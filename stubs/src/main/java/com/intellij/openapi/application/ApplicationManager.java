// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.application;

/**
 * Stand-in for IntelliJ IDEA's ApplicationManager (IntelliJ can't be had here): the host sets the application when it
 * starts.
 */
public class ApplicationManager {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application newApplication) {
        application = newApplication;
    }
}
