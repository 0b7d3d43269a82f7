// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;

/**
 * Stand-in for IntelliJ IDEA's Module (IntelliJ can't be had here). A project opened from a folder has none.
 */
public interface Module {

    Project getProject();
}
