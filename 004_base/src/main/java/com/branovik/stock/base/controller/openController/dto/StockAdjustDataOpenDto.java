/*
 * Describes one stock adjustment line: stock record id, target quantity, owner batch number,
 * remark, and a business number that the schema text marks as required for zeroing and used for
 * idempotency.
 */
package com.branovik.stock.base.controller.openController.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 库存归零明细
 * @desc com.branovik.stock.base.controller.openController.dto.StockAdjustDataOpenDto
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class StockAdjustDataOpenDto implements Serializable{

    /**
     * targetQty is a boxed Long, so an absent value arrives as null rather than 0.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 库存id
     */
    private String stockId;


    /**
     * 目标数量
     */
    private Long targetQty;

    /**
     * 备注
     */
    private String remark;


    /**
     * 货主批次号
     */
    @Schema(description = "货主批次号")
    private String ownerBatchNo;


    /**
     * 业务单号（用于幂等，归零操作必填）
     */
    @Schema(description = "业务单号（用于幂等，归零操作必填）")
    private String bizNo;




}
