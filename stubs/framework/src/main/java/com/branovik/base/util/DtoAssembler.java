// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Copies objects into other classes by equal property names.
 */
public final class DtoAssembler {

    private DtoAssembler() {
    }

    /**
     * A new {@code target} with the properties of {@code source}; a null property of the source leaves the target's
     * own value (e.g. a quantity's 0 default). Null for a null source.
     */
    public static <D> D convert(Object source, Class<D> target) {
        return source == null ? null : BeanUtil.toBean(source, target, CopyOptions.create().ignoreNullValue());
    }

    /** Each element converted; an empty list for null. */
    public static <D> List<D> convertList(Collection<?> source, Class<D> target) {
        List<D> result = new ArrayList<>();
        if (source != null) {
            for (Object item : source) {
                result.add(convert(item, target));
            }
        }
        return result;
    }
}
