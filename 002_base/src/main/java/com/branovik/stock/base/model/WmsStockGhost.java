/*
 * Holds one row of the WMS_STOCK_GHOST table: a stock record carrying goods, location, container,
 * quantity, owner, project, warehouse and supplier data, a reason text and six spare text columns.
 * MyBatis-Plus maps each field to its column through the table annotations. Jackson reads and
 * writes the same fields under camel-case JSON names. The getters and setters only copy values in
 * and out, and equals, hashCode and toString each read every declared field through the getters.
 * The five quantities are boxed Long values that may be null, and nothing in the class checks them
 * or ties them to each other.
 */
package com.branovik.stock.base.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.AutoFillModelExtend;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.LocalDateTime;

/**
 * Maps the class to the WMS_STOCK_GHOST table for MyBatis-Plus. Whatever AutoFillModelExtend
 * declares is not read by equals, hashCode or toString below; those use only the fields declared
 * in this class.
 */
@TableName("WMS_STOCK_GHOST")
@Schema(description = "WmsStockGhost对象")
public class WmsStockGhost extends AutoFillModelExtend<WmsStockGhost> {

    /**
     * Pinning the serialization version at 1 lets Java deserialization accept older streams after
     * fields are added or removed, as long as the value is left unchanged. It only matters if the
     * class is serializable through its base type.
     */
    private static final long serialVersionUID = 1L;

    /**
     * id
     */
    @Schema(description = "主键")
    @TableId(value = "ID_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;
    /**
     * 入库单id
     */
    @Schema(description = "入库单id")
    @TableField("IN_ORDER_ID_")
    @JsonProperty("inOrderId")
    private String inOrderId;
    /**
     * 入库明细id
     */
    @Schema(description = "入库明细id")
    @TableField("IN_ORDER_DETAIL_ID_")
    @JsonProperty("inOrderDetailId")
    private String inOrderDetailId;
    /**
     * 货物id
     */
    @Schema(description = "货物id")
    @TableField("GOODS_ID_")
    @JsonProperty("goodsId")
    private String goodsId;
    /**
     * 货物编号
     */
    @Schema(description = "货物编号")
    @TableField("GOODS_CODE_")
    @JsonProperty("goodsCode")
    private String goodsCode;
    /**
     * 货物名称
     */
    @Schema(description = "货物名称")
    @TableField("GOODS_NAME_")
    @JsonProperty("goodsName")
    private String goodsName;

    /**
     * 货物状态
     */
    @Schema(description = "货物状态")
    @TableField("GOODS_STATE_")
    @JsonProperty("goodsState")
    private String goodsState;

    /**
     * 货主批次号
     */
    @Schema(description = "货主批次号")
    @TableField("OWNER_BATCH_NO_")
    @JsonProperty("ownerBatchNo")
    private String ownerBatchNo;

    /**
     * 所在区域id
     */
    @Schema(description = "所在区域id")
    @TableField("REGION_ID_")
    @JsonProperty("regionId")
    private String regionId;

    /**
     * 所在库位id
     */
    @Schema(description = "所在库位id")
    @TableField("LOCATION_ID_")
    @JsonProperty("locationId")
    private String locationId;
    /**
     * 所在库位编号
     */
    @Schema(description = "所在库位编号")
    @TableField("LOCATION_CODE_")
    @JsonProperty("locationCode")
    private String locationCode;

    /**
     * 容器编号
     */
    @Schema(description = "容器编号")
    @TableField("LPN_NO_")
    @JsonProperty("lpnNo")
    private String lpnNo;

    /**
     * 初始上架库存
     */
    @Schema(description = "初始上架库存")
    @TableField("INIT_QTY_")
    @JsonProperty("initQty")
    private Long initQty;

    /**
     * 总库存，完成出库要对其扣减
     */
    @Schema(description = "总库存，完成出库要对其扣减")
    @TableField("TOTAL_QTY_")
    @JsonProperty("totalQty")
    private Long totalQty;

    /**
     * 出库锁定数量
     */
    @Schema(description = "出库锁定数量")
    @TableField("OUT_LOCK_QTY_")
    @JsonProperty("outLockQty")
    private Long outLockQty;

    /**
     * 冻结数量
     */
    @Schema(description = "冻结数量")
    @TableField("FROZEN_QTY_")
    @JsonProperty("frozenQty")
    private Long frozenQty;

    /**
     * 盘点锁定数量
     */
    @Schema(description = "盘点锁定数量")
    @TableField("STOCKTAKE_QTY_")
    @JsonProperty("stocktakeQty")
    private Long stocktakeQty;

    /**
     * 仓库名称
     */
    @Schema(description = "仓库名称")
    @TableField("WHCENTER_NAME_")
    @JsonProperty("whcenterName")
    private String whcenterName;

    /**
     * 项目名称
     */
    @Schema(description = "项目名称")
    @TableField("PROJECT_NAME_")
    @JsonProperty("projectName")
    private String projectName;
    /**
     * 货主名称
     */
    @Schema(description = "货主名称")
    @TableField("OWNER_NAME_")
    @JsonProperty("ownerName")
    private String ownerName;

    /**
     * 包装号
     */
    @Schema(description = "包装号")
    @TableField("BOX_NO_")
    @JsonProperty("boxNo")
    private String boxNo;

    /**
     * 是否已删，1已删除，0未删除
     */
    @Schema(description = "是否已删，1已删除，0未删除")
    @TableField("IS_DELE_")
    @JsonProperty("isDele")
    private String isDele;
    /**
     * 计量单位
     */
    @Schema(description = "库存计量单位")
    @TableField("MEASURE_")
    @JsonProperty("measure")
    private String measure;
    /**
     * 创建人
     */
    @Schema(description = "创建人")
    @TableField("CREATOR_NAME_")
    @JsonProperty("creatorName")
    private String creatorName;
    /**
     * 更新人
     */
    @Schema(description = "更新人")
    @TableField("UPDATER_NAME_")
    @JsonProperty("updaterName")
    private String updaterName;
    /**
     * 入库时间
     */
    @Schema(description = "入库时间")
    @TableField("IN_TIME_")
    @JsonProperty("inTime")
    private LocalDateTime inTime;
    /**
     * 库存明细表id
     */
    @Schema(description = "库存明细表id")
    @TableField("STOCK_ID_")
    @JsonProperty("stockId")
    private String stockId;
    /**
     * 作为幽灵数据的原因
     */
    @Schema(description = "作为幽灵数据的原因")
    @TableField("REASON_")
    @JsonProperty("reason")
    private String reason;

    /**
     * 货主id
     */
    @Schema(description = "货主id")
    @TableField("OWNER_ID_")
    private String ownerId;

    /**
     * 项目id
     */
    @Schema(description = "项目id")
    @TableField("PROJECT_ID_")
    private String projectId;

    /**
     * 仓库id
     */
    @Schema(description = "仓库id")
    @TableField("WHCENTER_ID_")
    private String whcenterId;
    /**
     * 扩展字段1
     */
    @Schema(description = "扩展字段1")
    @TableField("PROP1_")
    private String prop1;
    /**
     * 扩展字段2
     */
    @Schema(description = "扩展字段2")
    @TableField("PROP2_")
    private String prop2;
    /**
     * 扩展字段3
     */
    @Schema(description = "扩展字段3")
    @TableField("PROP3_")
    private String prop3;
    /**
     * 扩展字段4
     */
    @Schema(description = "扩展字段4")
    @TableField("PROP4_")
    private String prop4;
    /**
     * 扩展字段5
     */
    @Schema(description = "扩展字段5")
    @TableField("PROP5_")
    private String prop5;
    /**
     * 扩展字段6
     */
    @Schema(description = "扩展字段6")
    @TableField("PROP6_")
    private String prop6;
    /**
     * 供应商ID
     */
    @Schema(description = "供应商ID")
    @TableField("SUPPLIER_ID_")
    @JsonProperty("supplierId")
    private String supplierId;
    /**
     * 供应商编码
     */
    @Schema(description = "供应商编码")
    @TableField("SUPPLIER_CODE_")
    @JsonProperty("supplierCode")
    private String supplierCode;
    /**
     * 供应商名称
     */
    @Schema(description = "供应商名称")
    @TableField("SUPPLIER_NAME_")
    @JsonProperty("supplierName")
    private String supplierName;

    /**
     * Because the id uses MyBatis-Plus ASSIGN_ID, the framework fills it at insert time only when
     * it is still null. Before the row is saved this getter can therefore return null.
     */
    public String getId() {
        return id;
    }

    /**
     * Returns the stored string as is; nothing here checks that it refers to an existing inbound
     * order.
     */
    public String getInOrderId() {
        return inOrderId;
    }

    public String getInOrderDetailId() {
        return inOrderDetailId;
    }

    /**
     * The goods id, code and name are separate copies, and the class does not keep them consistent
     * with one another.
     */
    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsState() {
        return goodsState;
    }

    public String getOwnerBatchNo() {
        return ownerBatchNo;
    }

    public String getRegionId() {
        return regionId;
    }

    /**
     * The location id and location code are stored independently. Setting one does not update the
     * other, so callers that move stock must set both.
     */
    public String getLocationId() {
        return locationId;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public String getLpnNo() {
        return lpnNo;
    }

    /**
     * Like every quantity here, this is a boxed Long that is null when the column is null.
     * Unboxing it in arithmetic, for example initQty - totalQty, throws NullPointerException in
     * that case.
     */
    public Long getInitQty() {
        return initQty;
    }

    /**
     * Returns exactly what the setter or the mapper stored. Nothing in this class recomputes it
     * from initQty or from the locked and frozen amounts.
     */
    public Long getTotalQty() {
        return totalQty;
    }

    /**
     * The outbound-locked, frozen and stocktake-locked amounts are kept as independent columns.
     * Any rule relating them to totalQty lives outside this class.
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

    public String getWhcenterName() {
        return whcenterName;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public String getBoxNo() {
        return boxNo;
    }

    /**
     * The deletion flag is a String, not a number or boolean. Callers must compare it with the
     * strings "1" or "0" using equals, and allow for null.
     */
    public String getIsDele() {
        return isDele;
    }

    public String getMeasure() {
        return measure;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getUpdaterName() {
        return updaterName;
    }

    /**
     * A LocalDateTime carries no time zone, so the value is whatever wall-clock time was stored.
     */
    public LocalDateTime getInTime() {
        return inTime;
    }

    public String getStockId() {
        return stockId;
    }

    /**
     * Free text with no fixed set of values; it takes part in equals and hashCode like every other
     * field.
     */
    public String getReason() {
        return reason;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getWhcenterId() {
        return whcenterId;
    }

    /**
     * PROP1_ to PROP6_ are spare string columns with no meaning assigned in this class; all six
     * are copied, compared and hashed like the named fields.
     */
    public String getProp1() {
        return prop1;
    }

    public String getProp2() {
        return prop2;
    }

    public String getProp3() {
        return prop3;
    }

    public String getProp4() {
        return prop4;
    }

    public String getProp5() {
        return prop5;
    }

    public String getProp6() {
        return prop6;
    }

    /**
     * The supplier id, code and name are three separate columns, and setting one leaves the others
     * untouched.
     */
    public String getSupplierId() {
        return supplierId;
    }

    public String getSupplierCode() {
        return supplierCode;
    }

    public String getSupplierName() {
        return supplierName;
    }

    /**
     * The annotation on the setter binds the JSON key "id" during deserialization. It must stay
     * the same as the name on the field's annotation, or the field and setter map to different
     * JSON keys.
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

    @JsonProperty("goodsCode")
    public void setGoodsCode(final String goodsCode) {
        this.goodsCode = goodsCode;
    }

    @JsonProperty("goodsName")
    public void setGoodsName(final String goodsName) {
        this.goodsName = goodsName;
    }

    @JsonProperty("goodsState")
    public void setGoodsState(final String goodsState) {
        this.goodsState = goodsState;
    }

    @JsonProperty("ownerBatchNo")
    public void setOwnerBatchNo(final String ownerBatchNo) {
        this.ownerBatchNo = ownerBatchNo;
    }

    @JsonProperty("regionId")
    public void setRegionId(final String regionId) {
        this.regionId = regionId;
    }

    @JsonProperty("locationId")
    public void setLocationId(final String locationId) {
        this.locationId = locationId;
    }

    @JsonProperty("locationCode")
    public void setLocationCode(final String locationCode) {
        this.locationCode = locationCode;
    }

    @JsonProperty("lpnNo")
    public void setLpnNo(final String lpnNo) {
        this.lpnNo = lpnNo;
    }

    /**
     * No check is made. Null, zero and negative values are stored as given, and the same holds for
     * the other quantity setters.
     */
    @JsonProperty("initQty")
    public void setInitQty(final Long initQty) {
        this.initQty = initQty;
    }

    /**
     * Assigning a new total does not adjust initQty or any locked amount; each quantity is set on
     * its own.
     */
    @JsonProperty("totalQty")
    public void setTotalQty(final Long totalQty) {
        this.totalQty = totalQty;
    }

    @JsonProperty("outLockQty")
    public void setOutLockQty(final Long outLockQty) {
        this.outLockQty = outLockQty;
    }

    @JsonProperty("frozenQty")
    public void setFrozenQty(final Long frozenQty) {
        this.frozenQty = frozenQty;
    }

    @JsonProperty("stocktakeQty")
    public void setStocktakeQty(final Long stocktakeQty) {
        this.stocktakeQty = stocktakeQty;
    }

    @JsonProperty("whcenterName")
    public void setWhcenterName(final String whcenterName) {
        this.whcenterName = whcenterName;
    }

    @JsonProperty("projectName")
    public void setProjectName(final String projectName) {
        this.projectName = projectName;
    }

    @JsonProperty("ownerName")
    public void setOwnerName(final String ownerName) {
        this.ownerName = ownerName;
    }

    @JsonProperty("boxNo")
    public void setBoxNo(final String boxNo) {
        this.boxNo = boxNo;
    }

    /**
     * Accepts any string, not only "1" or "0", so validating the flag is the caller's job.
     */
    @JsonProperty("isDele")
    public void setIsDele(final String isDele) {
        this.isDele = isDele;
    }

    @JsonProperty("measure")
    public void setMeasure(final String measure) {
        this.measure = measure;
    }

    @JsonProperty("creatorName")
    public void setCreatorName(final String creatorName) {
        this.creatorName = creatorName;
    }

    @JsonProperty("updaterName")
    public void setUpdaterName(final String updaterName) {
        this.updaterName = updaterName;
    }

    /**
     * The time is stored as passed, with no rounding or zone conversion.
     */
    @JsonProperty("inTime")
    public void setInTime(final LocalDateTime inTime) {
        this.inTime = inTime;
    }

    @JsonProperty("stockId")
    public void setStockId(final String stockId) {
        this.stockId = stockId;
    }

    @JsonProperty("reason")
    public void setReason(final String reason) {
        this.reason = reason;
    }

    /**
     * Without an annotation, Jackson still maps the JSON key "ownerId" to this setter by the usual
     * bean naming.
     */
    public void setOwnerId(final String ownerId) {
        this.ownerId = ownerId;
    }

    public void setProjectId(final String projectId) {
        this.projectId = projectId;
    }

    public void setWhcenterId(final String whcenterId) {
        this.whcenterId = whcenterId;
    }

    /**
     * Stores any string, including null. The column's meaning is set by whatever code writes it.
     */
    public void setProp1(final String prop1) {
        this.prop1 = prop1;
    }

    public void setProp2(final String prop2) {
        this.prop2 = prop2;
    }

    public void setProp3(final String prop3) {
        this.prop3 = prop3;
    }

    public void setProp4(final String prop4) {
        this.prop4 = prop4;
    }

    public void setProp5(final String prop5) {
        this.prop5 = prop5;
    }

    public void setProp6(final String prop6) {
        this.prop6 = prop6;
    }

    /**
     * The annotation fixes the JSON key to "supplierId", which is the same name Jackson would
     * derive by default.
     */
    @JsonProperty("supplierId")
    public void setSupplierId(final String supplierId) {
        this.supplierId = supplierId;
    }

    @JsonProperty("supplierCode")
    public void setSupplierCode(final String supplierCode) {
        this.supplierCode = supplierCode;
    }

    @JsonProperty("supplierName")
    public void setSupplierName(final String supplierName) {
        this.supplierName = supplierName;
    }

    @Override
    public boolean equals(final Object o) {
        // Identity shortcut: an object always equals itself, so the field comparisons are skipped.
        if (o == this) return true;
        // instanceof is false for null, so equals(null) returns false here without a
        // NullPointerException. Subclasses pass this test and are then filtered by canEqual.
        if (!(o instanceof WmsStockGhost)) return false;
        final WmsStockGhost other = (WmsStockGhost) o;
        // The check is asked of the other object, so a subclass that overrides canEqual to accept
        // only its own type makes equality fail in both directions. That keeps equals symmetric.
        if (!other.canEqual(this)) return false;
        // The quantity fields are compared first, then the string and time fields in declaration
        // order. The order only affects how soon a mismatch returns false; the result is the same
        // either way.
        final Object this$initQty = this.getInitQty();
        final Object other$initQty = other.getInitQty();
        // Null-safe comparison: two nulls count as equal, and one null against a value is unequal.
        // Long.equals compares the numbers, so two separate Long objects holding 5 are equal even
        // though == on them may be false.
        if (this$initQty == null ? other$initQty != null : !this$initQty.equals(other$initQty)) return false;
        final Object this$totalQty = this.getTotalQty();
        final Object other$totalQty = other.getTotalQty();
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
        // The id is only one of the compared fields. Two objects with the same id but, for
        // example, totalQty 10 and 8 are not equal, so this is value equality, not identity by
        // primary key.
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
        final Object this$goodsCode = this.getGoodsCode();
        final Object other$goodsCode = other.getGoodsCode();
        if (this$goodsCode == null ? other$goodsCode != null : !this$goodsCode.equals(other$goodsCode)) return false;
        final Object this$goodsName = this.getGoodsName();
        final Object other$goodsName = other.getGoodsName();
        if (this$goodsName == null ? other$goodsName != null : !this$goodsName.equals(other$goodsName)) return false;
        final Object this$goodsState = this.getGoodsState();
        final Object other$goodsState = other.getGoodsState();
        if (this$goodsState == null ? other$goodsState != null : !this$goodsState.equals(other$goodsState))
            return false;
        final Object this$ownerBatchNo = this.getOwnerBatchNo();
        final Object other$ownerBatchNo = other.getOwnerBatchNo();
        if (this$ownerBatchNo == null ? other$ownerBatchNo != null : !this$ownerBatchNo.equals(other$ownerBatchNo))
            return false;
        final Object this$regionId = this.getRegionId();
        final Object other$regionId = other.getRegionId();
        if (this$regionId == null ? other$regionId != null : !this$regionId.equals(other$regionId)) return false;
        final Object this$locationId = this.getLocationId();
        final Object other$locationId = other.getLocationId();
        if (this$locationId == null ? other$locationId != null : !this$locationId.equals(other$locationId))
            return false;
        final Object this$locationCode = this.getLocationCode();
        final Object other$locationCode = other.getLocationCode();
        if (this$locationCode == null ? other$locationCode != null : !this$locationCode.equals(other$locationCode))
            return false;
        final Object this$lpnNo = this.getLpnNo();
        final Object other$lpnNo = other.getLpnNo();
        if (this$lpnNo == null ? other$lpnNo != null : !this$lpnNo.equals(other$lpnNo)) return false;
        final Object this$whcenterName = this.getWhcenterName();
        final Object other$whcenterName = other.getWhcenterName();
        if (this$whcenterName == null ? other$whcenterName != null : !this$whcenterName.equals(other$whcenterName))
            return false;
        final Object this$projectName = this.getProjectName();
        final Object other$projectName = other.getProjectName();
        if (this$projectName == null ? other$projectName != null : !this$projectName.equals(other$projectName))
            return false;
        final Object this$ownerName = this.getOwnerName();
        final Object other$ownerName = other.getOwnerName();
        if (this$ownerName == null ? other$ownerName != null : !this$ownerName.equals(other$ownerName)) return false;
        final Object this$boxNo = this.getBoxNo();
        final Object other$boxNo = other.getBoxNo();
        if (this$boxNo == null ? other$boxNo != null : !this$boxNo.equals(other$boxNo)) return false;
        // The deletion flag is compared as a string, so "1" and "01" are different values here.
        final Object this$isDele = this.getIsDele();
        final Object other$isDele = other.getIsDele();
        if (this$isDele == null ? other$isDele != null : !this$isDele.equals(other$isDele)) return false;
        final Object this$measure = this.getMeasure();
        final Object other$measure = other.getMeasure();
        if (this$measure == null ? other$measure != null : !this$measure.equals(other$measure)) return false;
        final Object this$creatorName = this.getCreatorName();
        final Object other$creatorName = other.getCreatorName();
        if (this$creatorName == null ? other$creatorName != null : !this$creatorName.equals(other$creatorName))
            return false;
        final Object this$updaterName = this.getUpdaterName();
        final Object other$updaterName = other.getUpdaterName();
        if (this$updaterName == null ? other$updaterName != null : !this$updaterName.equals(other$updaterName))
            return false;
        // LocalDateTime.equals compares the full date and time down to nanoseconds, so two times
        // that differ only in fractions of a second are unequal.
        final Object this$inTime = this.getInTime();
        final Object other$inTime = other.getInTime();
        if (this$inTime == null ? other$inTime != null : !this$inTime.equals(other$inTime)) return false;
        final Object this$stockId = this.getStockId();
        final Object other$stockId = other.getStockId();
        if (this$stockId == null ? other$stockId != null : !this$stockId.equals(other$stockId)) return false;
        final Object this$reason = this.getReason();
        final Object other$reason = other.getReason();
        if (this$reason == null ? other$reason != null : !this$reason.equals(other$reason)) return false;
        final Object this$ownerId = this.getOwnerId();
        final Object other$ownerId = other.getOwnerId();
        if (this$ownerId == null ? other$ownerId != null : !this$ownerId.equals(other$ownerId)) return false;
        final Object this$projectId = this.getProjectId();
        final Object other$projectId = other.getProjectId();
        if (this$projectId == null ? other$projectId != null : !this$projectId.equals(other$projectId)) return false;
        final Object this$whcenterId = this.getWhcenterId();
        final Object other$whcenterId = other.getWhcenterId();
        if (this$whcenterId == null ? other$whcenterId != null : !this$whcenterId.equals(other$whcenterId))
            return false;
        // Each of the six spare columns must match too, so two records that differ only in a spare
        // column are unequal.
        final Object this$prop1 = this.getProp1();
        final Object other$prop1 = other.getProp1();
        if (this$prop1 == null ? other$prop1 != null : !this$prop1.equals(other$prop1)) return false;
        final Object this$prop2 = this.getProp2();
        final Object other$prop2 = other.getProp2();
        if (this$prop2 == null ? other$prop2 != null : !this$prop2.equals(other$prop2)) return false;
        final Object this$prop3 = this.getProp3();
        final Object other$prop3 = other.getProp3();
        if (this$prop3 == null ? other$prop3 != null : !this$prop3.equals(other$prop3)) return false;
        final Object this$prop4 = this.getProp4();
        final Object other$prop4 = other.getProp4();
        if (this$prop4 == null ? other$prop4 != null : !this$prop4.equals(other$prop4)) return false;
        final Object this$prop5 = this.getProp5();
        final Object other$prop5 = other.getProp5();
        if (this$prop5 == null ? other$prop5 != null : !this$prop5.equals(other$prop5)) return false;
        final Object this$prop6 = this.getProp6();
        final Object other$prop6 = other.getProp6();
        if (this$prop6 == null ? other$prop6 != null : !this$prop6.equals(other$prop6)) return false;
        final Object this$supplierId = this.getSupplierId();
        final Object other$supplierId = other.getSupplierId();
        if (this$supplierId == null ? other$supplierId != null : !this$supplierId.equals(other$supplierId))
            return false;
        final Object this$supplierCode = this.getSupplierCode();
        final Object other$supplierCode = other.getSupplierCode();
        if (this$supplierCode == null ? other$supplierCode != null : !this$supplierCode.equals(other$supplierCode))
            return false;
        final Object this$supplierName = this.getSupplierName();
        final Object other$supplierName = other.getSupplierName();
        if (this$supplierName == null ? other$supplierName != null : !this$supplierName.equals(other$supplierName))
            return false;
        // Reached only when every field declared in this class matched. Fields inherited from
        // AutoFillModelExtend were never looked at, so they cannot make two objects unequal.
        return true;
    }

    /**
     * Called on the other object from equals. A subclass that adds fields of its own can override
     * this to refuse comparison with plain WmsStockGhost instances.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WmsStockGhost;
    }

    @Override
    public int hashCode() {
        // Each field folds into the result as result * 59 + fieldHash, and a null field
        // contributes the fixed value 43 instead of a hash.
        final int PRIME = 59;
        int result = 1;
        final Object $initQty = this.getInitQty();
        // Worked example: result starts at 1. A null initQty gives 1 * 59 + 43 = 102. A totalQty
        // of 5 then gives 102 * 59 + 5 = 6023, because Long.hashCode(5) is 5.
        result = result * PRIME + ($initQty == null ? 43 : $initQty.hashCode());
        final Object $totalQty = this.getTotalQty();
        result = result * PRIME + ($totalQty == null ? 43 : $totalQty.hashCode());
        final Object $outLockQty = this.getOutLockQty();
        result = result * PRIME + ($outLockQty == null ? 43 : $outLockQty.hashCode());
        final Object $frozenQty = this.getFrozenQty();
        result = result * PRIME + ($frozenQty == null ? 43 : $frozenQty.hashCode());
        final Object $stocktakeQty = this.getStocktakeQty();
        result = result * PRIME + ($stocktakeQty == null ? 43 : $stocktakeQty.hashCode());
        final Object $id = this.getId();
        // The same fields as in equals go into the hash, so any two objects that are equal produce
        // the same hash code. Changing any field after the object is placed in a HashSet or used
        // as a HashMap key changes its hash, and lookups will no longer find it.
        result = result * PRIME + ($id == null ? 43 : $id.hashCode());
        final Object $inOrderId = this.getInOrderId();
        result = result * PRIME + ($inOrderId == null ? 43 : $inOrderId.hashCode());
        final Object $inOrderDetailId = this.getInOrderDetailId();
        result = result * PRIME + ($inOrderDetailId == null ? 43 : $inOrderDetailId.hashCode());
        final Object $goodsId = this.getGoodsId();
        result = result * PRIME + ($goodsId == null ? 43 : $goodsId.hashCode());
        final Object $goodsCode = this.getGoodsCode();
        result = result * PRIME + ($goodsCode == null ? 43 : $goodsCode.hashCode());
        final Object $goodsName = this.getGoodsName();
        result = result * PRIME + ($goodsName == null ? 43 : $goodsName.hashCode());
        final Object $goodsState = this.getGoodsState();
        result = result * PRIME + ($goodsState == null ? 43 : $goodsState.hashCode());
        final Object $ownerBatchNo = this.getOwnerBatchNo();
        result = result * PRIME + ($ownerBatchNo == null ? 43 : $ownerBatchNo.hashCode());
        final Object $regionId = this.getRegionId();
        result = result * PRIME + ($regionId == null ? 43 : $regionId.hashCode());
        final Object $locationId = this.getLocationId();
        result = result * PRIME + ($locationId == null ? 43 : $locationId.hashCode());
        final Object $locationCode = this.getLocationCode();
        result = result * PRIME + ($locationCode == null ? 43 : $locationCode.hashCode());
        final Object $lpnNo = this.getLpnNo();
        result = result * PRIME + ($lpnNo == null ? 43 : $lpnNo.hashCode());
        final Object $whcenterName = this.getWhcenterName();
        result = result * PRIME + ($whcenterName == null ? 43 : $whcenterName.hashCode());
        final Object $projectName = this.getProjectName();
        result = result * PRIME + ($projectName == null ? 43 : $projectName.hashCode());
        final Object $ownerName = this.getOwnerName();
        result = result * PRIME + ($ownerName == null ? 43 : $ownerName.hashCode());
        final Object $boxNo = this.getBoxNo();
        result = result * PRIME + ($boxNo == null ? 43 : $boxNo.hashCode());
        final Object $isDele = this.getIsDele();
        result = result * PRIME + ($isDele == null ? 43 : $isDele.hashCode());
        final Object $measure = this.getMeasure();
        result = result * PRIME + ($measure == null ? 43 : $measure.hashCode());
        final Object $creatorName = this.getCreatorName();
        result = result * PRIME + ($creatorName == null ? 43 : $creatorName.hashCode());
        final Object $updaterName = this.getUpdaterName();
        result = result * PRIME + ($updaterName == null ? 43 : $updaterName.hashCode());
        final Object $inTime = this.getInTime();
        // LocalDateTime's own hash is used, so it matches LocalDateTime.equals used in equals.
        result = result * PRIME + ($inTime == null ? 43 : $inTime.hashCode());
        final Object $stockId = this.getStockId();
        result = result * PRIME + ($stockId == null ? 43 : $stockId.hashCode());
        final Object $reason = this.getReason();
        result = result * PRIME + ($reason == null ? 43 : $reason.hashCode());
        final Object $ownerId = this.getOwnerId();
        result = result * PRIME + ($ownerId == null ? 43 : $ownerId.hashCode());
        final Object $projectId = this.getProjectId();
        result = result * PRIME + ($projectId == null ? 43 : $projectId.hashCode());
        final Object $whcenterId = this.getWhcenterId();
        result = result * PRIME + ($whcenterId == null ? 43 : $whcenterId.hashCode());
        final Object $prop1 = this.getProp1();
        result = result * PRIME + ($prop1 == null ? 43 : $prop1.hashCode());
        final Object $prop2 = this.getProp2();
        result = result * PRIME + ($prop2 == null ? 43 : $prop2.hashCode());
        final Object $prop3 = this.getProp3();
        result = result * PRIME + ($prop3 == null ? 43 : $prop3.hashCode());
        final Object $prop4 = this.getProp4();
        result = result * PRIME + ($prop4 == null ? 43 : $prop4.hashCode());
        final Object $prop5 = this.getProp5();
        result = result * PRIME + ($prop5 == null ? 43 : $prop5.hashCode());
        final Object $prop6 = this.getProp6();
        result = result * PRIME + ($prop6 == null ? 43 : $prop6.hashCode());
        final Object $supplierId = this.getSupplierId();
        result = result * PRIME + ($supplierId == null ? 43 : $supplierId.hashCode());
        final Object $supplierCode = this.getSupplierCode();
        result = result * PRIME + ($supplierCode == null ? 43 : $supplierCode.hashCode());
        final Object $supplierName = this.getSupplierName();
        result = result * PRIME + ($supplierName == null ? 43 : $supplierName.hashCode());
        // The running product overflows int many times over for real data. Java int arithmetic
        // wraps silently, so the result is still a valid, deterministic hash.
        return result;
    }

    @Override
    public String toString() {
        // Builds the text from every getter in declaration order. Null fields print as "null", and
        // inherited fields are left out. Names, owners and suppliers appear in full, so the output
        // goes wherever the string is logged.
        return "WmsStockGhost(id=" + this.getId() + ", inOrderId=" + this.getInOrderId() + ", inOrderDetailId=" + this.getInOrderDetailId() + ", goodsId=" + this.getGoodsId() + ", goodsCode=" + this.getGoodsCode() + ", goodsName=" + this.getGoodsName() + ", goodsState=" + this.getGoodsState() + ", ownerBatchNo=" + this.getOwnerBatchNo() + ", regionId=" + this.getRegionId() + ", locationId=" + this.getLocationId() + ", locationCode=" + this.getLocationCode() + ", lpnNo=" + this.getLpnNo() + ", initQty=" + this.getInitQty() + ", totalQty=" + this.getTotalQty() + ", outLockQty=" + this.getOutLockQty() + ", frozenQty=" + this.getFrozenQty() + ", stocktakeQty=" + this.getStocktakeQty() + ", whcenterName=" + this.getWhcenterName() + ", projectName=" + this.getProjectName() + ", ownerName=" + this.getOwnerName() + ", boxNo=" + this.getBoxNo() + ", isDele=" + this.getIsDele() + ", measure=" + this.getMeasure() + ", creatorName=" + this.getCreatorName() + ", updaterName=" + this.getUpdaterName() + ", inTime=" + this.getInTime() + ", stockId=" + this.getStockId() + ", reason=" + this.getReason() + ", ownerId=" + this.getOwnerId() + ", projectId=" + this.getProjectId() + ", whcenterId=" + this.getWhcenterId() + ", prop1=" + this.getProp1() + ", prop2=" + this.getProp2() + ", prop3=" + this.getProp3() + ", prop4=" + this.getProp4() + ", prop5=" + this.getProp5() + ", prop6=" + this.getProp6() + ", supplierId=" + this.getSupplierId() + ", supplierCode=" + this.getSupplierCode() + ", supplierName=" + this.getSupplierName() + ")";
    }
}
