// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

/**
 * Stand-in for IntelliJ IDEA's ContainerUtil (IntelliJ can't be had here): the one collection helper the plugin calls.
 */
public class ContainerUtil {

    /** Maps each item, leaving out the null results. */
    public static <T, V> List<V> mapNotNull(Collection<? extends T> items, Function<? super T, ? extends V> mapping) {
        List<V> result = new ArrayList<>();
        for (T item : items) {
            V value = mapping.apply(item);
            if (value != null) {
                result.add(value);
            }
        }
        return result;
    }
}
