// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

import java.util.Objects;

/**
 * When a stocktake updates the stock; code and strategy are the same value.
 */
public enum StockTakeUpdateStrategyEnum {
    UPDATE_BY_SUBMIT("submit"),
    UPDATE_BY_CONFIRM("confirm");

    private final String code;

    StockTakeUpdateStrategyEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /** Constant whose strategy equals the argument, or null. */
    public static StockTakeUpdateStrategyEnum getByStrategy(String strategy) {
        for (StockTakeUpdateStrategyEnum e : values()) {
            if (Objects.equals(e.code, strategy)) {
                return e;
            }
        }
        return null;
    }

    /** Strategy value as configured for a project (same as the code). */
    public String getStrategy() {
        return code;
    }
}
