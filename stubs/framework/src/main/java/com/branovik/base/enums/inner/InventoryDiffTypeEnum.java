// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.inner;

import com.branovik.base.constants.IDict;

/**
 * Difference (profit / loss) type of an anomalous stocktake line.
 */
public enum InventoryDiffTypeEnum implements IDict {
    DIFF_TYPE_PROFIT("profit", "盘盈"),
    DIFF_TYPE_LOSS("loss", "盘亏");

    private final String code;
    private final String desc;

    InventoryDiffTypeEnum(String code, String desc) {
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
