// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.device;

/**
 * Business type of a WCS task.
 */
public enum WcsTaskBizTypeEnum {
    CLOUT_IN("cloutIn"),
    ADMIN_IN("adminIn"),
    LOCATION_EXP("locationExp"),
    STOCKTAKE_IN("stocktakeIn"),
    STOCKTAKE_OUT("stocktakeOut");

    private final String code;

    WcsTaskBizTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
