/*
 * Carries one stock record with the history operation type, business type and related document
 * number for a lock change, plus both the total locked quantity and the quantity changed this
 * time.
 */
package com.branovik.stock.base.controller.openController.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * Both quantities are boxed Long values, so a field missing from the incoming JSON stays null
 * instead of becoming 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class LockStockHistoryOpenDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * 库存数据
     */
    private WmsStockInfoOpenDto wmsStock;
    /**
     * 流水操作类型
     */
    private WmsStockHistoryTypeDict historyTypeDict;
    /**
     * 业务类型
     */
    private BusinessTypeEnum businessTypeEnum;

    /**
     * 单据号
     */
    @Schema(description = "关联业务单号")
    private String bizNo;

    /**
     * 总锁定库存数量
     */
    private Long totalQty;

    /**
     * 此次变更库存数量
     */
    private Long lockQty;

    @Schema(description = "备注")
    private String remark;

}
