// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.javaee;

/**
 * Stand-in for IntelliJ IDEA's ResourceRegistrar (IntelliJ can't be had here): takes the standard resources of a
 * provider.
 */
public interface ResourceRegistrar {

    /** Maps the url to the resource at that path of the class's class loader. */
    void addStdResource(String resource, String fileName, Class<?> klass);
}
