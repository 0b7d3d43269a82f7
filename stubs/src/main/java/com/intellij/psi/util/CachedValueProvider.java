// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.util;

/**
 * Stand-in for IntelliJ IDEA's CachedValueProvider (IntelliJ can't be had here): computes a cached value with the
 * files it depends on.
 */
public interface CachedValueProvider<T> {

    Result<T> compute();

    class Result<T> {
        private final T value;
        private final Object[] dependencies;

        private Result(T value, Object[] dependencies) {
            this.value = value;
            this.dependencies = dependencies;
        }

        public static <T> Result<T> create(T value, Object... dependencies) {
            return new Result<>(value, dependencies);
        }

        public T getValue() {
            return value;
        }

        public Object[] getDependencyItems() {
            return dependencies;
        }
    }
}
