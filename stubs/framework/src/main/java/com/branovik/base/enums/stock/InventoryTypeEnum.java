// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

/**
 * Stocktake type.
 */
public enum InventoryTypeEnum {
    INITIAL_INVENTORY("initial"),
    REPLAY_INVENTORY("replay");

    private final String code;

    InventoryTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
