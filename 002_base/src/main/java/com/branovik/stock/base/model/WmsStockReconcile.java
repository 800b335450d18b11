/*
 * Maps one row of table WMS_STOCK_RECONCILE through MyBatis-Plus annotations, recording a
 * reconciliation check for one operation type, business number and stock id. The row holds the
 * totalQty, outLockQty, frozenQty and stocktakeQty values, a history type code and a ghost flag
 * from a legacy path, and the same six values from a new path. It also holds the comparison
 * result, a JSON diff detail and an error stack. Fluent setters return this so a row can be filled
 * in one chain. equals, hashCode and toString use only the nineteen fields declared here and
 * ignore anything inherited from WmsAutoFillModel.
 */
package com.branovik.stock.base.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.branovik.base.entity.WmsAutoFillModel;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * 库存双跑对账记录表。
 */
@TableName("WMS_STOCK_RECONCILE")
@Schema(description = "库存双跑对账记录")
public class WmsStockReconcile extends WmsAutoFillModel<WmsStockReconcile> {
	/**
	 * Fixed at 1; changing it makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/** 主键。 */
	@Schema(description = "主键")
	@TableId(value = "ID_", type = IdType.ASSIGN_ID)
	private String id;

	/** 操作类型（StockOperateType name）。 */
	@Schema(description = "操作类型（StockOperateType name）")
	@TableField(value = "OPERATE_TYPE_")
	private String operateType;

	/** 业务单号。 */
	@Schema(description = "业务单号")
	@TableField(value = "BIZ_NO_")
	private String bizNo;

	/** 库存ID。 */
	@Schema(description = "库存ID")
	@TableField(value = "STOCK_ID_")
	private String stockId;

	/** 旧实现变更后 totalQty。 */
	@Schema(description = "旧实现变更后 totalQty")
	@TableField(value = "LEGACY_TOTAL_QTY_")
	private Long legacyTotalQty;

	/** 旧实现变更后 outLockQty。 */
	@Schema(description = "旧实现变更后 outLockQty")
	@TableField(value = "LEGACY_OUT_LOCK_QTY_")
	private Long legacyOutLockQty;

	/** 旧实现变更后 frozenQty。 */
	@Schema(description = "旧实现变更后 frozenQty")
	@TableField(value = "LEGACY_FROZEN_QTY_")
	private Long legacyFrozenQty;

	/** 旧实现变更后 stocktakeQty。 */
	@Schema(description = "旧实现变更后 stocktakeQty")
	@TableField(value = "LEGACY_STOCKTAKE_QTY_")
	private Long legacyStocktakeQty;

	/** 旧实现历史类型代码。 */
	@Schema(description = "旧实现历史类型代码")
	@TableField(value = "LEGACY_HISTORY_TYPE_")
	private String legacyHistoryType;

	/** 旧实现是否归档幽灵表。 */
	@Schema(description = "旧实现是否归档幽灵表")
	@TableField(value = "LEGACY_GHOST_")
	private Boolean legacyGhost;

	/** 新实现变更后 totalQty。 */
	@Schema(description = "新实现变更后 totalQty")
	@TableField(value = "NEW_TOTAL_QTY_")
	private Long newTotalQty;

	/** 新实现变更后 outLockQty。 */
	@Schema(description = "新实现变更后 outLockQty")
	@TableField(value = "NEW_OUT_LOCK_QTY_")
	private Long newOutLockQty;

	/** 新实现变更后 frozenQty。 */
	@Schema(description = "新实现变更后 frozenQty")
	@TableField(value = "NEW_FROZEN_QTY_")
	private Long newFrozenQty;

	/** 新实现变更后 stocktakeQty。 */
	@Schema(description = "新实现变更后 stocktakeQty")
	@TableField(value = "NEW_STOCKTAKE_QTY_")
	private Long newStocktakeQty;

	/** 新实现历史类型代码。 */
	@Schema(description = "新实现历史类型代码")
	@TableField(value = "NEW_HISTORY_TYPE_")
	private String newHistoryType;

	/** 新实现是否归档幽灵表。 */
	@Schema(description = "新实现是否归档幽灵表")
	@TableField(value = "NEW_GHOST_")
	private Boolean newGhost;

	/** 比对结果：EQUAL / DIFF / EXPECTED / ERROR。 */
	@Schema(description = "比对结果：EQUAL / DIFF / EXPECTED / ERROR")
	@TableField(value = "RESULT_")
	private String result;

	/** 差异明细（JSON）。 */
	@Schema(description = "差异明细（JSON）")
	@TableField(value = "DIFF_DETAIL_")
	private String diffDetail;

	/** 对账异常栈。 */
	@Schema(description = "对账异常栈")
	@TableField(value = "ERROR_MSG_")
	private String errorMsg;

	/**
	 * Null until set by the caller or until MyBatis-Plus fills it on insert, because the id uses
	 * IdType.ASSIGN_ID and that generator only assigns a value when the field is still null.
	 */
	public String getId() {
		return this.id;
	}

	public String getOperateType() {
		return this.operateType;
	}

	public String getBizNo() {
		return this.bizNo;
	}

	public String getStockId() {
		return this.stockId;
	}

	/**
	 * Returns a boxed Long that stays null when the legacy side never ran or was not recorded;
	 * unboxing it straight into a long throws a NullPointerException.
	 */
	public Long getLegacyTotalQty() {
		return this.legacyTotalQty;
	}

	public Long getLegacyOutLockQty() {
		return this.legacyOutLockQty;
	}

	public Long getLegacyFrozenQty() {
		return this.legacyFrozenQty;
	}

	public Long getLegacyStocktakeQty() {
		return this.legacyStocktakeQty;
	}

	public String getLegacyHistoryType() {
		return this.legacyHistoryType;
	}

	/**
	 * Three states are possible: true, false, or null when unset, so a check like if
	 * (getLegacyGhost()) throws on null.
	 */
	public Boolean getLegacyGhost() {
		return this.legacyGhost;
	}

	/**
	 * Meant to be read next to getLegacyTotalQty; each new* getter mirrors the legacy* getter with
	 * the same suffix.
	 */
	public Long getNewTotalQty() {
		return this.newTotalQty;
	}

	public Long getNewOutLockQty() {
		return this.newOutLockQty;
	}

	public Long getNewFrozenQty() {
		return this.newFrozenQty;
	}

	public Long getNewStocktakeQty() {
		return this.newStocktakeQty;
	}

	public String getNewHistoryType() {
		return this.newHistoryType;
	}

	public Boolean getNewGhost() {
		return this.newGhost;
	}

	/**
	 * Plain string with no check against the values listed in the field comment, so whatever the
	 * writer set is returned unchanged.
	 */
	public String getResult() {
		return this.result;
	}

	/**
	 * Returned as stored; this class never parses or validates the JSON, so malformed text passes
	 * through.
	 */
	public String getDiffDetail() {
		return this.diffDetail;
	}

	/**
	 * Holds whole stack text, so it can be long; toString includes it verbatim.
	 */
	public String getErrorMsg() {
		return this.errorMsg;
	}

	/**
	 * Each setter only assigns and returns this, with no validation, so calls chain, for example
	 * new WmsStockReconcile().setBizNo(no).setStockId(id).setResult("EQUAL").
	 */
	public WmsStockReconcile setId(final String id) {
		this.id = id;
		return this;
	}

	public WmsStockReconcile setOperateType(final String operateType) {
		this.operateType = operateType;
		return this;
	}

	public WmsStockReconcile setBizNo(final String bizNo) {
		this.bizNo = bizNo;
		return this;
	}

	public WmsStockReconcile setStockId(final String stockId) {
		this.stockId = stockId;
		return this;
	}

	/**
	 * Accepts null, which later compares equal only to another null in equals.
	 */
	public WmsStockReconcile setLegacyTotalQty(final Long legacyTotalQty) {
		this.legacyTotalQty = legacyTotalQty;
		return this;
	}

	public WmsStockReconcile setLegacyOutLockQty(final Long legacyOutLockQty) {
		this.legacyOutLockQty = legacyOutLockQty;
		return this;
	}

	public WmsStockReconcile setLegacyFrozenQty(final Long legacyFrozenQty) {
		this.legacyFrozenQty = legacyFrozenQty;
		return this;
	}

	public WmsStockReconcile setLegacyStocktakeQty(final Long legacyStocktakeQty) {
		this.legacyStocktakeQty = legacyStocktakeQty;
		return this;
	}

	public WmsStockReconcile setLegacyHistoryType(final String legacyHistoryType) {
		this.legacyHistoryType = legacyHistoryType;
		return this;
	}

	/**
	 * Passing null here is distinct from false, and equals treats the two as different.
	 */
	public WmsStockReconcile setLegacyGhost(final Boolean legacyGhost) {
		this.legacyGhost = legacyGhost;
		return this;
	}

	public WmsStockReconcile setNewTotalQty(final Long newTotalQty) {
		this.newTotalQty = newTotalQty;
		return this;
	}

	public WmsStockReconcile setNewOutLockQty(final Long newOutLockQty) {
		this.newOutLockQty = newOutLockQty;
		return this;
	}

	public WmsStockReconcile setNewFrozenQty(final Long newFrozenQty) {
		this.newFrozenQty = newFrozenQty;
		return this;
	}

	public WmsStockReconcile setNewStocktakeQty(final Long newStocktakeQty) {
		this.newStocktakeQty = newStocktakeQty;
		return this;
	}

	public WmsStockReconcile setNewHistoryType(final String newHistoryType) {
		this.newHistoryType = newHistoryType;
		return this;
	}

	public WmsStockReconcile setNewGhost(final Boolean newGhost) {
		this.newGhost = newGhost;
		return this;
	}

	/**
	 * Nothing restricts the value to the listed results; a typo is stored and compared as-is.
	 */
	public WmsStockReconcile setResult(final String result) {
		this.result = result;
		return this;
	}

	/**
	 * The caller must serialize the diff to JSON before passing it in, because this setter stores
	 * the string unchanged.
	 */
	public WmsStockReconcile setDiffDetail(final String diffDetail) {
		this.diffDetail = diffDetail;
		return this;
	}

	public WmsStockReconcile setErrorMsg(final String errorMsg) {
		this.errorMsg = errorMsg;
		return this;
	}

	@Override
	public String toString() {
		// Lists every declared field in declaration order, printing "null" for unset ones;
		// diffDetail and errorMsg are printed in full, so the string can be very long.
		return "WmsStockReconcile(id=" + this.getId() + ", operateType=" + this.getOperateType() + ", bizNo="
				+ this.getBizNo() + ", stockId=" + this.getStockId() + ", legacyTotalQty="
				+ this.getLegacyTotalQty() + ", legacyOutLockQty=" + this.getLegacyOutLockQty()
				+ ", legacyFrozenQty=" + this.getLegacyFrozenQty() + ", legacyStocktakeQty="
				+ this.getLegacyStocktakeQty() + ", legacyHistoryType=" + this.getLegacyHistoryType()
				+ ", legacyGhost=" + this.getLegacyGhost() + ", newTotalQty=" + this.getNewTotalQty()
				+ ", newOutLockQty=" + this.getNewOutLockQty() + ", newFrozenQty=" + this.getNewFrozenQty()
				+ ", newStocktakeQty=" + this.getNewStocktakeQty() + ", newHistoryType="
				+ this.getNewHistoryType() + ", newGhost=" + this.getNewGhost() + ", result=" + this.getResult()
				+ ", diffDetail=" + this.getDiffDetail() + ", errorMsg=" + this.getErrorMsg() + ")";
	}

	/**
	 * Two rows are equal only when all nineteen declared fields match; a pair of nulls counts as a
	 * match, and inherited fields play no part.
	 */
	@Override
	public boolean equals(final Object o) {
		if (o == this)
			return true;
		if (!(o instanceof WmsStockReconcile))
			return false;
		final WmsStockReconcile other = (WmsStockReconcile) o;
		// Asks the other object whether it accepts this one, so a subclass that overrides canEqual
		// to reject plain instances keeps equality symmetric and false in both directions.
		if (!other.canEqual(this))
			return false;
		// Each field test is null-safe. For example, null vs null continues, 5L vs 5L continues
		// through Long.equals, and 5L vs null returns false at once.
		Object this$legacyTotalQty = this.getLegacyTotalQty();
		Object other$legacyTotalQty = other.getLegacyTotalQty();
		if (this$legacyTotalQty == null ? other$legacyTotalQty != null
				: !this$legacyTotalQty.equals(other$legacyTotalQty))
			return false;
		Object this$legacyOutLockQty = this.getLegacyOutLockQty();
		Object other$legacyOutLockQty = other.getLegacyOutLockQty();
		if (this$legacyOutLockQty == null ? other$legacyOutLockQty != null
				: !this$legacyOutLockQty.equals(other$legacyOutLockQty))
			return false;
		Object this$legacyFrozenQty = this.getLegacyFrozenQty();
		Object other$legacyFrozenQty = other.getLegacyFrozenQty();
		if (this$legacyFrozenQty == null ? other$legacyFrozenQty != null
				: !this$legacyFrozenQty.equals(other$legacyFrozenQty))
			return false;
		Object this$legacyStocktakeQty = this.getLegacyStocktakeQty();
		Object other$legacyStocktakeQty = other.getLegacyStocktakeQty();
		if (this$legacyStocktakeQty == null ? other$legacyStocktakeQty != null
				: !this$legacyStocktakeQty.equals(other$legacyStocktakeQty))
			return false;
		// Boolean.equals separates null, false and true, so an unset ghost flag never equals an
		// explicit false.
		Object this$legacyGhost = this.getLegacyGhost();
		Object other$legacyGhost = other.getLegacyGhost();
		if (this$legacyGhost == null ? other$legacyGhost != null : !this$legacyGhost.equals(other$legacyGhost))
			return false;
		Object this$newTotalQty = this.getNewTotalQty();
		Object other$newTotalQty = other.getNewTotalQty();
		if (this$newTotalQty == null ? other$newTotalQty != null : !this$newTotalQty.equals(other$newTotalQty))
			return false;
		Object this$newOutLockQty = this.getNewOutLockQty();
		Object other$newOutLockQty = other.getNewOutLockQty();
		if (this$newOutLockQty == null ? other$newOutLockQty != null
				: !this$newOutLockQty.equals(other$newOutLockQty))
			return false;
		Object this$newFrozenQty = this.getNewFrozenQty();
		Object other$newFrozenQty = other.getNewFrozenQty();
		if (this$newFrozenQty == null ? other$newFrozenQty != null
				: !this$newFrozenQty.equals(other$newFrozenQty))
			return false;
		Object this$newStocktakeQty = this.getNewStocktakeQty();
		Object other$newStocktakeQty = other.getNewStocktakeQty();
		if (this$newStocktakeQty == null ? other$newStocktakeQty != null
				: !this$newStocktakeQty.equals(other$newStocktakeQty))
			return false;
		Object this$newGhost = this.getNewGhost();
		Object other$newGhost = other.getNewGhost();
		if (this$newGhost == null ? other$newGhost != null : !this$newGhost.equals(other$newGhost))
			return false;
		// Because id takes part, a row compares unequal to itself once an id is assigned on
		// insert, and its hash changes too, so a row held in a HashSet before insert cannot be
		// found afterwards.
		Object this$id = this.getId();
		Object other$id = other.getId();
		if (this$id == null ? other$id != null : !this$id.equals(other$id))
			return false;
		Object this$operateType = this.getOperateType();
		Object other$operateType = other.getOperateType();
		if (this$operateType == null ? other$operateType != null : !this$operateType.equals(other$operateType))
			return false;
		Object this$bizNo = this.getBizNo();
		Object other$bizNo = other.getBizNo();
		if (this$bizNo == null ? other$bizNo != null : !this$bizNo.equals(other$bizNo))
			return false;
		Object this$stockId = this.getStockId();
		Object other$stockId = other.getStockId();
		if (this$stockId == null ? other$stockId != null : !this$stockId.equals(other$stockId))
			return false;
		Object this$legacyHistoryType = this.getLegacyHistoryType();
		Object other$legacyHistoryType = other.getLegacyHistoryType();
		if (this$legacyHistoryType == null ? other$legacyHistoryType != null
				: !this$legacyHistoryType.equals(other$legacyHistoryType))
			return false;
		Object this$newHistoryType = this.getNewHistoryType();
		Object other$newHistoryType = other.getNewHistoryType();
		if (this$newHistoryType == null ? other$newHistoryType != null
				: !this$newHistoryType.equals(other$newHistoryType))
			return false;
		Object this$result = this.getResult();
		Object other$result = other.getResult();
		if (this$result == null ? other$result != null : !this$result.equals(other$result))
			return false;
		Object this$diffDetail = this.getDiffDetail();
		Object other$diffDetail = other.getDiffDetail();
		if (this$diffDetail == null ? other$diffDetail != null : !this$diffDetail.equals(other$diffDetail))
			return false;
		Object this$errorMsg = this.getErrorMsg();
		Object other$errorMsg = other.getErrorMsg();
		if (this$errorMsg == null ? other$errorMsg != null : !this$errorMsg.equals(other$errorMsg))
			return false;
		return true;
	}

	/**
	 * Subclasses can override this to stop being equal to plain WmsStockReconcile instances; here
	 * it accepts any instance of this type.
	 */
	protected boolean canEqual(final Object other) {
		return other instanceof WmsStockReconcile;
	}

	/**
	 * Uses the same nineteen fields as equals, so equal rows always hash equally; the fields fold
	 * in the same order that equals checks them.
	 */
	@Override
	public int hashCode() {
		// Each field folds in as result * PRIME plus its hash, with 43 standing for null.
		final int PRIME = 59;
		// Worked start: with legacyTotalQty null the first step gives 1 * 59 + 43 = 102, and with
		// legacyTotalQty = 5L, whose Long hash is 5, it gives 1 * 59 + 5 = 64.
		int result = 1;
		Object $legacyTotalQty = this.getLegacyTotalQty();
		result = result * PRIME + ($legacyTotalQty == null ? 43 : $legacyTotalQty.hashCode());
		Object $legacyOutLockQty = this.getLegacyOutLockQty();
		result = result * PRIME + ($legacyOutLockQty == null ? 43 : $legacyOutLockQty.hashCode());
		Object $legacyFrozenQty = this.getLegacyFrozenQty();
		result = result * PRIME + ($legacyFrozenQty == null ? 43 : $legacyFrozenQty.hashCode());
		Object $legacyStocktakeQty = this.getLegacyStocktakeQty();
		result = result * PRIME + ($legacyStocktakeQty == null ? 43 : $legacyStocktakeQty.hashCode());
		Object $legacyGhost = this.getLegacyGhost();
		result = result * PRIME + ($legacyGhost == null ? 43 : $legacyGhost.hashCode());
		Object $newTotalQty = this.getNewTotalQty();
		result = result * PRIME + ($newTotalQty == null ? 43 : $newTotalQty.hashCode());
		Object $newOutLockQty = this.getNewOutLockQty();
		result = result * PRIME + ($newOutLockQty == null ? 43 : $newOutLockQty.hashCode());
		Object $newFrozenQty = this.getNewFrozenQty();
		result = result * PRIME + ($newFrozenQty == null ? 43 : $newFrozenQty.hashCode());
		Object $newStocktakeQty = this.getNewStocktakeQty();
		result = result * PRIME + ($newStocktakeQty == null ? 43 : $newStocktakeQty.hashCode());
		Object $newGhost = this.getNewGhost();
		result = result * PRIME + ($newGhost == null ? 43 : $newGhost.hashCode());
		Object $id = this.getId();
		result = result * PRIME + ($id == null ? 43 : $id.hashCode());
		Object $operateType = this.getOperateType();
		result = result * PRIME + ($operateType == null ? 43 : $operateType.hashCode());
		Object $bizNo = this.getBizNo();
		result = result * PRIME + ($bizNo == null ? 43 : $bizNo.hashCode());
		Object $stockId = this.getStockId();
		result = result * PRIME + ($stockId == null ? 43 : $stockId.hashCode());
		Object $legacyHistoryType = this.getLegacyHistoryType();
		result = result * PRIME + ($legacyHistoryType == null ? 43 : $legacyHistoryType.hashCode());
		Object $newHistoryType = this.getNewHistoryType();
		result = result * PRIME + ($newHistoryType == null ? 43 : $newHistoryType.hashCode());
		Object $result = this.getResult();
		result = result * PRIME + ($result == null ? 43 : $result.hashCode());
		Object $diffDetail = this.getDiffDetail();
		result = result * PRIME + ($diffDetail == null ? 43 : $diffDetail.hashCode());
		Object $errorMsg = this.getErrorMsg();
		result = result * PRIME + ($errorMsg == null ? 43 : $errorMsg.hashCode());
		// Multiplication overflows int silently across the nineteen steps, so the hash may be
		// negative; only consistency with equals matters.
		return result;
	}
}
