/*
 * Holds one row of a stock summary. The fields with @Excel annotations, which are the descriptive
 * fields and the five counts, become spreadsheet columns through EasyPOI. The remaining fields map
 * stock-record columns through MyBatis-Plus and name JSON properties through Jackson. Lombok @Data
 * supplies the accessors, except that the hand-written getValidQty works out the available
 * quantity from the other four counts instead of returning the stored field. The two fields at the
 * end are declared as having no table column.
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

@I18nModelProperty(value = "WmsStockExcelSummaryVO", title = "库存汇总", newV = "true")
@Data
public class WmsStockExcelSummaryVO implements Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * These five text columns are written as they are, with no replace mapping. The width values
     * set each column's size in EasyPOI width units.
     */
    @Excel(name = "仓库名称", width = 20)
    private String whcenterName;

    @Excel(name = "货主名称", width = 25)
    private String ownerName;

    @Excel(name = "项目名称", width = 20)
    private String projectName;

    @Excel(name = "货物编号", width = 20)
    private String goodsCode;

    @Excel(name = "货物名称", width = 25)
    private String goodsName;

    /**
     * The count fields start at 0L, so a newly built row gives zero available quantity. A setter
     * can still store null, and getValidQty counts that as 0.
     */
    @Excel(name = "总库存数量", width = 20)
    private Long totalQty = 0L;

    @Excel(name = "出库锁定数量", width = 20)
    private Long outLockQty = 0L;

    @Excel(name = "冻结数量", width = 20)
    private Long frozenQty = 0L;

    @Excel(name = "盘点锁定数量", width = 20)
    private Long stocktakeQty = 0L;

    @Excel(name = "库存数量", width = 20)
    private Long validQty = 0L;

    /**
     * Each replace entry pairs the text shown in the sheet with the stored value. Here both halves
     * are the same unit word, so each listed unit appears unchanged.
     */
    @Excel(name = "单位", width = 20, replace = {
            "件_件",
            "包_包",
            "套_套",
            "托_托",
            "克_克",
            "吨_吨",
            "个_个",
            "千克_千克",
            "箱_箱"
    })
    private String measure;

    /**
     * 主键
     */
    @Schema(description = "主键")
    @TableId(value = "ID_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * 入库单id
     */
    @TableField("IN_ORDER_ID_")
    @Schema(description = "入库单id")
    @JsonProperty("inOrderId")
    private String inOrderId;

    /**
     * 入库明细id
     */
    @TableField("IN_ORDER_DETAIL_ID_")
    @Schema(description = "入库明细id")
    @JsonProperty("inOrderDetailId")
    private String inOrderDetailId;

    /**
     * 货物id
     */
    @TableField("GOODS_ID_")
    @Schema(description = "货物id")
    @JsonProperty("goodsId")
    private String goodsId;

    /**
     * 所在区域id
     */
    @TableField("REGION_ID_")
    @Schema(description = "所在区域id")
    @JsonProperty("regionId")
    private String regionId;

    /**
     * 所在库位id
     */
    @TableField("LOCATION_ID_")
    @Schema(description = "所在库位id")
    @JsonProperty("locationId")
    private String locationId;

    /**
     * 容器编号
     */
    @TableField("LPN_NO_")
    @Schema(description = "容器编号")
    @JsonProperty("lpnNo")
    private String lpnNo;

    /**
     * 初始上架库存
     */
    @TableField("INIT_QTY_")
    @Schema(description = "初始上架库存")
    @JsonProperty("initQty")
    private Long initQty = 0L;

    /**
     * 包装号
     */

    @TableField("BOX_NO_")
    @Schema(description = "包装号")
    @JsonProperty("boxNo")
    private String boxNo;


    /**
     * 逻辑删除
     */
    @TableField("IS_DELE_")
    @TableLogic
    @Schema(description = "逻辑删除")
    @JsonProperty("isDele")
    private String isDele;
    /**
     * 库存数量
     *
     * @return 总库存减去出库锁定、冻结和盘点锁定数量
     */
    public Long getValidQty() {
        // Recomputed on every read, so a value passed to setValidQty is never returned.
        // A null count counts as 0. The result is not clamped: 100 total, 20 out-locked, 5 frozen
        // and 10 stocktake-locked give 65, but locks above the total give a negative number.
        return Objects.requireNonNullElse(totalQty, 0L) - Objects.requireNonNullElse(outLockQty, 0L)
                - Objects.requireNonNullElse(frozenQty, 0L) - Objects.requireNonNullElse(stocktakeQty, 0L);
    }

    /**
     * With exist = false, MyBatis-Plus leaves this field out of the table mapping. It is the only
     * quantity held as BigDecimal rather than Long.
     */
    @TableField(exist = false)
    @Schema(description = "原始数量")
    private BigDecimal originalQty;

    @TableField(exist = false)
    @Schema(description = "合并数量文本")
    private String mergeQtyText;
}
