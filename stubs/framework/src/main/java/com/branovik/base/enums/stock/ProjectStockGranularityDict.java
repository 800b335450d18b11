// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

/**
 * Dimensions a project keeps its stock apart by (comma-joined in the project setting).
 */
public enum ProjectStockGranularityDict {
    LOCATION_ID("locationId"),
    GOODS_ID("goodsId"),
    SUB_INVENTORY("subInventory"),
    LPN_NO("lpnNo"),
    OWNER_BATCH_NO("ownerBatchNo"),
    SYSTEM_BATCH_NO("systemBatchNo"),
    GOODS_STATE("goodsState"),
    BOX_NO("boxNo");

    private final String code;

    ProjectStockGranularityDict(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
