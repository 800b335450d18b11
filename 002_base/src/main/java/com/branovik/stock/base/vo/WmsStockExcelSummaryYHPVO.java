/*
 * Holds one row of a stock summary that is exported to a spreadsheet through the easypoi Excel
 * annotations, and is also mapped to table columns by MyBatis-Plus and to JSON keys by Jackson.
 * Only the fields marked with an Excel annotation become spreadsheet columns, and the rest carry
 * record ids, location data and work values. Available stock is not stored but derived by
 * getValidQty from four other quantities. equals, hashCode and toString all read through the
 * getters, so they see the derived figure instead of the validQty field.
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

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * 库存汇总表
 *基础模版（无包装号）中文
 *
 */
@I18nModelProperty(value = "WmsStockExcelSummaryYHPVO", title = "库存汇总", newV = "true")
public class WmsStockExcelSummaryYHPVO implements Serializable {

	/**
	 * A fixed version id lets instances serialized by one build be read by another, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Each Excel annotation sets the column header text by name and the column width by width, and
	 * only the fields that carry one appear in the export.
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
	 * The four quantities that feed getValidQty start at 0 so the subtraction works on a fresh
	 * instance. One set to null counts as 0 there.
	 */
	@Excel(name = "总库存数量", width = 20)
	private Long totalQty = 0L;

	/**
	 * Counts toward the amount getValidQty subtracts from totalQty.
	 */
	@Excel(name = "出库锁定数量", width = 20)
	private Long outLockQty = 0L;

	@Excel(name = "冻结数量", width = 20)
	private Long frozenQty = 0L;

	@Excel(name = "盘点锁定数量", width = 20)
	private Long stocktakeQty = 0L;

	/**
	 * getValidQty ignores this field and setValidQty only writes it, so whatever is stored here
	 * never reaches the getter, equals, hashCode or toString.
	 */
	@Excel(name = "库存数量", width = 20)
	private Long validQty = 0L;

	/**
	 * Each replace entry joins two values with an underscore, and because both halves are the same
	 * in every entry, a listed unit keeps its text. A unit outside the list is not covered by any
	 * entry.
	 */
	@Excel(name = "单位", replace = {
			"件_件", "包_包", "套_套", "托_托", "克_克", "吨_吨", "个_个", "千克_千克", "箱_箱"
	}, width = 20)
	private String measure;

	/**
	 * 主键
	 */
	@Schema(description = "主键")
	@TableId(value="ID_",type= IdType.ASSIGN_ID)
	@JsonProperty("id")
	private String id;

	/**
	 * 入库单id
	 */
	@Schema(description = "入库单id")
	@TableField(value="IN_ORDER_ID_")
	@JsonProperty("inOrderId")
	private String inOrderId;

	/**
	 * 入库明细id
	 */
	@Schema(description = "入库明细id")
	@TableField(value="IN_ORDER_DETAIL_ID_")
	@JsonProperty("inOrderDetailId")
	private String inOrderDetailId;

	/**
	 * 货物id
	 */
	@Schema(description = "货物id")
	@TableField(value="GOODS_ID_")
	@JsonProperty("goodsId")
	private String goodsId;

	/**
	 * 所在区域id
	 */
	@Schema(description = "所在区域id")
	@TableField(value="REGION_ID_")
	@JsonProperty("regionId")
	private String regionId;

	/**
	 * 所在库位id
	 */
	@Schema(description = "所在库位id")
	@TableField(value="LOCATION_ID_")
	@JsonProperty("locationId")
	private String locationId;

	/**
	 * 容器编号
	 */
	@Schema(description = "容器编号")
	@TableField(value="LPN_NO_")
	@JsonProperty("lpnNo")
	private String lpnNo;

	/**
	 * 初始上架库存
	 */
	@Schema(description = "初始上架库存")
	@TableField(value="INIT_QTY_")
	@JsonProperty("initQty")
	private Long initQty = 0L;

	/**
	 * 包装号
	 */
	@Schema(description = "包装号")
	@TableField(value="BOX_NO_")
	@JsonProperty("boxNo")
	private String boxNo;

	/**
	 * 逻辑删除
	 */
	@Schema(description = "逻辑删除")
	@TableField(value = "IS_DELE_")
	@TableLogic
	@JsonProperty("isDele")
	private String isDele;

	/**
	 * 原始数量
	 */
	@TableField(exist = false)
	@Schema(description = "原始数量")
	private BigDecimal originalQty;

	/**
	 * 合并数量文本
	 */
	@TableField(exist = false)
	@Schema(description = "合并数量文本")
	private String mergeQtyText;

	/**
	 * Available stock is always computed as total minus outbound-locked, frozen and
	 * stocktake-locked quantities, e.g. 100 - 10 - 5 - 3 = 82. The validQty field is not read
	 * here. A null in any of them counts as 0.
	 * The result goes negative when the three locked amounts add up to more than the total.
	 */
	public Long getValidQty(){
		return Objects.requireNonNullElse(totalQty, 0L) - Objects.requireNonNullElse(outLockQty, 0L)
				- Objects.requireNonNullElse(frozenQty, 0L) - Objects.requireNonNullElse(stocktakeQty, 0L);
	}

	public String getWhcenterName() {
		return whcenterName;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public String getGoodsName() {
		return goodsName;
	}

	/**
	 * Returns the raw field, which can be null once a caller sets it so, while getValidQty treats
	 * that same null as 0.
	 */
	public Long getTotalQty() {
		return totalQty;
	}

	/**
	 * Like the other quantity getters, this hands back the stored field with no defaulting.
	 */
	public Long getOutLockQty() {
		return outLockQty;
	}

	public Long getFrozenQty() {
		return frozenQty;
	}

	public Long getStocktakeQty() {
		return stocktakeQty;
	}

	public String getMeasure() {
		return measure;
	}

	public String getId() {
		return id;
	}

	public String getInOrderId() {
		return inOrderId;
	}

	public String getInOrderDetailId() {
		return inOrderDetailId;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public String getRegionId() {
		return regionId;
	}

	public String getLocationId() {
		return locationId;
	}

	public String getLpnNo() {
		return lpnNo;
	}

	/**
	 * initQty starts at 0 but plays no part in getValidQty.
	 */
	public Long getInitQty() {
		return initQty;
	}

	public String getBoxNo() {
		return boxNo;
	}

	public String getIsDele() {
		return isDele;
	}

	/**
	 * originalQty and mergeQtyText are marked exist = false, so they are never read from or
	 * written to the table and only travel in memory or JSON.
	 */
	public BigDecimal getOriginalQty() {
		return originalQty;
	}

	public String getMergeQtyText() {
		return mergeQtyText;
	}

	public void setWhcenterName(String whcenterName) {
		this.whcenterName = whcenterName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public void setGoodsCode(String goodsCode) {
		this.goodsCode = goodsCode;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	/**
	 * Passing null here keeps the object valid, because getValidQty counts a null total as 0, but
	 * equals still tells a null total apart from a 0 total.
	 */
	public void setTotalQty(Long totalQty) {
		this.totalQty = totalQty;
	}

	public void setOutLockQty(Long outLockQty) {
		this.outLockQty = outLockQty;
	}

	public void setFrozenQty(Long frozenQty) {
		this.frozenQty = frozenQty;
	}

	public void setStocktakeQty(Long stocktakeQty) {
		this.stocktakeQty = stocktakeQty;
	}

	/**
	 * A value stored here cannot be read back, since getValidQty always recomputes from the four
	 * source quantities.
	 */
	public void setValidQty(Long validQty) {
		this.validQty = validQty;
	}

	public void setMeasure(String measure) {
		this.measure = measure;
	}

	/**
	 * The JsonProperty names on these setters repeat the ones on the fields, so Jackson binds the
	 * same keys when reading JSON as when writing it.
	 */
	@JsonProperty("id")
	public void setId(String id) {
		this.id = id;
	}

	@JsonProperty("inOrderId")
	public void setInOrderId(String inOrderId) {
		this.inOrderId = inOrderId;
	}

	@JsonProperty("inOrderDetailId")
	public void setInOrderDetailId(String inOrderDetailId) {
		this.inOrderDetailId = inOrderDetailId;
	}

	@JsonProperty("goodsId")
	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	@JsonProperty("regionId")
	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	@JsonProperty("locationId")
	public void setLocationId(String locationId) {
		this.locationId = locationId;
	}

	@JsonProperty("lpnNo")
	public void setLpnNo(String lpnNo) {
		this.lpnNo = lpnNo;
	}

	/**
	 * Setting null replaces the default of 0, and no getter in this class falls back to 0 for
	 * initQty.
	 */
	@JsonProperty("initQty")
	public void setInitQty(Long initQty) {
		this.initQty = initQty;
	}

	@JsonProperty("boxNo")
	public void setBoxNo(String boxNo) {
		this.boxNo = boxNo;
	}

	@JsonProperty("isDele")
	public void setIsDele(String isDele) {
		this.isDele = isDele;
	}

	public void setOriginalQty(BigDecimal originalQty) {
		this.originalQty = originalQty;
	}

	public void setMergeQtyText(String mergeQtyText) {
		this.mergeQtyText = mergeQtyText;
	}

	/**
	 * Compares every field through its getter, null-safely, so two nulls count as equal and a null
	 * never equals a value. The quantities are checked first, then the names, ids and extra
	 * values.
	 */
	public boolean equals(final Object o) {
		if (o == this) return true;
		if (!(o instanceof WmsStockExcelSummaryYHPVO)) return false;
		final WmsStockExcelSummaryYHPVO other = (WmsStockExcelSummaryYHPVO) o;
		// Asking the other object's canEqual lets a subclass that overrides canEqual refuse to
		// equal a plain instance, which keeps equality symmetric in both directions.
		if (!other.canEqual(this)) return false;
		// Example: totalQty null on one side and 0 on the other gives unequal objects here, even
		// though both give the same getValidQty.
		final Object this$totalQty = this.getTotalQty();
		final Object other$totalQty = other.getTotalQty();
		if (this$totalQty == null ? other$totalQty != null : !this$totalQty.equals(other$totalQty)) return false;
		final Object this$outLockQty = this.getOutLockQty();
		final Object other$outLockQty = other.getOutLockQty();
		if (this$outLockQty == null ? other$outLockQty != null : !this$outLockQty.equals(other$outLockQty)) return false;
		final Object this$frozenQty = this.getFrozenQty();
		final Object other$frozenQty = other.getFrozenQty();
		if (this$frozenQty == null ? other$frozenQty != null : !this$frozenQty.equals(other$frozenQty)) return false;
		final Object this$stocktakeQty = this.getStocktakeQty();
		final Object other$stocktakeQty = other.getStocktakeQty();
		if (this$stocktakeQty == null ? other$stocktakeQty != null : !this$stocktakeQty.equals(other$stocktakeQty))
			return false;
		// validQty is compared through its getter, so two objects are equal when their derived
		// stock matches, whatever validQty holds.
		final Object this$validQty = this.getValidQty();
		final Object other$validQty = other.getValidQty();
		if (this$validQty == null ? other$validQty != null : !this$validQty.equals(other$validQty)) return false;
		// initQty is compared as stored, null included.
		final Object this$initQty = this.getInitQty();
		final Object other$initQty = other.getInitQty();
		if (this$initQty == null ? other$initQty != null : !this$initQty.equals(other$initQty)) return false;
		final Object this$whcenterName = this.getWhcenterName();
		final Object other$whcenterName = other.getWhcenterName();
		if (this$whcenterName == null ? other$whcenterName != null : !this$whcenterName.equals(other$whcenterName))
			return false;
		final Object this$ownerName = this.getOwnerName();
		final Object other$ownerName = other.getOwnerName();
		if (this$ownerName == null ? other$ownerName != null : !this$ownerName.equals(other$ownerName)) return false;
		final Object this$projectName = this.getProjectName();
		final Object other$projectName = other.getProjectName();
		if (this$projectName == null ? other$projectName != null : !this$projectName.equals(other$projectName))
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
		// Because id is part of the comparison, two rows with identical stock data but different
		// ids are unequal.
		final Object this$id = this.getId();
		final Object other$id = other.getId();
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
		final Object this$lpnNo = this.getLpnNo();
		final Object other$lpnNo = other.getLpnNo();
		if (this$lpnNo == null ? other$lpnNo != null : !this$lpnNo.equals(other$lpnNo)) return false;
		final Object this$boxNo = this.getBoxNo();
		final Object other$boxNo = other.getBoxNo();
		if (this$boxNo == null ? other$boxNo != null : !this$boxNo.equals(other$boxNo)) return false;
		final Object this$isDele = this.getIsDele();
		final Object other$isDele = other.getIsDele();
		if (this$isDele == null ? other$isDele != null : !this$isDele.equals(other$isDele)) return false;
		// BigDecimal.equals also compares scale, so originalQty values of 1.0 and 1.00 make two
		// objects unequal.
		final Object this$originalQty = this.getOriginalQty();
		final Object other$originalQty = other.getOriginalQty();
		if (this$originalQty == null ? other$originalQty != null : !this$originalQty.equals(other$originalQty))
			return false;
		final Object this$mergeQtyText = this.getMergeQtyText();
		final Object other$mergeQtyText = other.getMergeQtyText();
		if (this$mergeQtyText == null ? other$mergeQtyText != null : !this$mergeQtyText.equals(other$mergeQtyText))
			return false;
		return true;
	}

	/**
	 * Subclasses can narrow this test to stop their instances from equaling plain ones.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof WmsStockExcelSummaryYHPVO;
	}

	/**
	 * Uses the same getters in the same order as equals, so equal objects always get equal hash
	 * codes. Because every field is mutable, changing one after the object is put in a hash-based
	 * set or map changes its hash and the entry can no longer be found.
	 */
	public int hashCode() {
		// Each step multiplies the running result by 59 and adds the next field's hash, using 43
		// in place of a null.
		final int PRIME = 59;
		int result = 1;
		final Object $totalQty = this.getTotalQty();
		// Example for a fresh instance: result starts at 1, and totalQty 0 has hash 0, so this
		// gives 1 * 59 + 0 = 59. The next step with outLockQty 0 then gives 59 * 59 + 0 = 3481.
		result = result * PRIME + ($totalQty == null ? 43 : $totalQty.hashCode());
		final Object $outLockQty = this.getOutLockQty();
		result = result * PRIME + ($outLockQty == null ? 43 : $outLockQty.hashCode());
		final Object $frozenQty = this.getFrozenQty();
		result = result * PRIME + ($frozenQty == null ? 43 : $frozenQty.hashCode());
		final Object $stocktakeQty = this.getStocktakeQty();
		result = result * PRIME + ($stocktakeQty == null ? 43 : $stocktakeQty.hashCode());
		// The derived stock is hashed in addition to its four inputs, which matches equals
		// comparing it too.
		final Object $validQty = this.getValidQty();
		result = result * PRIME + ($validQty == null ? 43 : $validQty.hashCode());
		final Object $initQty = this.getInitQty();
		result = result * PRIME + ($initQty == null ? 43 : $initQty.hashCode());
		final Object $whcenterName = this.getWhcenterName();
		result = result * PRIME + ($whcenterName == null ? 43 : $whcenterName.hashCode());
		final Object $ownerName = this.getOwnerName();
		result = result * PRIME + ($ownerName == null ? 43 : $ownerName.hashCode());
		final Object $projectName = this.getProjectName();
		result = result * PRIME + ($projectName == null ? 43 : $projectName.hashCode());
		final Object $goodsCode = this.getGoodsCode();
		result = result * PRIME + ($goodsCode == null ? 43 : $goodsCode.hashCode());
		final Object $goodsName = this.getGoodsName();
		result = result * PRIME + ($goodsName == null ? 43 : $goodsName.hashCode());
		final Object $measure = this.getMeasure();
		result = result * PRIME + ($measure == null ? 43 : $measure.hashCode());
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
		final Object $lpnNo = this.getLpnNo();
		result = result * PRIME + ($lpnNo == null ? 43 : $lpnNo.hashCode());
		final Object $boxNo = this.getBoxNo();
		result = result * PRIME + ($boxNo == null ? 43 : $boxNo.hashCode());
		final Object $isDele = this.getIsDele();
		result = result * PRIME + ($isDele == null ? 43 : $isDele.hashCode());
		final Object $originalQty = this.getOriginalQty();
		// BigDecimal.hashCode depends on scale as well, which stays consistent with the
		// scale-sensitive equals above.
		result = result * PRIME + ($originalQty == null ? 43 : $originalQty.hashCode());
		final Object $mergeQtyText = this.getMergeQtyText();
		result = result * PRIME + ($mergeQtyText == null ? 43 : $mergeQtyText.hashCode());
		// Overflow during the multiplications simply wraps around in int arithmetic, which a hash
		// code allows.
		return result;
	}

	/**
	 * validQty is printed from the getter, which counts a null quantity as 0.
	 */
	public String toString() {
		// Every value comes from its getter in declaration order, so null fields print as null and
		// nothing here throws for a null.
		return "WmsStockExcelSummaryYHPVO(whcenterName=" + this.getWhcenterName() + ", ownerName=" + this.getOwnerName() + ", projectName=" + this.getProjectName() + ", goodsCode=" + this.getGoodsCode() + ", goodsName=" + this.getGoodsName() + ", totalQty=" + this.getTotalQty() + ", outLockQty=" + this.getOutLockQty() + ", frozenQty=" + this.getFrozenQty() + ", stocktakeQty=" + this.getStocktakeQty() + ", validQty=" + this.getValidQty() + ", measure=" + this.getMeasure() + ", id=" + this.getId() + ", inOrderId=" + this.getInOrderId() + ", inOrderDetailId=" + this.getInOrderDetailId() + ", goodsId=" + this.getGoodsId() + ", regionId=" + this.getRegionId() + ", locationId=" + this.getLocationId() + ", lpnNo=" + this.getLpnNo() + ", initQty=" + this.getInitQty() + ", boxNo=" + this.getBoxNo() + ", isDele=" + this.getIsDele() + ", originalQty=" + this.getOriginalQty() + ", mergeQtyText=" + this.getMergeQtyText() + ")";
	}
}
