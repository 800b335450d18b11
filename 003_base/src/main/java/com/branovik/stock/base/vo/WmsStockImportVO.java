/*
 * Holds one imported spreadsheet row of stock data, with easypoi `@Excel` annotations matching
 * each column title to a field. `getUniqueKey` turns a row into a semicolon-joined grouping key.
 * Project and owner always go into the key, and a comma-separated list of granularity codes picks
 * which other fields follow. `equals`, `hashCode` and `toString` all cover every one of the
 * seventeen data fields, so two rows with the same unique key can still be unequal objects.
 */
package com.branovik.stock.base.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.annotation.I18nModelProperty;
import com.branovik.base.enums.stock.ProjectStockGranularityDict;
import com.branovik.base.enums.store.UnitDict;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

/**
 * The four quantity fields start at 0L rather than null, but their setters accept null, and
 * `equals` and `hashCode` treat null as a value of its own.
 */
@I18nModelProperty(value = "WmsStockImportVO", title = "空容器入库")
public class WmsStockImportVO implements Serializable {
    private static final long serialVersionUID = 1L;
    @Excel(name = "项目编码", width = 20)
    private String projectCode;
    @Excel(name = "货主编码", width = 20)
    private String ownerCode;
    @Excel(name = "物料编码", width = 20)
    private String goodsCode;
    @Excel(name = "物料名称", width = 20)
    private String goodsName;
    /**
     * Under easypoi's "text_value" replace convention, the cell text before the underscore is
     * stored as the code after it, so a cell reading 良品 becomes "00" and 不良品 becomes "99".
     */
    @Excel(name = "物料状态", replace = {"良品_00", "不良品_99"}, width = 20)
    private String goodsState;
    @Excel(name = "库位编码", width = 20)
    private String locationCode;
    @Excel(name = "容器编码", width = 20)
    private String lpnNo;
    @Excel(name = "批次号", width = 20)
    private String ownerBatchNo;
    @Excel(name = "箱号", width = 20)
    private String boxNo;
    @Excel(name = "库存总数量", width = 20)
    private Long totalQty = 0L;
    @Excel(name = "出库锁定数量", width = 20)
    private Long outLockQty = 0L;
    @Excel(name = "冻结数量", width = 20)
    private Long frozenQty = 0L;
    @Excel(name = "盘点锁定数量", width = 20)
    private Long stocktakeQty = 0L;
    /**
     * The cell is converted through the `UnitDict` dictionary class, so `measure` holds that
     * dictionary's value rather than raw cell text.
     */
    @Excel(name = "单位", enumDictClass = UnitDict.class, width = 20)
    private String measure;
    @Excel(name = "子库存", width = 20)
    private String subInventory;
    /**
     * `prop1` and `prop2` are read and compared like the other fields, but `getUniqueKey` never
     * adds them.
     */
    @Excel(name = "Container No.", width = 20)
    private String prop1;
    @Excel(name = "Case No.", width = 20)
    private String prop2;

    /**
     * Builds the key in a fixed segment order: project, owner, location, goods, sub-inventory,
     * LPN, owner batch, goods state, box. A null `stockGranularity` throws NullPointerException at
     * the split. An empty string leaves only project and owner. Example: if the string holds just
     * the `LOCATION_ID` and `GOODS_ID` codes and the row has project P1, owner O1, location L1 and
     * goods G1, the result is "P1;O1;L1;G1".
     */
    public String getUniqueKey(String stockGranularity) {
        // The split does not trim, so a code with a space next to its comma will not match any
        // constant. Repeated codes collapse in the set and add their segment only once.
        Set<String> granularitySet = Arrays.stream(stockGranularity.split(",")).collect(Collectors.toSet());
        StringJoiner sj = new StringJoiner(";");
        // `StringJoiner` writes a null element as the text "null", so a missing project or owner
        // still takes up a segment rather than being dropped.
        sj.add(getProjectCode()).add(getOwnerCode());

        // Location and goods are added whenever they are selected, even when blank or null. Only
        // sub-inventory and LPN are skipped when blank.
        if (granularitySet.contains(ProjectStockGranularityDict.LOCATION_ID.getCode())) {
            sj.add(locationCode);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.GOODS_ID.getCode())) {
            sj.add(goodsCode);
        }
        // A blank sub-inventory adds no segment, even when its code is selected, so the key gets
        // shorter rather than holding an empty part.
        if (StrUtil.isNotBlank(subInventory) && granularitySet.contains(ProjectStockGranularityDict.SUB_INVENTORY.getCode())) {
            sj.add(subInventory);
        }
        // Both branches add `ownerBatchNo` under the same test, so the batch segment depends only
        // on the `OWNER_BATCH_NO` code and not on whether an LPN was present. It always follows
        // the LPN segment when both appear.
        if (StrUtil.isNotBlank(lpnNo) && granularitySet.contains(ProjectStockGranularityDict.LPN_NO.getCode())) {
            sj.add(lpnNo);
            if (granularitySet.contains(ProjectStockGranularityDict.OWNER_BATCH_NO.getCode())) {
                sj.add(ownerBatchNo);
            }
        } else {
            if (granularitySet.contains(ProjectStockGranularityDict.OWNER_BATCH_NO.getCode())) {
                sj.add(ownerBatchNo);
            }
        }
        // Selecting `SYSTEM_BATCH_NO` changes nothing in the key. Imported rows carrying the same
        // other values still share a key whatever their system batch would be.
        if (granularitySet.contains(ProjectStockGranularityDict.SYSTEM_BATCH_NO.getCode())) {
            // 系统批次号不计入唯一键
        }
        // Goods state is added as the converted code (for example "00"), not the cell text,
        // because the replace mapping has already run by this point.
        if (granularitySet.contains(ProjectStockGranularityDict.GOODS_STATE.getCode())) {
            sj.add(goodsState);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.BOX_NO.getCode())) {
            sj.add(boxNo);
        }
        // With no optional segments, the joiner yields just "project;owner". It never returns an
        // empty string, because two elements were always added.
        return sj.toString();
    }

    public String getProjectCode() {
        return this.projectCode;
    }

    public String getOwnerCode() {
        return this.ownerCode;
    }

    public String getGoodsCode() {
        return this.goodsCode;
    }

    public String getGoodsName() {
        return this.goodsName;
    }

    public String getGoodsState() {
        return this.goodsState;
    }

    public String getLocationCode() {
        return this.locationCode;
    }

    public String getLpnNo() {
        return this.lpnNo;
    }

    public String getOwnerBatchNo() {
        return this.ownerBatchNo;
    }

    public String getBoxNo() {
        return this.boxNo;
    }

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

    public String getMeasure() {
        return this.measure;
    }

    public String getSubInventory() {
        return this.subInventory;
    }

    public String getProp1() {
        return this.prop1;
    }

    public String getProp2() {
        return this.prop2;
    }

    public void setProjectCode(final String projectCode) {
        this.projectCode = projectCode;
    }

    public void setOwnerCode(final String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public void setGoodsCode(final String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public void setGoodsName(final String goodsName) {
        this.goodsName = goodsName;
    }

    public void setGoodsState(final String goodsState) {
        this.goodsState = goodsState;
    }

    public void setLocationCode(final String locationCode) {
        this.locationCode = locationCode;
    }

    public void setLpnNo(final String lpnNo) {
        this.lpnNo = lpnNo;
    }

    public void setOwnerBatchNo(final String ownerBatchNo) {
        this.ownerBatchNo = ownerBatchNo;
    }

    public void setBoxNo(final String boxNo) {
        this.boxNo = boxNo;
    }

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

    public void setMeasure(final String measure) {
        this.measure = measure;
    }

    public void setSubInventory(final String subInventory) {
        this.subInventory = subInventory;
    }

    public void setProp1(final String prop1) {
        this.prop1 = prop1;
    }

    public void setProp2(final String prop2) {
        this.prop2 = prop2;
    }

    /**
     * Checks, in order: the same reference; the type; that the other object accepts this one
     * through `canEqual`; then every field with null-safe comparison, returning false at the first
     * difference. `goodsName`, `prop1` and `prop2` count here even though the unique key ignores
     * them.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof WmsStockImportVO)) return false;
        final WmsStockImportVO other = (WmsStockImportVO) o;
        // Asking the other object's `canEqual` keeps equality symmetric when a subclass overrides
        // it to reject plain instances of this class.
        if (!other.canEqual(this)) return false;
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
        final Object this$projectCode = this.getProjectCode();
        final Object other$projectCode = other.getProjectCode();
        if (this$projectCode == null ? other$projectCode != null : !this$projectCode.equals(other$projectCode))
            return false;
        final Object this$ownerCode = this.getOwnerCode();
        final Object other$ownerCode = other.getOwnerCode();
        if (this$ownerCode == null ? other$ownerCode != null : !this$ownerCode.equals(other$ownerCode)) return false;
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
        final Object this$locationCode = this.getLocationCode();
        final Object other$locationCode = other.getLocationCode();
        if (this$locationCode == null ? other$locationCode != null : !this$locationCode.equals(other$locationCode))
            return false;
        final Object this$lpnNo = this.getLpnNo();
        final Object other$lpnNo = other.getLpnNo();
        if (this$lpnNo == null ? other$lpnNo != null : !this$lpnNo.equals(other$lpnNo)) return false;
        final Object this$ownerBatchNo = this.getOwnerBatchNo();
        final Object other$ownerBatchNo = other.getOwnerBatchNo();
        if (this$ownerBatchNo == null ? other$ownerBatchNo != null : !this$ownerBatchNo.equals(other$ownerBatchNo))
            return false;
        final Object this$boxNo = this.getBoxNo();
        final Object other$boxNo = other.getBoxNo();
        if (this$boxNo == null ? other$boxNo != null : !this$boxNo.equals(other$boxNo)) return false;
        final Object this$measure = this.getMeasure();
        final Object other$measure = other.getMeasure();
        if (this$measure == null ? other$measure != null : !this$measure.equals(other$measure)) return false;
        final Object this$subInventory = this.getSubInventory();
        final Object other$subInventory = other.getSubInventory();
        if (this$subInventory == null ? other$subInventory != null : !this$subInventory.equals(other$subInventory))
            return false;
        final Object this$prop1 = this.getProp1();
        final Object other$prop1 = other.getProp1();
        if (this$prop1 == null ? other$prop1 != null : !this$prop1.equals(other$prop1)) return false;
        final Object this$prop2 = this.getProp2();
        final Object other$prop2 = other.getProp2();
        if (this$prop2 == null ? other$prop2 != null : !this$prop2.equals(other$prop2)) return false;
        return true;
    }

    /**
     * A subclass that adds fields to its own equality would override this to accept only its own
     * type. Otherwise a base object could equal a subclass object one way but not the other.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof WmsStockImportVO;
    }

    @Override
    public int hashCode() {
        // Folds the same seventeen fields as `equals`, in the same order, so equal objects get
        // equal hashes. Each null field counts as 43. Example: a null first field gives 1 × 59 +
        // 43 = 102 before the next field is folded in. Int overflow simply wraps around.
        final int PRIME = 59;
        int result = 1;
        final Object $totalQty = this.getTotalQty();
        result = result * PRIME + ($totalQty == null ? 43 : $totalQty.hashCode());
        final Object $outLockQty = this.getOutLockQty();
        result = result * PRIME + ($outLockQty == null ? 43 : $outLockQty.hashCode());
        final Object $frozenQty = this.getFrozenQty();
        result = result * PRIME + ($frozenQty == null ? 43 : $frozenQty.hashCode());
        final Object $stocktakeQty = this.getStocktakeQty();
        result = result * PRIME + ($stocktakeQty == null ? 43 : $stocktakeQty.hashCode());
        final Object $projectCode = this.getProjectCode();
        result = result * PRIME + ($projectCode == null ? 43 : $projectCode.hashCode());
        final Object $ownerCode = this.getOwnerCode();
        result = result * PRIME + ($ownerCode == null ? 43 : $ownerCode.hashCode());
        final Object $goodsCode = this.getGoodsCode();
        result = result * PRIME + ($goodsCode == null ? 43 : $goodsCode.hashCode());
        final Object $goodsName = this.getGoodsName();
        result = result * PRIME + ($goodsName == null ? 43 : $goodsName.hashCode());
        final Object $goodsState = this.getGoodsState();
        result = result * PRIME + ($goodsState == null ? 43 : $goodsState.hashCode());
        final Object $locationCode = this.getLocationCode();
        result = result * PRIME + ($locationCode == null ? 43 : $locationCode.hashCode());
        final Object $lpnNo = this.getLpnNo();
        result = result * PRIME + ($lpnNo == null ? 43 : $lpnNo.hashCode());
        final Object $ownerBatchNo = this.getOwnerBatchNo();
        result = result * PRIME + ($ownerBatchNo == null ? 43 : $ownerBatchNo.hashCode());
        final Object $boxNo = this.getBoxNo();
        result = result * PRIME + ($boxNo == null ? 43 : $boxNo.hashCode());
        final Object $measure = this.getMeasure();
        result = result * PRIME + ($measure == null ? 43 : $measure.hashCode());
        final Object $subInventory = this.getSubInventory();
        result = result * PRIME + ($subInventory == null ? 43 : $subInventory.hashCode());
        final Object $prop1 = this.getProp1();
        result = result * PRIME + ($prop1 == null ? 43 : $prop1.hashCode());
        final Object $prop2 = this.getProp2();
        result = result * PRIME + ($prop2 == null ? 43 : $prop2.hashCode());
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, with null values as "null". The field order differs from the order
        // `equals` and `hashCode` use, so the printed text reflects nothing about comparison
        // order.
        return "WmsStockImportVO(projectCode=" + this.getProjectCode() + ", ownerCode=" + this.getOwnerCode() + ", goodsCode=" + this.getGoodsCode() + ", goodsName=" + this.getGoodsName() + ", goodsState=" + this.getGoodsState() + ", locationCode=" + this.getLocationCode() + ", lpnNo=" + this.getLpnNo() + ", ownerBatchNo=" + this.getOwnerBatchNo() + ", boxNo=" + this.getBoxNo() + ", totalQty=" + this.getTotalQty() + ", outLockQty=" + this.getOutLockQty() + ", frozenQty=" + this.getFrozenQty() + ", stocktakeQty=" + this.getStocktakeQty() + ", measure=" + this.getMeasure() + ", subInventory=" + this.getSubInventory() + ", prop1=" + this.getProp1() + ", prop2=" + this.getProp2() + ")";
    }
}
