package com.elrorio.util;

import java.util.Collection;

/**
 * Destroys groups of objects.
 */
public final class DestroyableTools {

    private DestroyableTools() {
    }

    /**
     * Destroys each item of the collection that is {@link Destroyable}, or disposes it if it is {@link Disposable}.
     */
    public static void destroy(Collection<?> items) {
        for (Object item : items) {
            if (item instanceof Destroyable) {
                ((Destroyable) item).destroy();
            } else if (item instanceof Disposable) {
                ((Disposable) item).dispose();
            }
        }
    }

}
