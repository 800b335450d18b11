package com.branovik.stock.base.controller.openController.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;

/**
 * <p>
 * 出库锁定库存结果（对外数据，与 WmsStockVO 按属性名互转）
 * </p>
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsStockVoOpenDto implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(description = "主键")
    private String id;
    @Schema(description = "入库单id")
    private String inOrderId;
    @Schema(description = "入库明细id")
    private String inOrderDetailId;
    @Schema(description = "货物id")
    private String goodsId;
    @Schema(description = "货物编号")
    private String goodsCode;
    @Schema(description = "货物名称")
    private String goodsName;
    @Schema(description = "货物状态")
    private String goodsState;
    @Schema(description = "货主批次号")
    private String ownerBatchNo;
    @Schema(description = "系统批次号")
    private String systemBatchNo;
    @Schema(description = "所在区域id")
    private String regionId;
    @Schema(description = "所在库位id")
    private String locationId;
    @Schema(description = "所在库位编号")
    private String locationCode;
    @Schema(description = "容器编号")
    private String lpnNo;
    @Schema(description = "初始上架库存")
    private Long initQty;
    @Schema(description = "总库存，完成出库要对其扣减")
    private Long totalQty;
    @Schema(description = "出库锁定数量")
    private Long outLockQty;
    @Schema(description = "冻结数量")
    private Long frozenQty;
    @Schema(description = "盘点锁定数量")
    private Long stocktakeQty;
    @Schema(description = "可用数量")
    private Long usageQty;
    @Schema(description = "仓库id")
    private String whcenterId;
    @Schema(description = "仓库名称")
    private String whcenterName;
    @Schema(description = "项目id")
    private String projectId;
    @Schema(description = "项目名称")
    private String projectName;
    @Schema(description = "货主id")
    private String ownerId;
    @Schema(description = "货主名称")
    private String ownerName;
    @Schema(description = "包装号")
    private String boxNo;
    @Schema(description = "单位")
    private String measure;
    @Schema(description = "入库时间")
    private LocalDateTime inTime;
    @Schema(description = "子库存")
    private String subInventory;
    @Schema(description = "扩展字段1")
    private String prop1;
    @Schema(description = "扩展字段2")
    private String prop2;
    @Schema(description = "扩展字段3")
    private String prop3;
    @Schema(description = "扩展字段4")
    private String prop4;
    @Schema(description = "扩展字段5")
    private String prop5;
    @Schema(description = "扩展字段6")
    private String prop6;
    @Schema(description = "供应商ID")
    private String supplierId;
    @Schema(description = "供应商编码")
    private String supplierCode;
    @Schema(description = "供应商名称")
    private String supplierName;
    @Schema(description = "质检结果")
    private String qualityResult;
    @Schema(description = "库存操作类型")
    private WmsStockHistoryTypeDict wmsStockHistoryTypeDict;
    @Schema(description = "巷道")
    private String roadway;
    @Schema(description = "wms任务编码")
    private String wmsTaskCode;
    @Schema(description = "库位名称")
    private String locationName;
    @Schema(description = "容器类型")
    private String containerType;
    @Schema(description = "区域名称")
    private String regionName;

    @Schema(description = "已分配数量")
    private BigDecimal assignedNum;
    @Schema(description = "使用状态")
    private String usageStatus;
    @Schema(description = "余数")
    private Long remainder;
    @Schema(description = "区域优先级 3较高 5 正常 7较低")
    private Integer regionPriority;
    @Schema(description = "库位属性")
    private Integer locationAttributes;
}
