// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.project;

/**
 * Stand-in for IntelliJ IDEA's ProjectManagerListener (IntelliJ can't be had here): hears a project open and close.
 */
public interface ProjectManagerListener {

    default void projectOpened(Project project) {
    }

    default void projectClosing(Project project) {
    }
}
