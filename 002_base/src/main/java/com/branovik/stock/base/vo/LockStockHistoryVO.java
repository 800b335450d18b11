/*
 * Carries one stock lock event: the affected WmsStock, its two-level classification, the related
 * business number, total and locked quantities, and a remark.
 */
package com.branovik.stock.base.vo;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.base.model.WmsStock;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * 库存历史锁定记录对象
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class LockStockHistoryVO implements Serializable {

    /**
     * Lombok still makes public accessors for these package-private fields. The all-args
     * constructor takes fields in declaration order, so reordering them changes its signature.
     */
    @Schema(description = "库存对象")
    WmsStock wmsStock;

    @Schema(description = "一级业务分类：出库锁定、盘点锁定")
    WmsStockHistoryTypeDict historyTypeDict;

    @Schema(description = "二级业务分类")
    BusinessTypeEnum businessTypeEnum;

    @Schema(description = "关联业务单号")
    private String bizNo;

    @Schema(description = "库存数量")
    Long totalQty;

    @Schema(description = "锁定数量")
    Long lockQty;

    @Schema(description = "备注")
    String remark;

}
