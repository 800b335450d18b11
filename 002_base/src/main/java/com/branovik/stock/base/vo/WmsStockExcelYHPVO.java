/*
 * Carries one stock row between a spreadsheet, a JSON body and a MyBatis-Plus mapped table. The
 * first eleven fields carry Excel column annotations, the next nine carry table-column and
 * JSON-name mappings, and the last two are marked as having no column. The four stored stock
 * quantities feed getValidQty, which works out the available amount on every call. equals,
 * hashCode and toString read all 22 instance fields through their getters, so they see that
 * derived amount rather than the stored validQty. Instances are plain mutable holders: no setter
 * checks ranges, signs or required values.
 */
package com.branovik.stock.base.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * 库存信息表 Excel VO类
 */
public class WmsStockExcelYHPVO implements Serializable
{

    /**
     * Pinned so Java serialization uses this fixed stream id instead of one computed from the
     * class shape. Adding or removing a field therefore leaves the id unchanged.
     */
    private static final long serialVersionUID = 1L;


    @Excel(name = "仓库名称", width = 20)
    private String whcenterName;

    /** 货物编号 */
    @Excel(name = "货物编号", width = 20)
    private String goodsCode;

    /** 货物名称 */
    @Excel(name = "货物名称", width = 25)
    private String goodsName;

    /** 单位 */
    @Excel(name = "单位", width = 20)
    private String measure;

    /** 库位编号 */
    @Excel(name = "库位编号", width = 20)
    private String locationCode;

    /** 容器编码 */
    @Excel(name = "容器编码", width = 20)
    private String lpnNo;
    /** 总库存 */

    @Excel(name="总库存", width = 20)
    private Long totalQty = 0L;
    /** 出库锁定 */
    @Excel(name = "出库锁定", width = 20)
    private Long outLockQty = 0L;
    /** 冻结 */
    @Excel(name = "冻结", width = 20)
    private Long frozenQty = 0L;
    /** 盘点锁定 */
    @Excel(name = "盘点锁定", width = 20 )
    private Long stocktakeQty = 0L;
    /** 库存数量 */
    @Excel(name = "库存数量", width = 20)
    private Long validQty = 0L;


    /**
     * ASSIGN_ID lets MyBatis-Plus fill this key itself on insert when it is still null. A caller
     * that sets its own id keeps that value. The JSON name matches the field name.
     */
    @Schema(description = "主键")
    @TableId(value = "ID_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;
    @Schema(description = "入库单id")
    @TableField(value = "IN_ORDER_ID_")
    @JsonProperty("inOrderId")
    private String inOrderId;
    @Schema(description = "入库明细id")
    @TableField(value = "IN_ORDER_DETAIL_ID_")
    @JsonProperty("inOrderDetailId")
    private String inOrderDetailId;

    @Schema(description = "货物id")
    @TableField(value = "GOODS_ID_")
    @JsonProperty("goodsId")
    private String goodsId;
    @Schema(description = "所在区域id")
    @TableField(value = "REGION_ID_")
    @JsonProperty("regionId")
    private String regionId;
    @Schema(description = "所在库位id")
    @TableField(value = "LOCATION_ID_")
    @JsonProperty("locationId")
    private String locationId;

    /**
     * Starts at 0L like the four stock quantities, but getValidQty does not use it. Changing it
     * never moves the available amount.
     */
    @Schema(description = "初始上架库存")
    @TableField(value = "INIT_QTY_")
    @JsonProperty("initQty")
    private Long initQty = 0L;

    /**
     * A plain text column with no Excel header, so it only travels through the table mapping and
     * JSON.
     */
    @Schema(description = "包装号")
    @TableField(value = "BOX_NO_")
    @JsonProperty("boxNo")
    private String boxNo;

    @Schema(description = "逻辑删除")
    @TableField(value = "IS_DELE_")
    @TableLogic
    @JsonProperty("isDele")
    private String isDele;

    /**
     * exist = false keeps this field out of MyBatis-Plus generated SQL, so it is only filled by
     * code that sets it. It is a BigDecimal, unlike the Long quantities, so it can hold a
     * fractional amount.
     */
    @TableField(exist = false)
    @Schema(description = "原始数量")
    private BigDecimal originalQty;

    /**
     * Also excluded from generated SQL; nothing in this class fills or reads it apart from the
     * accessors, equals, hashCode and toString.
     */
    @TableField(exist = false)
    @Schema(description = "合并数量文本")
    private String mergeQtyText;

    /** 库存数量 = 总库存 - 出库锁定 - 冻结 - 盘点锁定（忽略 validQty 字段） */
    public Long getValidQty() {
        // Derived on every call and never read from the validQty field. Example: total 100,
        // out-lock 20, frozen 5, stocktake 10 gives 65. If the locks add up to more than the
        // total, the result is negative. A quantity set to null counts as 0.
        return Objects.requireNonNullElse(totalQty, 0L) - Objects.requireNonNullElse(outLockQty, 0L)
                - Objects.requireNonNullElse(frozenQty, 0L) - Objects.requireNonNullElse(stocktakeQty, 0L);
    }

    /**
     * The getters return the stored fields as they are, with no defaults applied. Only getValidQty
     * substitutes 0 for null.
     */
    public String getWhcenterName() {
        return this.whcenterName;
    }

    public String getGoodsCode() {
        return this.goodsCode;
    }

    public String getGoodsName() {
        return this.goodsName;
    }

    public String getMeasure() {
        return this.measure;
    }

    public String getLocationCode() {
        return this.locationCode;
    }

    public String getLpnNo() {
        return this.lpnNo;
    }

    /**
     * Can return null once setTotalQty(null) has been called, even though the field starts at 0L.
     * getValidQty treats that null as 0, but equals sees it as different from 0L.
     */
    public Long getTotalQty() {
        return this.totalQty;
    }

    public Long getOutLockQty() {
        return this.outLockQty;
    }

    public Long getFrozenQty() {
        return this.frozenQty;
    }

    public Long getStocktakeQty() {
        return this.stocktakeQty;
    }

    public String getId() {
        return this.id;
    }

    public String getInOrderId() {
        return this.inOrderId;
    }

    public String getInOrderDetailId() {
        return this.inOrderDetailId;
    }

    public String getGoodsId() {
        return this.goodsId;
    }

    public String getRegionId() {
        return this.regionId;
    }

    public String getLocationId() {
        return this.locationId;
    }

    /**
     * Kept separate from the stock quantities; see the field note on initQty.
     */
    public Long getInitQty() {
        return this.initQty;
    }

    public String getBoxNo() {
        return this.boxNo;
    }

    /**
     * Returns the soft-delete flag exactly as stored, with no interpretation here.
     */
    public String getIsDele() {
        return this.isDele;
    }

    public BigDecimal getOriginalQty() {
        return this.originalQty;
    }

    public String getMergeQtyText() {
        return this.mergeQtyText;
    }

    public void setWhcenterName(final String whcenterName) {
        this.whcenterName = whcenterName;
    }

    public void setGoodsCode(final String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setGoodsName(final String goodsName) {
        this.goodsName = goodsName;
    }

    public void setMeasure(final String measure) {
        this.measure = measure;
    }

    public void setLocationCode(final String locationCode) {
        this.locationCode = locationCode;
    }

    public void setLpnNo(final String lpnNo) {
        this.lpnNo = lpnNo;
    }

    /**
     * Each of the four quantity setters changes the result of getValidQty at once, because nothing
     * is cached. For example, raising total from 100 to 120 with locks of 35 moves the result from
     * 65 to 85.
     */
    public void setTotalQty(final Long totalQty) {
        this.totalQty = totalQty;
    }

    public void setOutLockQty(final Long outLockQty) {
        this.outLockQty = outLockQty;
    }

    public void setFrozenQty(final Long frozenQty) {
        this.frozenQty = frozenQty;
    }

    public void setStocktakeQty(final Long stocktakeQty) {
        this.stocktakeQty = stocktakeQty;
    }

    /**
     * Writes the field only. getValidQty, equals, hashCode and toString all go through the derived
     * getter, so a value set here is never seen by them.
     */
    public void setValidQty(final Long validQty) {
        this.validQty = validQty;
    }

    /**
     * The annotation repeats the name used on the field, so Jackson binds the same JSON key when
     * reading and writing.
     */
    @JsonProperty("id")
    public void setId(final String id) {
        this.id = id;
    }

    @JsonProperty("inOrderId")
    public void setInOrderId(final String inOrderId) {
        this.inOrderId = inOrderId;
    }

    @JsonProperty("inOrderDetailId")
    public void setInOrderDetailId(final String inOrderDetailId) {
        this.inOrderDetailId = inOrderDetailId;
    }

    @JsonProperty("goodsId")
    public void setGoodsId(final String goodsId) {
        this.goodsId = goodsId;
    }

    @JsonProperty("regionId")
    public void setRegionId(final String regionId) {
        this.regionId = regionId;
    }

    @JsonProperty("locationId")
    public void setLocationId(final String locationId) {
        this.locationId = locationId;
    }

    @JsonProperty("initQty")
    public void setInitQty(final Long initQty) {
        this.initQty = initQty;
    }

    @JsonProperty("boxNo")
    public void setBoxNo(final String boxNo) {
        this.boxNo = boxNo;
    }

    @JsonProperty("isDele")
    public void setIsDele(final String isDele) {
        this.isDele = isDele;
    }

    public void setOriginalQty(final BigDecimal originalQty) {
        this.originalQty = originalQty;
    }

    public void setMergeQtyText(final String mergeQtyText) {
        this.mergeQtyText = mergeQtyText;
    }

    /**
     * Compares every instance field through its getter, starting with the quantities. A null field
     * matches only another null field. Equality is by full content, not by id alone.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WmsStockExcelYHPVO)) return false;
        final WmsStockExcelYHPVO other = (WmsStockExcelYHPVO) o;
        // Lets a subclass that overrides canEqual refuse equality with a plain instance, keeping
        // equals symmetric across the two types.
        if (!other.canEqual(this)) return false;
        final Object this$totalQty = this.getTotalQty();
        final Object other$totalQty = other.getTotalQty();
        // Example: one row with totalQty 0L and another with totalQty null are unequal here, even
        // though getValidQty gives both the same result.
        if (this$totalQty == null ? other$totalQty != null : !this$totalQty.equals(other$totalQty)) return false;
        final Object this$outLockQty = this.getOutLockQty();
        final Object other$outLockQty = other.getOutLockQty();
        if (this$outLockQty == null ? other$outLockQty != null : !this$outLockQty.equals(other$outLockQty))
            return false;
        final Object this$frozenQty = this.getFrozenQty();
        final Object other$frozenQty = other.getFrozenQty();
        if (this$frozenQty == null ? other$frozenQty != null : !this$frozenQty.equals(other$frozenQty)) return false;
        final Object this$stocktakeQty = this.getStocktakeQty();
        final Object other$stocktakeQty = other.getStocktakeQty();
        if (this$stocktakeQty == null ? other$stocktakeQty != null : !this$stocktakeQty.equals(other$stocktakeQty))
            return false;
        // Goes through the derived getter. Two rows with different stored validQty but the same
        // inputs still compare equal here.
        final Object this$validQty = this.getValidQty();
        final Object other$validQty = other.getValidQty();
        if (this$validQty == null ? other$validQty != null : !this$validQty.equals(other$validQty)) return false;
        final Object this$initQty = this.getInitQty();
        final Object other$initQty = other.getInitQty();
        if (this$initQty == null ? other$initQty != null : !this$initQty.equals(other$initQty)) return false;
        final Object this$whcenterName = this.getWhcenterName();
        final Object other$whcenterName = other.getWhcenterName();
        if (this$whcenterName == null ? other$whcenterName != null : !this$whcenterName.equals(other$whcenterName))
            return false;
        final Object this$goodsCode = this.getGoodsCode();
        final Object other$goodsCode = other.getGoodsCode();
        if (this$goodsCode == null ? other$goodsCode != null : !this$goodsCode.equals(other$goodsCode)) return false;
        final Object this$goodsName = this.getGoodsName();
        final Object other$goodsName = other.getGoodsName();
        if (this$goodsName == null ? other$goodsName != null : !this$goodsName.equals(other$goodsName)) return false;
        final Object this$measure = this.getMeasure();
        final Object other$measure = other.getMeasure();
        if (this$measure == null ? other$measure != null : !this$measure.equals(other$measure)) return false;
        final Object this$locationCode = this.getLocationCode();
        final Object other$locationCode = other.getLocationCode();
        if (this$locationCode == null ? other$locationCode != null : !this$locationCode.equals(other$locationCode))
            return false;
        final Object this$lpnNo = this.getLpnNo();
        final Object other$lpnNo = other.getLpnNo();
        if (this$lpnNo == null ? other$lpnNo != null : !this$lpnNo.equals(other$lpnNo)) return false;
        final Object this$id = this.getId();
        final Object other$id = other.getId();
        // Two rows with the same id but any other differing field are still unequal.
        if (this$id == null ? other$id != null : !this$id.equals(other$id)) return false;
        final Object this$inOrderId = this.getInOrderId();
        final Object other$inOrderId = other.getInOrderId();
        if (this$inOrderId == null ? other$inOrderId != null : !this$inOrderId.equals(other$inOrderId)) return false;
        final Object this$inOrderDetailId = this.getInOrderDetailId();
        final Object other$inOrderDetailId = other.getInOrderDetailId();
        if (this$inOrderDetailId == null ? other$inOrderDetailId != null : !this$inOrderDetailId.equals(other$inOrderDetailId))
            return false;
        final Object this$goodsId = this.getGoodsId();
        final Object other$goodsId = other.getGoodsId();
        if (this$goodsId == null ? other$goodsId != null : !this$goodsId.equals(other$goodsId)) return false;
        final Object this$regionId = this.getRegionId();
        final Object other$regionId = other.getRegionId();
        if (this$regionId == null ? other$regionId != null : !this$regionId.equals(other$regionId)) return false;
        final Object this$locationId = this.getLocationId();
        final Object other$locationId = other.getLocationId();
        if (this$locationId == null ? other$locationId != null : !this$locationId.equals(other$locationId))
            return false;
        final Object this$boxNo = this.getBoxNo();
        final Object other$boxNo = other.getBoxNo();
        if (this$boxNo == null ? other$boxNo != null : !this$boxNo.equals(other$boxNo)) return false;
        final Object this$isDele = this.getIsDele();
        final Object other$isDele = other.getIsDele();
        if (this$isDele == null ? other$isDele != null : !this$isDele.equals(other$isDele)) return false;
        final Object this$originalQty = this.getOriginalQty();
        final Object other$originalQty = other.getOriginalQty();
        // BigDecimal.equals also compares scale, so 1.0 and 1.00 make two rows unequal.
        if (this$originalQty == null ? other$originalQty != null : !this$originalQty.equals(other$originalQty))
            return false;
        final Object this$mergeQtyText = this.getMergeQtyText();
        final Object other$mergeQtyText = other.getMergeQtyText();
        if (this$mergeQtyText == null ? other$mergeQtyText != null : !this$mergeQtyText.equals(other$mergeQtyText))
            return false;
        return true;
    }

    /**
     * Returns true for this class and any subclass. A subclass with extra state would override it
     * to return true only for its own type.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WmsStockExcelYHPVO;
    }

    /**
     * Folds the same 22 getters as equals, so equal rows always hash alike. Each step multiplies
     * the running result by 59 and adds the field's hash, or 43 for null. int overflow simply
     * wraps.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $totalQty = this.getTotalQty();
        // Example for a fresh instance: totalQty is 0L with hash 0, so the result goes from 1 to
        // 59. outLockQty, also 0L, then gives 59 * 59 = 3481.
        result = result * PRIME + ($totalQty == null ? 43 : $totalQty.hashCode());
        final Object $outLockQty = this.getOutLockQty();
        result = result * PRIME + ($outLockQty == null ? 43 : $outLockQty.hashCode());
        final Object $frozenQty = this.getFrozenQty();
        result = result * PRIME + ($frozenQty == null ? 43 : $frozenQty.hashCode());
        final Object $stocktakeQty = this.getStocktakeQty();
        result = result * PRIME + ($stocktakeQty == null ? 43 : $stocktakeQty.hashCode());
        // Uses the same derived value as equals.
        final Object $validQty = this.getValidQty();
        result = result * PRIME + ($validQty == null ? 43 : $validQty.hashCode());
        final Object $initQty = this.getInitQty();
        result = result * PRIME + ($initQty == null ? 43 : $initQty.hashCode());
        final Object $whcenterName = this.getWhcenterName();
        result = result * PRIME + ($whcenterName == null ? 43 : $whcenterName.hashCode());
        final Object $goodsCode = this.getGoodsCode();
        result = result * PRIME + ($goodsCode == null ? 43 : $goodsCode.hashCode());
        final Object $goodsName = this.getGoodsName();
        result = result * PRIME + ($goodsName == null ? 43 : $goodsName.hashCode());
        final Object $measure = this.getMeasure();
        result = result * PRIME + ($measure == null ? 43 : $measure.hashCode());
        final Object $locationCode = this.getLocationCode();
        result = result * PRIME + ($locationCode == null ? 43 : $locationCode.hashCode());
        final Object $lpnNo = this.getLpnNo();
        result = result * PRIME + ($lpnNo == null ? 43 : $lpnNo.hashCode());
        final Object $id = this.getId();
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $inOrderId = this.getInOrderId();
        result = result * PRIME + ($inOrderId == null ? 43 : $inOrderId.hashCode());
        final Object $inOrderDetailId = this.getInOrderDetailId();
        result = result * PRIME + ($inOrderDetailId == null ? 43 : $inOrderDetailId.hashCode());
        final Object $goodsId = this.getGoodsId();
        result = result * PRIME + ($goodsId == null ? 43 : $goodsId.hashCode());
        final Object $regionId = this.getRegionId();
        result = result * PRIME + ($regionId == null ? 43 : $regionId.hashCode());
        final Object $locationId = this.getLocationId();
        result = result * PRIME + ($locationId == null ? 43 : $locationId.hashCode());
        final Object $boxNo = this.getBoxNo();
        result = result * PRIME + ($boxNo == null ? 43 : $boxNo.hashCode());
        final Object $isDele = this.getIsDele();
        result = result * PRIME + ($isDele == null ? 43 : $isDele.hashCode());
        final Object $originalQty = this.getOriginalQty();
        // BigDecimal.hashCode depends on scale in the same way its equals does, which keeps this
        // step consistent with the comparison above.
        result = result * PRIME + ($originalQty == null ? 43 : $originalQty.hashCode());
        final Object $mergeQtyText = this.getMergeQtyText();
        result = result * PRIME + ($mergeQtyText == null ? 43 : $mergeQtyText.hashCode());
        // Rows used as keys in a hash-based collection must not be changed afterwards. Any setter
        // call, including one on a quantity that feeds getValidQty, changes this result.
        return result;
    }

    /**
     * Also calls the derived getter, so a null quantity is printed as null but counts as 0 in
     * validQty.
     */
    public String toString() {
        // Prints all 22 fields in declaration order as name=value pairs, with null shown as
        // "null". The id and the soft-delete flag appear as well.
        return "WmsStockExcelYHPVO(whcenterName=" + this.getWhcenterName() + ", goodsCode=" + this.getGoodsCode() + ", goodsName=" + this.getGoodsName() + ", measure=" + this.getMeasure() + ", locationCode=" + this.getLocationCode() + ", lpnNo=" + this.getLpnNo() + ", totalQty=" + this.getTotalQty() + ", outLockQty=" + this.getOutLockQty() + ", frozenQty=" + this.getFrozenQty() + ", stocktakeQty=" + this.getStocktakeQty() + ", validQty=" + this.getValidQty() + ", id=" + this.getId() + ", inOrderId=" + this.getInOrderId() + ", inOrderDetailId=" + this.getInOrderDetailId() + ", goodsId=" + this.getGoodsId() + ", regionId=" + this.getRegionId() + ", locationId=" + this.getLocationId() + ", initQty=" + this.getInitQty() + ", boxNo=" + this.getBoxNo() + ", isDele=" + this.getIsDele() + ", originalQty=" + this.getOriginalQty() + ", mergeQtyText=" + this.getMergeQtyText() + ")";
    }
}
