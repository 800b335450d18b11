// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

/**
 * Execution state of a stocktake line.
 */
public enum InventoryStockStateEnum {
    DRAFT("draft"),
    ING("ing"),
    COMPLETE("complete");

    private final String code;

    InventoryStockStateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
