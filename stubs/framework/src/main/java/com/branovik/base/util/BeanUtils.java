// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import org.springframework.beans.BeanWrapperImpl;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Emptiness checks and small bean helpers.
 */
public final class BeanUtils {

    private BeanUtils() {
    }

    /** True for null, "", an empty collection, map or array. */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence text) {
            return text.isEmpty();
        }
        if (value instanceof Collection<?> collection) {
            return collection.isEmpty();
        }
        if (value instanceof Map<?, ?> map) {
            return map.isEmpty();
        }
        if (value.getClass().isArray()) {
            return Array.getLength(value) == 0;
        }
        return false;
    }

    public static boolean isNotEmpty(Object value) {
        return !isEmpty(value);
    }

    /** Removes repeated elements from the list, in place, keeping the first of each. */
    public static <E> void removeDuplicate(List<E> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        List<E> distinct = new ArrayList<>(new LinkedHashSet<>(list));
        list.clear();
        list.addAll(distinct);
    }

    /** Sets the bean property {@code name} (through its setter). */
    public static void setProperty(Object bean, String name, Object value) {
        new BeanWrapperImpl(bean).setPropertyValue(name, value);
    }
}
