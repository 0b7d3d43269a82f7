// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.openapi.util;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for IntelliJ IDEA's UserDataCache (IntelliJ can't be had here): computes a value once per owner and keeps
 * it while the owner lives.
 */
public abstract class UserDataCache<T, Owner, Param> {
    private final Map<Owner, T> values = new WeakHashMap<>();

    /**
     * keyName is ignored, unlike IntelliJ's user-data key.
     */
    public UserDataCache(String keyName) {
    }

    public synchronized T get(Owner owner, Param param) {
        return values.computeIfAbsent(owner, o -> compute(o, param));
    }

    protected abstract T compute(Owner owner, Param param);
}
