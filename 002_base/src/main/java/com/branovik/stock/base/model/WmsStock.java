/*
 * Maps one row of the WMS_STOCK table through MyBatis-Plus annotations and exposes it to JSON
 * through Jackson property names. The five Long quantity columns default to 0 and feed two derived
 * figures: usage is total minus the three locks, and occupy is the sum of those locks. Fields
 * marked exist = false are not table columns; they carry data alongside a row, such as the
 * operation type, task code, business attributes or a nested stock list. partial() builds an
 * update object whose counters and deletion flag are null, and getUniqueKey joins the inherited
 * warehouse, project and owner ids with the dimensions named in a granularity string.
 */
package com.branovik.stock.base.model;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.WmsAutoFillModel;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.ProjectStockGranularityDict;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * <pre>
 * 描述：wms库存表 实体对象
 * </pre>
 *
 */
@TableName("WMS_STOCK")
@Schema(description = "WmsStock对象")
@Data
public class WmsStock extends WmsAutoFillModel<WmsStock> {

    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Schema(description = "主键")
    @TableId(value = "ID_", type = IdType.ASSIGN_ID)
    @JsonProperty(value = "id")
    private String id;

    /**
     * 入库单id
     */
    @Schema(description = "入库单id")
    @TableField(value = "IN_ORDER_ID_")
    @JsonProperty(value = "inOrderId")
    private String inOrderId;

    /**
     * 入库明细id
     */
    @Schema(description = "入库明细id")
    @TableField(value = "IN_ORDER_DETAIL_ID_")
    @JsonProperty(value = "inOrderDetailId")
    private String inOrderDetailId;

    /**
     * 货物id
     */
    @Schema(description = "货物id")
    @TableField(value = "GOODS_ID_")
    @JsonProperty(value = "goodsId")
    private String goodsId;

    /**
     * 货物编号
     */
    @Schema(description = "货物编号")
    @TableField(value = "GOODS_CODE_")
    @JsonProperty(value = "goodsCode")
    private String goodsCode;


    /**
     * 货物名称
     */
    @TableField(value = "GOODS_NAME_")
    @JsonProperty(value = "goodsName")
    @Schema(description = "货物名称")
    private String goodsName;

    /**
     * 货物状态
     */
    @Schema(description = "货物状态")
    @TableField(value = "GOODS_STATE_")
    @JsonProperty(value = "goodsState")
    private String goodsState;


    /**
     * 货主批次号
     */
    @Schema(description = "货主批次号")
    @TableField(value = "OWNER_BATCH_NO_")
    @JsonProperty(value = "ownerBatchNo")
    private String ownerBatchNo;

    /**
     * 系统批次号
     */
    @Schema(description = "系统批次号")
    @TableField(value = "SYSTEM_BATCH_NO_")
    @JsonProperty(value = "systemBatchNo")
    private String systemBatchNo;

    /**
     * 所在区域id
     */
    @Schema(description = "所在区域id")
    @TableField(value = "REGION_ID_")
    @JsonProperty(value = "regionId")
    private String regionId;

    /**
     * 所在库位id
     */
    @Schema(description = "所在库位id")
    @TableField(value = "LOCATION_ID_")
    @JsonProperty(value = "locationId")
    private String locationId;

    /**
     * 所在库位编号
     */
    @Schema(description = "所在库位编号")
    @TableField(value = "LOCATION_CODE_")
    @JsonProperty(value = "locationCode")
    private String locationCode;

    /**
     * 容器编号
     */
    @Schema(description = "容器编号")
    @TableField(value = "LPN_NO_")
    @JsonProperty(value = "lpnNo")
    private String lpnNo;

    /**
     * 初始上架库存
     */
    @Schema(description = "初始上架库存")
    @TableField(value = "INIT_QTY_")
    @JsonProperty(value = "initQty")
    private Long initQty = 0L;

    /**
     * 总库存，完成出库要对其扣减
     */
    @Schema(description = "总库存，完成出库要对其扣减")
    @TableField(value = "TOTAL_QTY_")
    @JsonProperty(value = "totalQty")
    private Long totalQty = 0L;

    /**
     * 出库锁定数量
     */
    @Schema(description = "出库锁定数量")
    @TableField(value = "OUT_LOCK_QTY_")
    @JsonProperty(value = "outLockQty")
    private Long outLockQty = 0L;

    /**
     * 冻结数量
     */
    @Schema(description = "冻结数量")
    @TableField(value = "FROZEN_QTY_")
    @JsonProperty(value = "frozenQty")
    private Long frozenQty = 0L;

    /**
     * 盘点锁定数量
     */
    @Schema(description = "盘点锁定数量")
    @TableField(value = "STOCKTAKE_QTY_")
    @JsonProperty(value = "stocktakeQty")
    private Long stocktakeQty = 0L;

    /**
     * 仓库名称
     */
    @Schema(description = "仓库名称")
    @TableField(value = "WHCENTER_NAME_")
    @JsonProperty(value = "whcenterName")
    private String whcenterName;

    /**
     * 项目名称
     */
    @Schema(description = "项目名称")
    @TableField(value = "PROJECT_NAME_")
    @JsonProperty(value = "projectName")
    private String projectName;

    /**
     * 货主名称
     */
    @Schema(description = "货主名称")
    @TableField(value = "OWNER_NAME_")
    @JsonProperty(value = "ownerName")
    private String ownerName;

    /**
     * 包装号
     */
    @Schema(description = "包装号")
    @TableField(value = "BOX_NO_")
    @JsonProperty(value = "boxNo")
    private String boxNo;

    /**
     * 逻辑删除
     */
    @Schema(description = "逻辑删除")
    @TableField(value = "IS_DELE_")
    @JsonProperty(value = "isDele")
    private String isDele = "0";

    /**
     * 单位
     */
    @Schema(description = "单位")
    @TableField(value = "MEASURE_")
    @JsonProperty(value = "measure")
    private String measure;

    /**
     * 入库时间
     */
    @Schema(description = "入库时间")
    @TableField(value = "IN_TIME_")
    @JsonProperty(value = "inTime")
    private LocalDateTime inTime;

    /**
     * 子库存
     */
    @Schema(description = "子库存")
    @TableField(value = "SUB_INVENTORY_")
    @JsonProperty(value = "subInventory")
    private String subInventory;

    /**
     * 扩展字段1
     */
    @Schema(description = "扩展字段1")
    @TableField(value = "PROP1_")
    private String prop1;

    /**
     * 扩展字段2
     */
    @Schema(description = "扩展字段2")
    @TableField(value = "PROP2_")
    private String prop2;

    /**
     * 扩展字段3
     */
    @Schema(description = "扩展字段3")
    @TableField(value = "PROP3_")
    private String prop3;

    /**
     * 扩展字段4
     */
    @Schema(description = "扩展字段4")
    @TableField(value = "PROP4_")
    private String prop4;

    /**
     * 扩展字段5
     */
    @Schema(description = "扩展字段5")
    @TableField(value = "PROP5_")
    private String prop5;

    /**
     * 扩展字段6
     */
    @Schema(description = "扩展字段6")
    @TableField(value = "PROP6_")
    private String prop6;

    /**
     * 供应商ID
     */
    @Schema(description = "供应商ID")
    @TableField(value = "SUPPLIER_ID_")
    @JsonProperty(value = "supplierId")
    private String supplierId;

    /**
     * 供应商编码
     */
    @Schema(description = "供应商编码")
    @TableField(value = "SUPPLIER_CODE_")
    @JsonProperty(value = "supplierCode")
    private String supplierCode;

    /**
     * 供应商名称
     */
    @Schema(description = "供应商名称")
    @TableField(value = "SUPPLIER_NAME_")
    @JsonProperty(value = "supplierName")
    private String supplierName;

    /**
     * 质检结果
     */
    @Schema(description = "质检结果")
    @TableField(value = "QUALITY_RESULT_")
    @JsonProperty(value = "qualityResult")
    private String qualityResult;

    /**
     * 原始数量
     */
    @Schema(description = "原始数量")
    @TableField(exist = false)
    private BigDecimal originalQty;

    /**
     * 合并数量文本
     */
    @Schema(description = "合并数量文本")
    @TableField(exist = false)
    private String mergeQtyText;

    /**
     * 库存操作类型
     */
    @TableField(exist = false)
    @Schema(description = "库存操作类型")
    private WmsStockHistoryTypeDict wmsStockHistoryTypeDict;

    /**
     * 巷道
     */
    @TableField(exist = false)
    @Schema(description = "巷道")
    private String roadway;

    /**
     * wms任务编码
     */
    @TableField(exist = false)
    @Schema(description = "wms任务编码")
    private String wmsTaskCode;

    /**
     * 库位名称
     */

    @TableField(exist = false)
    @Schema(description = "库位名称")
    private String locationName;

    /**
     * 业务属性（包含类型单号、业务类型）
     */

    @TableField(exist = false)
    @Schema(description = "业务属性（包含类型单号、业务类型）")
    private BizAttr bizAttr;

    /**
     * 盘点库存列表
     */
    @TableField(exist = false)
    @Schema(description = "盘点库存列表")
    private List<WmsStock> inventoryStockList;

    /**
     * 容器类型
     */

    @TableField(exist = false)
    @Schema(description = "容器类型")
    private String containerType;

    /**
     * 区域名称
     */

    @TableField(exist = false)
    @Schema(description = "区域名称")
    private String regionName;

    /**
     * po单编码
     */
    @TableField(exist = false)
    private String poNo;

    /**
     * 计划单编码
     */

    @TableField(exist = false)
    private String planNo;

    /**
     * 获取实际使用库存
     *
     * @return 实际使用库存
     */
    public Long getUsageQty() {
        // All four counters are unboxed, so calling this on a partial() object before its counters
        // are set throws NullPointerException. Example: total 100, out-lock 20, frozen 5,
        // stocktake 10 gives 65. There is no floor at zero, so locks larger than the total give a
        // negative result.
        return this.totalQty - this.outLockQty - this.frozenQty - this.stocktakeQty;
    }

    /**
     * 获取占用库存
     *
     * @return 占用库存
     */
    public Long getOccupyQty() {
        // Sums the same three counters that getUsageQty subtracts, so usage plus occupy always
        // equals totalQty: 20 + 5 + 10 = 35, and 35 + 65 = 100. Like getUsageQty, it throws
        // NullPointerException if any of these counters is null.
        return this.outLockQty + this.frozenQty + this.stocktakeQty;
    }

    /**
     * 部分更新行（仅写入设置过的字段）：数量与删除标记不带初值，按 id 更新时不覆盖未设置的列
     *
     * @return 数量字段为 null 的库存对象
     */
    public static WmsStock partial() {
        WmsStock stock = new WmsStock();
        // The chained assignment clears the 0L initializers on all five counters. Under
        // MyBatis-Plus's default not-null field strategy, null fields are left out of the UPDATE
        // SET clause. Setting only totalQty and then updating by id therefore writes just that one
        // column.
        stock.initQty = stock.totalQty = stock.outLockQty = stock.frozenQty = stock.stocktakeQty = null;
        // isDele is initialized to "0", so it must also be cleared. Otherwise every partial update
        // would reset the logical-delete flag.
        stock.isDele = null;
        return stock;
    }

    /**
     * 获取主键
     *
     * @return 主键值
     */
    @Override
    public Serializable pkVal() {
        // Supplies id as the primary-key value that MyBatis-Plus model operations use to address
        // this row.
        return this.id;
    }

    /**
     * 获取唯一键
     *
     * @param stockGranularity 逗号分隔的库存粒度编码
     * @return 以分号拼接的唯一键
     */
    public String getUniqueKey(String stockGranularity) {
        // The string is split on commas without trimming, so a code with surrounding spaces will
        // not match. Repeated codes collapse in the set. A null argument throws
        // NullPointerException. An empty string yields a key of only the three leading ids.
        Set<String> granularitySet = Arrays.stream(stockGranularity.split(",")).collect(Collectors.toSet());
        // The order of key segments is fixed by the order of the checks below, not by the order of
        // codes in the input. Two keys are only comparable when they were built from the same
        // granularity string.
        StringJoiner sj = new StringJoiner(";");
        // These three inherited ids always lead the key, whatever the granularity says. A null id
        // is appended as the text "null" rather than being skipped.
        sj.add(getWhcenterId()).add(this.getProjectId()).add(this.getOwnerId());
        // Location and goods ids are appended whenever their codes are configured, even if the
        // value is null, in which case the segment is "null".
        if (granularitySet.contains(ProjectStockGranularityDict.LOCATION_ID.getCode())) {
            sj.add(locationId);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.GOODS_ID.getCode())) {
            sj.add(goodsId);
        }
        // Unlike the other dimensions, sub-inventory is skipped when blank. A row with a blank
        // value and a row with the dimension not configured therefore yield the same key.
        if (StrUtil.isNotBlank(subInventory) && granularitySet.contains(ProjectStockGranularityDict.SUB_INVENTORY.getCode())) {
            sj.add(subInventory);
        }
        // The container number follows the same blank-skip rule. For example, W1, P1, O1 with
        // location L1 configured and a blank lpnNo gives "W1;P1;O1;L1", with no empty trailing
        // segment.
        if (StrUtil.isNotBlank(lpnNo) && granularitySet.contains(ProjectStockGranularityDict.LPN_NO.getCode())) {
            sj.add(lpnNo);
        }
        // Both batch numbers, goods state and box number are appended without a blank check. An
        // empty value produces an empty segment such as "W1;P1;O1;;", and a null value produces
        // "null".
        if (granularitySet.contains(ProjectStockGranularityDict.OWNER_BATCH_NO.getCode())) {
            sj.add(ownerBatchNo);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.SYSTEM_BATCH_NO.getCode())) {
            sj.add(systemBatchNo);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.GOODS_STATE.getCode())) {
            sj.add(goodsState);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.BOX_NO.getCode())) {
            sj.add(boxNo);
        }
        // StringJoiner puts separators only between segments, so the key never has a leading or
        // trailing ";" unless the first or last segment is itself empty.
        return sj.toString();
    }

    /**
     * Carries a business document number and type alongside a stock row. Because the bizAttr field
     * is exist = false, neither value is persisted. The chained setters allow one-expression
     * construction, such as new BizAttr().setBizNo(no).setBizType(type).
     */
    @Data
    @Accessors(chain = true)
    public static class BizAttr {
        /**
         * 业务单号
         */
        @Schema(description = "业务单号")
        private String bizNo;

        /**
         * 业务类型
         */
        @Schema(description = "业务类型")
        private BusinessTypeEnum bizType;
    }
}
