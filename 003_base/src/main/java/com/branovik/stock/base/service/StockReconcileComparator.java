/*
 * Compares a stock operation's outcome against a re-run of it through StockOperateDispatcher and
 * stores one wms_stock_reconcile row per request item. reconcileAsync schedules compareAndRecord
 * to run after the caller's transaction commits. compareAndRecord builds a replay request with a
 * reconcile:-prefixed bizNo, dispatches it, reloads the affected wms_stock rows by stockId and
 * checks four quantities against the caller-supplied legacy snapshot. Each row is marked EQUAL,
 * EXPECTED or DIFF, with a text summary of the differing fields. Any exception escaping the
 * comparison instead yields ERROR rows via saveError. The bean exists only when
 * wms.stock.dispatcher.mode is dual.
 */
package com.branovik.stock.base.service;

import com.branovik.base.util.TransactionUtil;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateDispatcher;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.manager.WmsStockReconcileManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockReconcile;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 库存双跑对账比较器。
 *
 * <p><b>触发条件：</b>{@code wms.stock.dispatcher.mode=dual} 时启用。</p>
 *
 * <p><b>功能：</b>事务提交后，本比较器在异步线程内调用 {@link StockOperateDispatcher#dispatch}
 * 重放同批 {@link StockOperateDto}；读取重放后的 {@code wms_stock} 快照，与传入的 legacy 快照逐项对比，
 * 结果写入 {@code wms_stock_reconcile} 表。</p>
 *
 * <p><b>注意：</b></p>
 * <ul>
 *   <li>双跑模式下，Dispatcher 重放实际上对相同 DB 数据再次执行一次操作。</li>
 *   <li>对于 TRANS_OWNER 操作或请求数量为 0 的明细，差异记为 result=EXPECTED。</li>
 * </ul>
 */
@Component
@ConditionalOnProperty(prefix = "wms.stock.dispatcher", name = "mode", havingValue = "dual")
public class StockReconcileComparator {

    private static final Logger log = LoggerFactory.getLogger(StockReconcileComparator.class);

    @Resource
    private StockOperateDispatcher dispatcher;

    @Resource
    private WmsStockManager wmsStockManager;

    @Resource
    private WmsStockReconcileManager reconcileManager;

    /**
     * 异步执行对账，实际比较在当前事务提交后进行；异常时写入 ERROR 记录。
     *
     * @param dto            原始操作请求（主流程已执行完毕）
     * @param legacySnapshot 主流程操作前快照，可为 null
     */
    public void reconcileAsync(StockOperateDto dto, ReconcileLegacySnapshot legacySnapshot) {
        // The comparison is deferred until the caller's transaction commits, then runs on another thread.
        TransactionUtil.asyncAfterCommit(() -> {
            // The comparison runs detached from the caller after commit, so any exception it
            // throws is caught here. It is logged and turned into ERROR rows rather than
            // propagated.
            try {
                compareAndRecord(dto, legacySnapshot);
            } catch (Exception e) {
                log.error("双跑对账异常 operateType={}, bizNo={}",
                        dto.getOperateType(), dto.getBizNo(), e);
                saveError(dto, legacySnapshot, e);
            }
        });
    }

    /**
     * Steps must run in this order: the replay has to finish before the after snapshot is read, or
     * the new quantities would predate it.
     */
    private void compareAndRecord(StockOperateDto dto, ReconcileLegacySnapshot legacy) {
        // 1. 重放前读取快照（结果不参与比较）
        captureBeforeSnapshot(dto);

        // 2. 重放 Dispatcher，失败只记日志
        StockOperateDto replayDto = buildReplayDto(dto);
        // A failed replay is only logged, so the after snapshot and comparison still run and the
        // rows record whatever state the database holds.
        try {
            dispatcher.dispatch(replayDto);
        } catch (Exception e) {
            log.error("双跑对账 Dispatcher 重放失败（不影响主流程）", e);
        }

        // 3. 读取重放后 after quantity
        Map<String, WmsStock> afterSnap = captureAfterSnapshot(dto);

        // 4. 逐条明细比较 legacy 与重放后数量
        for (StockItem item : dto.getItems()) {
            // Rows carry the original bizNo, not the reconcile:-prefixed one used for the replay.
            WmsStockReconcile record = new WmsStockReconcile()
                    .setOperateType(dto.getOperateType())
                    .setBizNo(dto.getBizNo())
                    .setStockId(item.getStockId());

            // legacy 值取自传入快照；无快照时为 null
            record.setLegacyTotalQty(getLegacy(item.getStockId(), legacy, WmsStock::getTotalQty));
            record.setLegacyOutLockQty(getLegacy(item.getStockId(), legacy, WmsStock::getOutLockQty));
            record.setLegacyFrozenQty(getLegacy(item.getStockId(), legacy, WmsStock::getFrozenQty));
            record.setLegacyStocktakeQty(getLegacy(item.getStockId(), legacy, WmsStock::getStocktakeQty));

            // A stockId with no row after the replay, or a null stockId, leaves all four new
            // quantities null, which counts as a difference wherever the legacy value is set.
            WmsStock newStock = afterSnap.get(item.getStockId());
            if (newStock != null) {
                record.setNewTotalQty(newStock.getTotalQty());
                record.setNewOutLockQty(newStock.getOutLockQty());
                record.setNewFrozenQty(newStock.getFrozenQty());
                record.setNewStocktakeQty(newStock.getStocktakeQty());
            }

            // 各数量逐项相等才算 EQUAL
            if (isDiff(record)) {
                // Example: legacy totalQty 10 and new totalQty 8, with the other three fields
                // equal, gives DIFF with detail "totalQty: 10→8". It gives EXPECTED instead if the
                // operation is TRANS_OWNER or the item's totalQty is 0.
                record.setResult(isExpectedDiff(dto, item) ? "EXPECTED" : "DIFF");
                record.setDiffDetail(buildDiffDetail(record));
            } else {
                record.setResult("EQUAL");
            }

            // Rows are saved one item at a time. An exception partway through sends control to
            // saveError, which writes ERROR rows for every item, including those already saved
            // here.
            reconcileManager.save(record);
        }
    }

    /**
     * 按明细中的 stockId 读取当前库存，返回 stockId -> WmsStock。
     */
    private Map<String, WmsStock> captureBeforeSnapshot(StockOperateDto dto) {
        // Null and blank ids are dropped and duplicates collapsed before the single listByIds
        // call; compareAndRecord discards the returned map, so only the read itself happens.
        List<String> ids = dto.getItems().stream()
                .map(StockItem::getStockId)
                .filter(id -> id != null && !id.isBlank())
                .distinct()
                .toList();
        return wmsStockManager.listByIds(ids).stream()
                .collect(Collectors.toMap(WmsStock::getId, s -> s));
    }

    private Map<String, WmsStock> captureAfterSnapshot(StockOperateDto dto) {
        List<String> ids = dto.getItems().stream()
                .map(StockItem::getStockId)
                .filter(id -> id != null && !id.isBlank())
                .distinct()
                .toList();
        return wmsStockManager.listByIds(ids).stream()
                .collect(Collectors.toMap(WmsStock::getId, s -> s));
    }

    /**
     * Returns null when there is no snapshot, no stocks map, or no entry for the stockId, so eq
     * later treats the legacy side as absent.
     */
    private Long getLegacy(String stockId, ReconcileLegacySnapshot legacy,
                           ToLongFunction<WmsStock> extractor) {
        if (legacy == null || legacy.getStocks() == null) {
            return null;
        }
        WmsStock s = legacy.getStocks().get(stockId);
        return s == null ? null : extractor.applyAsLong(s);
    }

    /**
     * 构造重放用的 Dto：沿用原始的操作类型、数量/锁模式、业务类型与明细，bizNo 加 reconcile: 前缀。
     */
    private StockOperateDto buildReplayDto(StockOperateDto original) {
        // Copies the operate type, quantity and lock modes and business type; a null original
        // bizNo yields the bare "reconcile:".
        StockOperateDto dto = StockOperateDto.of(original.getOperateType())
                .setQtyMode(original.getQtyMode())
                .setLockMode(original.getLockMode())
                .setBusinessType(original.getBusinessType())
                .setBizNo("reconcile:" + (original.getBizNo() != null ? original.getBizNo() : ""));
        // The replay shares the original items list rather than a copy, so the comparison loop
        // reads the same StockItem objects the dispatch received.
        dto.setItems(original.getItems());
        return dto;
    }

    /**
     * Any one of the four quantity pairs differing makes the item a difference; two nulls count as
     * equal.
     */
    private boolean isDiff(WmsStockReconcile r) {
        return !eq(r.getLegacyTotalQty(), r.getNewTotalQty())
                || !eq(r.getLegacyOutLockQty(), r.getNewOutLockQty())
                || !eq(r.getLegacyFrozenQty(), r.getNewFrozenQty())
                || !eq(r.getLegacyStocktakeQty(), r.getNewStocktakeQty());
    }

    /**
     * 判断是否为预期差异（TRANS_OWNER 操作，或明细数量为 0）。
     */
    private boolean isExpectedDiff(StockOperateDto dto, StockItem item) {
        // 所有权转移 — 双跑重放必然 double-count
        if (StockOperateType.TRANS_OWNER.name().equals(dto.getOperateType())) {
            return true;
        }
        // 明细请求数量为 0
        if (item.getTotalQty() != null && item.getTotalQty() == 0L) {
            return true;
        }
        return false;
    }

    private String buildDiffDetail(WmsStockReconcile r) {
        StringBuilder sb = new StringBuilder();
        appendDiff(sb, "totalQty",    r.getLegacyTotalQty(),  r.getNewTotalQty());
        appendDiff(sb, "outLockQty",  r.getLegacyOutLockQty(), r.getNewOutLockQty());
        appendDiff(sb, "frozenQty",   r.getLegacyFrozenQty(), r.getNewFrozenQty());
        appendDiff(sb, "stocktakeQty",r.getLegacyStocktakeQty(), r.getNewStocktakeQty());
        return sb.toString();
    }

    private void appendDiff(StringBuilder sb, String field, Long legacy, Long newVal) {
        if (!eq(legacy, newVal)) {
            // Separates entries with "; " only after the first, e.g. "totalQty: 10→8; frozenQty:
            // null→2".
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(field).append(": ").append(legacy).append("→").append(newVal);
        }
    }

    /**
     * Null-safe Long equality: both null is equal, exactly one null is unequal, otherwise
     * Long.equals compares values.
     */
    private boolean eq(Long a, Long b) {
        if (a == null && b == null) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }

    /**
     * Writes one ERROR row per request item, holding the exception's class name and message and no
     * quantities.
     */
    private void saveError(StockOperateDto dto, ReconcileLegacySnapshot legacy, Exception e) {
        for (StockItem item : dto.getItems()) {
            WmsStockReconcile r = new WmsStockReconcile()
                    .setOperateType(dto.getOperateType())
                    .setBizNo(dto.getBizNo())
                    .setStockId(item.getStockId())
                    .setResult("ERROR")
                    .setErrorMsg(e.getClass().getName() + ": " + e.getMessage());
            reconcileManager.save(r);
        }
    }

    /**
     * 主流程前库存快照，用于与重放后数量对比。
     */
    @Data
    @Accessors(chain = true)
    public static class ReconcileLegacySnapshot {
        /** stockId → 主流程前 WmsStock 快照 */
        private Map<String, WmsStock> stocks;
    }
}
