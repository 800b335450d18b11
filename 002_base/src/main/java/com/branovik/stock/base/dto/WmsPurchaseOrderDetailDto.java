package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * 采购订单明细表DTO
 *
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsPurchaseOrderDetailDto implements Serializable {
    /**
     * Kept fixed so instances serialized before a field is added or removed can still be read;
     * changing it makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    @Schema(description = "主键")
    private String id;

    @Schema(description = "采购单ID")
    private String poId;

    @Schema(description = "采购单号")
    private String poNo;

    @Schema(description = "物料id")
    private String goodsId;

    @Schema(description = "物料编码")
    private String goodsCode;

    @Schema(description = "物料名称")
    private String goodsName;

    @Schema(description = "子库存")
    private String subInvCode;

    @Schema(description = "计划到货日期")
    private LocalDateTime planArrivalDate;

    @Schema(description = "实际到达时间")
    private LocalDateTime actualArrivalDate;

    /**
     * Quantities are BigDecimal, so compare them with compareTo: equals treats 5 and 5.00 as
     * different.
     */
    @Schema(description = "计划采购数量")
    private BigDecimal planQty;

    @Schema(description = "取消数量")
    private BigDecimal cancelQty;

    @Schema(description = "已收货数量")
    private BigDecimal receiveQty;

    @Schema(description = "批次号")
    private String batchCode;

    @Schema(description = "发放号")
    private String ffCode;

    @Schema(description = "发放行号")
    private String ffLineCode;

    @Schema(description = "传票号")
    private String ticketNo;

    @Schema(description = "收货单号")
    private String receiveOrderNo;

    @Schema(description = "订单类型")
    private String orderType;

    @Schema(description = "供应商编码")
    private String supplierCode;

    @Schema(description = "供应商名称")
    private String supplierName;

    @Schema(description = "单位")
    private String unit;

    @Schema(description = "车牌号")
    private String carNumber;

    /**
     * The JSON property is deriverName. Since unknown properties are ignored, a payload that uses
     * any other spelling leaves this null without an error.
     */
    @Schema(description = "司机姓名")
    private String deriverName;

    @Schema(description = "备注")
    private String remark;

    @Schema(description = "状态")
    private Integer status;

    /**
     * Boxed, so null is possible besides 1 and 0.
     */
    @Schema(description = "是否需要翻包（1：是，0：否）")
    private Integer needPack;

    @Schema(description = "箱子号")
    private String boxNo;

    @Schema(description = "计划号")
    private String planNo;

    private String ownerName;

    private String projectName;

    private String whcenterName;
}
