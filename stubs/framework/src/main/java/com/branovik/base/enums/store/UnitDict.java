// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

import com.branovik.base.constants.IDict;

/**
 * Units of measure; the stored value is the unit word itself.
 */
public enum UnitDict implements IDict {
    PIECE("件"),
    PACKAGE("包"),
    SET("套"),
    PALLET("托"),
    GRAM("克"),
    TON("吨"),
    UNIT("个"),
    KILOGRAM("千克"),
    BOX("箱");

    private final String code;

    UnitDict(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
