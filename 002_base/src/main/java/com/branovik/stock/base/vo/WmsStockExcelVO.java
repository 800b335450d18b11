/*
 * Holds one row of a stock import spreadsheet together with the database columns of the matching
 * stock record. Fields with @Excel map to sheet columns by header name, and the goods state column
 * turns 良品 and 不良品 into the codes 00 and 99. The other fields carry MyBatis-Plus column mappings
 * and JSON names. Lombok @Data generates the accessors, equals, hashCode and toString, except for
 * the available quantity, which is computed on read.
 */
package com.branovik.stock.base.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.annotation.I18nModelProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * <p>
 * 库存导入excel实体类
 * </p>
 *
 */
@Data
@I18nModelProperty(value = "WmsStockExcelVO", title = "库存导入表")
public class WmsStockExcelVO implements Serializable {

    /**
     * Fixed version for Java serialization, so saved instances stay readable while the fields
     * remain compatible.
     */
    private static final long serialVersionUID = 1L;

    // ============ Excel 字段 ============

    /** 仓库名称 */
    @Excel(name = "仓库名称", width = 20.0)
    private String whcenterName;

    /** 货主名称 */
    @Excel(name = "货主名称", width = 25.0)
    private String ownerName;

    /** 项目名称 */
    @Excel(name = "项目名称", width = 20.0)
    private String projectName;

    /** 货物编号 */
    @Excel(name = "货物编号", width = 20.0)
    private String goodsCode;

    /** 货物名称 */
    @Excel(name = "货物名称", width = 25.0)
    private String goodsName;

    /** 货物状态（00=良品，99=不良品） */
    @Excel(name = "货物状态", replace = {"良品_00", "不良品_99"}, width = 20.0)
    private String goodsState;

    /** 批次号 */
    @Excel(name = "批次号", width = 20.0)
    private String ownerBatchNo;

    /** 箱号 */
    @Excel(name = "箱号", width = 20.0)
    private String boxNo;

    /** 库位区域 */
    @Excel(name = "库位区域", width = 20.0)
    private String regionName;

    /** 库位编号 */
    @Excel(name = "库位编号", width = 20.0)
    private String locationCode;

    /** 总库存数量 */
    @Excel(name = "总库存数量", width = 20.0)
    private Long totalQty = 0L;

    /** 出库锁定数量 */
    @Excel(name = "出库锁定数量", width = 20.0)
    private Long outLockQty = 0L;

    /** 冻结数量 */
    @Excel(name = "冻结数量", width = 20.0)
    private Long frozenQty = 0L;

    /** 盘点锁定数量 */
    @Excel(name = "盘点锁定数量", width = 20.0)
    private Long stocktakeQty = 0L;

    /** 库存数量 */
    @Excel(name = "库存数量", width = 20.0)
    private Long validQty = 0L;

    /** Container No. */
    @Excel(name = "Container No.", width = 20.0)
    private String prop1;

    /** Case No. */
    @Excel(name = "Case No.", width = 20.0)
    private String prop2;

    // ============ 数据库字段 ============

    @Schema(description = "主键")
    @TableId(value = "ID_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    @Schema(description = "入库单id")
    @TableField("IN_ORDER_ID_")
    @JsonProperty("inOrderId")
    private String inOrderId;

    @Schema(description = "入库明细id")
    @TableField("IN_ORDER_DETAIL_ID_")
    @JsonProperty("inOrderDetailId")
    private String inOrderDetailId;

    @Schema(description = "货物id")
    @TableField("GOODS_ID_")
    @JsonProperty("goodsId")
    private String goodsId;

    @Schema(description = "所在区域id")
    @TableField("REGION_ID_")
    @JsonProperty("regionId")
    private String regionId;

    @Schema(description = "所在库位id")
    @TableField("LOCATION_ID_")
    @JsonProperty("locationId")
    private String locationId;

    /**
     * Container number is the one database-backed field that is also an import column, so it maps
     * to both a table column and a sheet header.
     */
    @Schema(description = "容器编号")
    @TableField("LPN_NO_")
    @JsonProperty("lpnNo")
    @Excel(name = "容器编号", width = 20.0)
    private String lpnNo;

    /**
     * Defaults to 0 rather than null, so a record built without a value starts with zero initial
     * stock.
     */
    @Schema(description = "初始上架库存")
    @TableField("INIT_QTY_")
    @JsonProperty("initQty")
    private Long initQty = 0L;

    @Schema(description = "逻辑删除")
    @TableField("IS_DELE_")
    @TableLogic
    @JsonProperty("isDele")
    private String isDele;

    @Schema(description = "单位")
    @TableField("MEASURE_")
    @JsonProperty("measure")
    private String measure;

    // ============ 非数据库字段 ============

    @TableField(exist = false)
    @Schema(description = "原始数量")
    private BigDecimal originalQty;

    /**
     * With exist = false, MyBatis-Plus neither reads nor writes this field in the table.
     */
    @TableField(exist = false)
    @Schema(description = "合并数量文本")
    private String mergeQtyText;

    /**
     * Because this getter is written by hand, Lombok does not generate one. The generated setter
     * still stores validQty, but reads always ignore that stored value and recompute it from the
     * other four quantities.
     */
    public Long getValidQty(){
        // A quantity set to null counts as 0. For example, total 100, out-lock 20, frozen 5 and
        // stocktake 10 gives 65. The result goes below zero when the locks exceed the total.
        return Objects.requireNonNullElse(this.totalQty, 0L) - Objects.requireNonNullElse(this.outLockQty, 0L)
                - Objects.requireNonNullElse(this.frozenQty, 0L) - Objects.requireNonNullElse(this.stocktakeQty, 0L);
    }
}
