/*
 * Turns the quantity changes in a StockOperationResult into WmsStockHistory rows and inserts them
 * in one batch. recordAll hands each change to build and drops the ones build rejects. build picks
 * the history type, computes the before and after totals through computeAfterQty and nz, reloads
 * the stored stock row for update-type writes, and copies the dimension fields. buildLockHistory
 * makes a single zero-quantity marker row; it does not save it, so the caller must persist it.
 */
package com.branovik.stock.base.service;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.util.AuthenticationUtil;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.base.manager.WmsStockHistoryManager;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockHistory;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 库存历史记录构建器。
 *
 * <p>历史字段取值规则（关键）：
 * <ul>
 *   <li><b>原总数 originalQty</b>：取 {@link StockOperationResult.StockChange#getOriginTotalQty()}（操作前的库存总数）。</li>
 *   <li><b>变动后总数 afterQty</b>：
 *     <ul>
 *       <li>TARGET 模式：直接取 stock.totalQty（target = after）</li>
 *       <li>DELTA 模式：= originTotalQty + delta（记录层面的 after）</li>
 *     </ul>
 *   </li>
 *   <li><b>变动数量 qty</b>：= <code>|originTotalQty - afterQty|</code>：
 *     <ul>
 *       <li>入库+100：原 0 → 后 100，qty=100</li>
 *       <li>出库-100：原 120 → 后 20，qty=100</li>
 *       <li>盘点调为70：原 120 → 后 70，qty=50</li>
 *       <li>盘点调为0：原 50 → 后 0，qty=50</li>
 *       <li>无变化：原 20 → 后 20，qty=0</li>
 *     </ul>
 *   </li>
 * </ul>
 * </p>
 *
 * <p>单号字段（bizNo）：优先取 {@link StockOperationResult.StockChange#getSourceItem()}.bizNo（单据明细层），
 * 其次取结果层 {@link StockOperationResult#getBizNo()}。</p>
 *
 * <p>加锁/取消锁行为（{@link StockOperationResult#isLockHistory()}）：
 * qty 记为 0 而非差值。</p>
 */
@Component
public class WmsStockHistoryBuilder {

    private static final Logger log = LoggerFactory.getLogger(WmsStockHistoryBuilder.class);

    /**
     * Receives the whole list of built rows in one saveBatch call from recordAll.
     */
    @Resource
    private WmsStockHistoryManager wmsStockHistoryManager;

    /**
     * Used only in build, to reload the stored stock row when a change updated an existing record.
     */
    @Resource
    private WmsStockManager wmsStockManager;

    /**
     * 批量构建并落库所有库存变更对应的历史记录，一次性批量插入。
     */
    public void recordAll(StockOperationResult result) {
        // With no changes there is nothing to record, so saveBatch is never called with an empty
        // list.
        if (result.getChanges() == null || result.getChanges().isEmpty()) {
            return;
        }
        // Sized for the full number of changes, but rows that build rejects are left out, so the
        // list can end up shorter.
        List<WmsStockHistory> histories = new ArrayList<>(result.getChanges().size());
        for (StockOperationResult.StockChange change : result.getChanges()) {
            // build returns null for a change without a stock or without any history type, so such
            // changes are skipped instead of failing the batch.
            WmsStockHistory h = build(change, result);
            if (h != null) {
                histories.add(h);
            }
        }
        // If every change was skipped, no insert is issued.
        if (!histories.isEmpty()) {
            wmsStockHistoryManager.saveBatch(histories);
        }
    }

    /**
     * 单条变更 → WmsStockHistory 构造。
     */
    private WmsStockHistory build(StockOperationResult.StockChange change, StockOperationResult result) {
        // This is the row the change wrote; for an update it may carry only the changed fields.
        WmsStock stock = change.getStock();
        if (stock == null) {
            return null;
        }
        // ---- 历史类型：变更级优先，结果级兜底 ----
        WmsStockHistoryTypeDict historyType = change.getHistoryType() != null ? change.getHistoryType() : result.getHistoryType();
        if (historyType == null) {
            // 无类型不记录
            return null;
        }

        // ---- 数量计算 ----
        long originalQty = nz(change.getOriginTotalQty());
        // Worked example: in DELTA mode with origin 120 and a stock totalQty of -100, afterQty is
        // 20 and qty becomes |120 - 20| = 100.
        long afterQty = computeAfterQty(change, result);
        // 加锁/取消锁事件：变动数量固定记 0，originalQty=afterQty
        long qty = result.isLockHistory() ? 0 : Math.abs(originalQty - afterQty);

        // An update row carries only the fields it changes, so the dimensions come from the row as stored.
        if (change.getStrategy() != StockOperationResult.WriteStrategy.SAVE_NEW
                && change.getStrategy() != StockOperationResult.WriteStrategy.NO_OP && stock.getId() != null) {
            // The reload comes after the quantities are fixed, so it affects only the dimension
            // and audit fields. If the lookup finds nothing, the in-memory row is kept. SAVE_NEW
            // and NO_OP changes, and rows without an id, are never reloaded.
            stock = Objects.requireNonNullElse(wmsStockManager.getById(stock.getId()), stock);
        }

        WmsStockHistory h = new WmsStockHistory();

        // Only the dictionary code is stored, not the enum.
        h.setType(historyType.getCode());

        // ---- 维度字段：直接从 stock 扁平化 ----
        h.setWhcenterId(stock.getWhcenterId());
        // Several stock fields land under other names: whcenterName becomes warehouseName,
        // ownerBatchNo becomes batchNo, locationCode becomes cargoLocationsCode and lpnNo becomes
        // containerCode.
        h.setWarehouseName(stock.getWhcenterName());
        h.setOwnerId(stock.getOwnerId());
        h.setOwnerName(stock.getOwnerName());
        h.setProjectId(stock.getProjectId());
        h.setProjectName(stock.getProjectName());
        h.setGoodsId(stock.getGoodsId());
        h.setGoodsCode(stock.getGoodsCode());
        h.setGoodsName(stock.getGoodsName());
        h.setBatchNo(stock.getOwnerBatchNo());
        h.setCargoLocationsCode(stock.getLocationCode());
        h.setContainerCode(stock.getLpnNo());
        h.setBoxNo(stock.getBoxNo());
        h.setProp1(stock.getProp1());
        h.setProp2(stock.getProp2());
        h.setProp3(stock.getProp3());
        h.setProp4(stock.getProp4());
        h.setProp5(stock.getProp5());
        h.setProp6(stock.getProp6());
        h.setSupplierId(stock.getSupplierId());
        h.setSupplierCode(stock.getSupplierCode());
        h.setSupplierName(stock.getSupplierName());
        h.setUnits(stock.getMeasure());

        // ---- 数量三元化 ----
        h.setQty(BigDecimal.valueOf(qty).abs());
        // 原总数：加锁/取消锁事件 origin 记为 afterQty；其余操作取真实 originTotalQty
        h.setOriginalQty(BigDecimal.valueOf(result.isLockHistory() ? afterQty : originalQty));
        // afterQty is always the computed value, so for lock events originalQty and afterQty are
        // equal and qty is 0.
        h.setAfterQty(BigDecimal.valueOf(afterQty));

        // ---- 备注 + 原因单号 + 业务类型 ----
        String remark = change.getRemark() != null ? change.getRemark() : result.getRemark();
        // A change-level remark wins; otherwise the result-level remark is used, and it may be
        // null.
        h.setRemark(remark);

        // The line-level number wins over the result-level one; see resolveBizNo.
        h.setBizNo(resolveBizNo(change, result));
        // The task code has no change-level override; every row from one result gets the same
        // value.
        h.setWmsTaskCode(result.getWmsTaskCode());

        // 业务类型：变更级优先，结果级兜底
        BusinessTypeEnum bizType = change.getBusinessType() != null ? change.getBusinessType() : result.getBusinessType();
        // With no business type at either level, the field stays unset.
        if (bizType != null) {
            h.setBusinessType(bizType.getCode());
        }

        // When the row was reloaded, this is the id of the stored record.
        h.setStockId(stock.getId());
        // Only when no user is authenticated are the creator and updater fields copied from the
        // stock row's creator; otherwise this method leaves them unset.
        if (AuthenticationUtil.authenticationEmpty()) {
            h.setCreateBy(stock.getCreateBy());
            h.setCreatorName(stock.getCreatorName());
            h.setUpdateBy(stock.getCreateBy());
            h.setUpdaterName(stock.getCreatorName());
        }

        return h;
    }

    /**
     * 计算记录侧的 afterQty（变更后总数）。
     * <ul>
     *   <li>TARGET 模式：stock.totalQty 等于 afterQty（target = after）</li>
     *   <li>DELTA 模式：originTotalQty + delta = afterQty</li>
     * </ul>
     */
    private long computeAfterQty(StockOperationResult.StockChange change, StockOperationResult result) {
        // A row that does not set totalQty leaves the total as it was.
        if (change.getStock().getTotalQty() == null) {
            // Example: a partial update row with a null totalQty and origin 50 gives after 50 and
            // qty 0.
            return nz(change.getOriginTotalQty());
        }
        // Example: TARGET with origin 120 and totalQty 70 gives after 70, so qty is 50.
        if (change.getApplyMode() == StockOperationResult.QtyApplyMode.TARGET) {
            return nz(change.getStock().getTotalQty());
        }
        // In DELTA mode the stock's totalQty holds the signed change, so origin 0 plus delta +100
        // gives after 100.
        long origin = nz(change.getOriginTotalQty());
        long delta = nz(change.getStock().getTotalQty());
        return origin + delta;
    }

    /**
     * 取单号：明细级优先，结果级兜底。
     */
    private String resolveBizNo(StockOperationResult.StockChange change, StockOperationResult result) {
        // The source item's number is used only when both the item and its bizNo are non-null.
        // Otherwise the result-level number is returned, which may also be null.
        if (change.getSourceItem() != null && change.getSourceItem().getBizNo() != null) {
            return change.getSourceItem().getBizNo();
        }
        return result.getBizNo();
    }

    /**
     * Treats a missing quantity as 0, so a null origin counts as an empty starting stock.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }

    /**
     * 构造仅作为事件标记的库存历史（加锁/取消锁）。
     * 保留 {@code type + businessType} 双维度。<br/>
     * {@code qty} 固定 0；{@code originalQty / afterQty} 均记为传入的 totalQty。
     */
    public WmsStockHistory buildLockHistory(WmsStock stock,
                                            WmsStockHistoryTypeDict type,
                                            BusinessTypeEnum bizType,
                                            String bizNo,
                                            Long totalQty,
                                            Long lockQty,
                                            String remark) {
        // stock and type are dereferenced without checks, so both must be non-null; bizType,
        // totalQty and remark may be null.
        WmsStockHistory h = new WmsStockHistory();
        h.setType(type.getCode());
        h.setWhcenterId(stock.getWhcenterId());
        h.setWarehouseName(stock.getWhcenterName());
        h.setOwnerId(stock.getOwnerId());
        h.setOwnerName(stock.getOwnerName());
        h.setProjectId(stock.getProjectId());
        h.setProjectName(stock.getProjectName());
        h.setGoodsId(stock.getGoodsId());
        h.setGoodsCode(stock.getGoodsCode());
        h.setGoodsName(stock.getGoodsName());
        h.setBatchNo(stock.getOwnerBatchNo());
        h.setCargoLocationsCode(stock.getLocationCode());
        h.setContainerCode(stock.getLpnNo());
        h.setBoxNo(stock.getBoxNo());
        h.setProp1(stock.getProp1());
        h.setProp2(stock.getProp2());
        h.setProp3(stock.getProp3());
        h.setProp4(stock.getProp4());
        h.setProp5(stock.getProp5());
        h.setProp6(stock.getProp6());
        h.setSupplierId(stock.getSupplierId());
        h.setSupplierCode(stock.getSupplierCode());
        h.setSupplierName(stock.getSupplierName());
        h.setUnits(stock.getMeasure());
        // 事件标记：origin/after 记为 totalQty 入参（为空记 0），qty=0
        h.setQty(BigDecimal.ZERO);
        // A null totalQty is written as 0 on both sides, keeping origin equal to after.
        h.setOriginalQty(BigDecimal.valueOf(Objects.requireNonNullElse(totalQty, 0L)));
        h.setAfterQty(BigDecimal.valueOf(Objects.requireNonNullElse(totalQty, 0L)));
        h.setRemark(remark);
        h.setBizNo(bizNo);
        if (bizType != null) {
            h.setBusinessType(bizType.getCode());
        }
        h.setStockId(stock.getId());
        // Unlike build, this method sets no creator or updater fields and no task code.
        return h;
    }
}
