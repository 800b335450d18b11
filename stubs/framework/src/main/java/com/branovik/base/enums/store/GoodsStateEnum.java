// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

/**
 * State of goods.
 */
public enum GoodsStateEnum {
    BAD("99");

    private final String state;

    GoodsStateEnum(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }
}
