// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.application;

import com.intellij.javaee.ExternalResourceManager;
import com.intellij.javaee.ExternalResourceManagerEx;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for IntelliJ IDEA's Application (IntelliJ can't be had here): holds the application services, each made on
 * first request from the class registered for it. It is never in unit test mode.
 */
public class Application {
    private final Map<String, String> serviceClasses = new HashMap<>();
    private final Map<String, Object> services = new HashMap<>();

    public Application() {
        registerService(ExternalResourceManager.class.getName(), ExternalResourceManagerEx.class.getName());
    }

    public void registerService(String serviceInterface, String serviceImplementation) {
        serviceClasses.put(serviceInterface, serviceImplementation);
    }

    public synchronized <T> T getService(Class<T> serviceClass) {
        String implementation = serviceClasses.get(serviceClass.getName());
        if (implementation == null) {
            return null;
        }
        return serviceClass.cast(services.computeIfAbsent(implementation, name -> {
            try {
                return Class.forName(name).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create service " + name, e);
            }
        }));
    }

    public boolean isUnitTestMode() {
        return false;
    }

    /**
     * Runs the action at once on the calling thread, without the write lock IntelliJ takes.
     */
    public void runWriteAction(Runnable action) {
        action.run();
    }
}
