/*
 * Holds a single int constant set to zero in a static initializer.
 */
package app.constants;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheConstants {
    public static final int DEFAULT_VALUE;

    static {
        DEFAULT_VALUE = 0;
        new ConcurrentHashMap<>();
    }
}
