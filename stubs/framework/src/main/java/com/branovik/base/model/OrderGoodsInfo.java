// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.model;

import lombok.Data;

/**
 * Goods line (usable stock) of a container, as handed to the order side.
 */
@Data
public class OrderGoodsInfo {

    private String goodsId;
    private String goodsName;
    private String goodsCode;
    private String goodsState;
    private String unit;
    private String ownerBatchNo;
    private Long qty;
    private String ownerId;
    private String ownerName;
    private Long totalQty;
    private Long outLockQty;
    private Long usageQty;
}
