// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.javaee;

/**
 * Stand-in for IntelliJ IDEA's StandardResourceProvider (IntelliJ can't be had here): registers its resources when
 * the host starts.
 */
public interface StandardResourceProvider {

    void registerResources(ResourceRegistrar registrar);
}
