// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

import java.util.Objects;

/**
 * Result of a stocktake line.
 */
public enum InventoryResultEnum {
    RESULT_PROFIT("profit", "盘盈"),
    RESULT_CORRECT("correct", "账实相符"),
    RESULT_LOSS("loss", "盘亏");

    private final String code;
    private final String name;

    InventoryResultEnum(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    /** Constant whose code equals the argument, or null. */
    public static InventoryResultEnum getByCode(String code) {
        for (InventoryResultEnum e : values()) {
            if (Objects.equals(e.code, code)) {
                return e;
            }
        }
        return null;
    }

    /** Result code of a counted-minus-booked difference: more is profit, equal is correct, less is loss. */
    public static String getByDiff(long diff) {
        if (diff > 0) {
            return RESULT_PROFIT.code;
        }
        return diff == 0 ? RESULT_CORRECT.code : RESULT_LOSS.code;
    }
}
