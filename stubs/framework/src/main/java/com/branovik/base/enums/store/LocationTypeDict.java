// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

/**
 * Type of a cargo location.
 */
public enum LocationTypeDict {
    VIRTUAL("0");

    private final String code;

    LocationTypeDict(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
