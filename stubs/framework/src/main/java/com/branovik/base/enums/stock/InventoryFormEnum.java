// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

/**
 * Stocktake form.
 */
public enum InventoryFormEnum {
    ALL("all"),
    GOODS("goods");

    private final String code;

    InventoryFormEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
