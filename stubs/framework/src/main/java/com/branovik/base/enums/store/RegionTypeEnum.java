// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

/**
 * Type of a storage region.
 */
public enum RegionTypeEnum {
    FLAT(1, "平库"),
    STAND(2, "立库");

    private final Integer code;
    private final String description;

    RegionTypeEnum(Integer code, String description) {
        this.code = code;
        this.description = description;
    }

    public Integer getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    /** The region type value (same as the code). */
    public Integer getType() {
        return code;
    }
}
