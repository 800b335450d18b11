// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.inner;

import com.branovik.base.constants.IDict;

/**
 * How an anomalous stocktake line is handled.
 */
public enum InventoryModifyTypeEnum implements IDict {
    MODIFY_TYPE_ADJUST("adjust", "调整库存"),
    MODIFY_TYPE_NOT_ADJUST("notAdjust", "不调整库存");

    private final String code;
    private final String desc;

    InventoryModifyTypeEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
