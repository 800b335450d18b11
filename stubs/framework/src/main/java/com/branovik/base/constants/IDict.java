// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.constants;

import java.util.Objects;

/**
 * Dictionary enum: every constant has a stored value and a display label.
 */
public interface IDict {

    /** Stored value (the code kept in the database / sent over the wire). */
    String getCode();

    /** Display label of the value; the code itself where the dictionary has no other label. */
    default String getDesc() {
        return getCode();
    }

    /**
     * Constant of {@code enumClass} whose value equals {@code value} (compared as text), or null when none does.
     */
    static <E extends Enum<E> & IDict> E getByValue(Class<E> enumClass, Object value) {
        if (enumClass == null || value == null) {
            return null;
        }
        String text = String.valueOf(value);
        for (E e : enumClass.getEnumConstants()) {
            if (Objects.equals(e.getCode(), text)) {
                return e;
            }
        }
        return null;
    }
}
