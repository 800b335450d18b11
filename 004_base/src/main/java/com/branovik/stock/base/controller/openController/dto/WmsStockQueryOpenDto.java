package com.branovik.stock.base.controller.openController.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 库存查询/出库锁定参数（对外，与 WmsStockDto 按属性名互转）
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsStockQueryOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "项目id")
    private String projectId;

    @Schema(description = "货物id")
    private String goodsId;

    @Schema(description = "货物状态")
    private String goodsState;

    @Schema(description = "指定容器编号")
    private String containerCode;

    @Schema(description = "指定库位编号")
    private String locationCode;

    @Schema(description = "货主批次号")
    private String ownerBathNo;

    @Schema(description = "出库策略（OutStrategyDict）")
    private String strategy;

    @Schema(description = "第二出库策略（OutStrategyDict）")
    private String strategy2;

    @Schema(description = "需求数量")
    private BigDecimal orderQty;

    @Schema(description = "子库存")
    private String subInventory;

    @Schema(description = "供应商id")
    private String supplierId;

    @Schema(description = "排除的库位id")
    private String excludeLocationId;

    @Schema(description = "仅校验库存，不锁定")
    private Boolean onlyCheckStock = false;
}
