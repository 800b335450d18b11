// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

/**
 * Type of goods.
 */
public enum GoodsTypeDict {
    CONTAINER("container");

    private final String code;

    GoodsTypeDict(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
