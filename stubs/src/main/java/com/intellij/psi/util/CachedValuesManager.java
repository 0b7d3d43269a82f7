// Part of the stand-in for IntelliJ IDEA in stubs/ (IntelliJ can't be had here; see README.md).
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

import java.util.Arrays;

/**
 * Stand-in for IntelliJ IDEA's CachedValuesManager (IntelliJ can't be had here): its cached values depend on the
 * modification stamps of the files given with each result.
 */
public class CachedValuesManager {
    private static final CachedValuesManager MANAGER = new CachedValuesManager();

    public static CachedValuesManager getManager(Project project) {
        return MANAGER;
    }

    public <T> CachedValue<T> createCachedValue(CachedValueProvider<T> provider, boolean trackValue) {
        return new CachedValue<T>() {
            private CachedValueProvider.Result<T> result;
            private long[] stamps;

            @Override
            public synchronized T getValue() {
                if (result == null || !Arrays.equals(stamps, stamps(result))) {
                    result = provider.compute();
                    stamps = stamps(result);
                }
                return result.getValue();
            }
        };
    }

    private static long[] stamps(CachedValueProvider.Result<?> result) {
        // Any dependency that is not a PsiFile stamps as 0 and never invalidates; IntelliJ also
        // tracks ModificationTrackers.
        return Arrays.stream(result.getDependencyItems())
                .mapToLong(item -> item instanceof PsiFile ? ((PsiFile) item).getModificationStamp() : 0)
                .toArray();
    }
}
