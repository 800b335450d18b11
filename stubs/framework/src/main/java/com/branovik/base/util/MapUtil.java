// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import java.util.Map;

/**
 * Map helpers.
 */
public final class MapUtil {

    private MapUtil() {
    }

    /** The value of {@code key} as text, or null when the map or the value is null. */
    public static String getString(Map<?, ?> map, Object key) {
        if (map == null) {
            return null;
        }
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }
}
