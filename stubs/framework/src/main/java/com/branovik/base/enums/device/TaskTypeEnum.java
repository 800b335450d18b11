// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.device;

/**
 * Direction of a WCS task.
 */
public enum TaskTypeEnum {
    IN("IN"),
    OUT("OUT");

    private final String code;

    TaskTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
