// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.inner;

/**
 * Type of a stocktake order.
 */
public enum InventoryOrderTypeEnum {
    LISTED_INVENTORY("listed");

    private final String code;

    InventoryOrderTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
