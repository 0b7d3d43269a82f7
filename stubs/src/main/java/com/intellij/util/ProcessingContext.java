package com.intellij.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for IntelliJ IDEA's ProcessingContext (IntelliJ can't be had here): a map that patterns and providers
 * share while one element is matched.
 */
public class ProcessingContext {
    private final Map<Object, Object> map = new HashMap<>();

    public Object get(Object key) {
        return map.get(key);
    }

    public void put(Object key, Object value) {
        map.put(key, value);
    }
}
