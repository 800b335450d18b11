// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

/**
 * Document types a project strategy is configured for.
 */
public enum IoTypeStrategyEnum {
    IO_STOCK_TAKE("PD", "PD"),
    IO_STOCK_TAKE_UPDATE("PDU", "PDU");

    private final String code;
    private final String type;

    IoTypeStrategyEnum(String code, String type) {
        this.code = code;
        this.type = type;
    }

    public String getCode() {
        return code;
    }

    public String getType() {
        return type;
    }
}
