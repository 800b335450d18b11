// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

/**
 * Content of a stocktake.
 */
public enum InventoryTakeContentTypeEnum {
    NORMAL_TYPE("normal");

    private final String code;

    InventoryTakeContentTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
