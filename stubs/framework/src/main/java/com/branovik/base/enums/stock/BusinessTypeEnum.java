// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

import java.util.Objects;

/**
 * Business type of a stock movement; the code is the number after the T.
 */
public enum BusinessTypeEnum {
    T101("101"),
    T102("102"),
    T103("103"),
    T104("104"),
    T105("105"),
    T106("106"),
    T202("202"),
    T208("208"),
    T401("401");

    private final String code;

    BusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Constant whose code equals the argument, or null. */
    public static BusinessTypeEnum getByCode(String code) {
        for (BusinessTypeEnum e : values()) {
            if (Objects.equals(e.code, code)) {
                return e;
            }
        }
        return null;
    }
}
