// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

/**
 * Stocktake strategy of a project.
 */
public enum StockTakeStrategyEnum {
    TAKE_BY_ALL("all"),
    TAKE_BY_GOODS("goods");

    private final String code;

    StockTakeStrategyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
