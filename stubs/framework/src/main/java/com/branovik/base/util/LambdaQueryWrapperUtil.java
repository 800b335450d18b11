// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Helpers for lambda query wrappers.
 */
public final class LambdaQueryWrapperUtil {

    private static final int IN_LIMIT = 1000;

    private LambdaQueryWrapperUtil() {
    }

    /**
     * Adds {@code column IN (values)} to the wrapper, as one bracket of IN lists of at most 1000 values joined by OR;
     * no values match no row. Returns the same wrapper.
     */
    public static <E> LambdaQueryWrapper<E> handleInWrapper(LambdaQueryWrapper<E> wrapper, SFunction<E, ?> column, Collection<?> values) {
        if (values == null || values.isEmpty()) {
            wrapper.apply("1 = 0");
            return wrapper;
        }
        List<Object> all = new ArrayList<>(values);
        wrapper.and(w -> {
            for (int from = 0; from < all.size(); from += IN_LIMIT) {
                w.or().in(column, all.subList(from, Math.min(from + IN_LIMIT, all.size())));
            }
        });
        return wrapper;
    }
}
