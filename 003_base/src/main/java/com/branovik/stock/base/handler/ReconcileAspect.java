/*
 * Wraps the dispatcher's single and batch entry points, reads the affected stock rows before and
 * after the call, and stores one reconcile row per item marked EQUAL or DIFF. Both advices build
 * their snapshot maps through captureSnapshot and pass them to recordReconcile, which puts the
 * earlier map in the legacy fields and the later map in the new fields, then grades them with
 * isDiff and buildDiffDetail. Rows are written only after proceed returns normally; if the
 * dispatch throws, the exception passes through and nothing is recorded.
 */
package com.branovik.stock.base.handler;

import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.manager.WmsStockReconcileManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockReconcile;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.stereotype.Component;

/**
 * 双跑对账切面。
 *
 * 仅当 wms.stock.dispatcher.mode=dual 时激活。
 * 切入 StockOperateDispatcher.dispatch / dispatchBatch，对比调度前后的库存快照，
 * 将结果写入 wms_stock_reconcile。
 */
@Aspect
@Component
@ConditionalOnProperty(prefix = "wms.stock.dispatcher", name = "mode", havingValue = "dual")
public class ReconcileAspect {

    private static final Logger log = LoggerFactory.getLogger(ReconcileAspect.class);

    @Resource
    private WmsStockManager wmsStockManager;

    @Resource
    private WmsStockReconcileManager reconcileManager;

    /**
     * 环绕通知：对 dispatch 前后的库存快照做对账。
     */
    @Around("execution(* com.branovik.stock.base.handler.StockOperateDispatcher.dispatch(..)) && args(dto)")
    public Object aroundDispatch(ProceedingJoinPoint joinPoint, StockOperateDto dto) throws Throwable {
        Map<String, WmsStock> beforeSnap = captureSnapshot(dto);
        Object result = joinPoint.proceed();
        Map<String, WmsStock> afterSnap = captureSnapshot(dto);
        // Runs only when proceed returned normally, and the dispatcher's return value is passed
        // back unchanged.
        recordReconcile(dto, beforeSnap, afterSnap);
        return result;
    }

    /**
     * 环绕通知：对 dispatchBatch 之后的库存快照做对账。
     */
    @Around("execution(* com.branovik.stock.base.handler.StockOperateDispatcher.dispatchBatch(..)) && args(dtos)")
    public Object aroundDispatchBatch(ProceedingJoinPoint joinPoint, List<StockOperateDto> dtos) throws Throwable {
        for (StockOperateDto dto : dtos) {
            captureSnapshot(dto);
        }
        Object result = joinPoint.proceed();
        for (StockOperateDto dto : dtos) {
            // Each after map is read once the whole batch has run, so two dtos touching the same
            // stock both see its final state, not the state after their own step.
            Map<String, WmsStock> afterSnap = captureSnapshot(dto);
            // 批量场景不保留调度前快照，以空快照对比 after 快照，仅作粗账
            recordReconcile(dto, new HashMap<>(), afterSnap);
        }
        return result;
    }

    /**
     * 抓取 dto 关联库存的快照 Map（stockId → WmsStock）。
     */
    private Map<String, WmsStock> captureSnapshot(StockOperateDto dto) {
        // Null and blank ids are dropped and duplicates collapsed, so each row is fetched once; an
        // id that matches no row simply has no entry in the map.
        List<String> ids = dto.getItems().stream()
                .map(StockItem::getStockId)
                .filter(id -> id != null && !id.isBlank())
                .distinct()
                .collect(Collectors.toList());
        if (ids.isEmpty()) return new HashMap<>();
        return wmsStockManager.listByIds(ids).stream()
                .collect(Collectors.toMap(WmsStock::getId, s -> s, (a, b) -> a));
    }

    /**
     * 对比前后两份快照，结果写入 wms_stock_reconcile。
     */
    private void recordReconcile(StockOperateDto dto,
                                 Map<String, WmsStock> before,
                                 Map<String, WmsStock> after) {
        // Writes one row per item, not per distinct stock, so two items naming the same stock give
        // two rows with the same snapshots.
        for (StockItem item : dto.getItems()) {
            String stockId = item.getStockId();
            if (stockId == null || stockId.isBlank()) continue;
            WmsStock b = before.get(stockId);
            WmsStock a = after.get(stockId);
            WmsStockReconcile r = new WmsStockReconcile()
                    .setOperateType(dto.getOperateType())
                    .setBizNo(dto.getBizNo())
                    .setStockId(stockId);
            // A missing snapshot leaves that side's four fields null, and eq treats null as a
            // value of its own: with the empty before map of a batch, a stock that still exists
            // afterwards with any quantity set counts as DIFF, while a stock that is gone yields
            // nulls on both sides and counts as EQUAL.
            if (b != null) {
                r.setLegacyTotalQty(b.getTotalQty())
                        .setLegacyOutLockQty(b.getOutLockQty())
                        .setLegacyFrozenQty(b.getFrozenQty())
                        .setLegacyStocktakeQty(b.getStocktakeQty());
            }
            if (a != null) {
                r.setNewTotalQty(a.getTotalQty())
                        .setNewOutLockQty(a.getOutLockQty())
                        .setNewFrozenQty(a.getFrozenQty())
                        .setNewStocktakeQty(a.getStocktakeQty());
            }
            // 判定 DIFF
            if (isDiff(r)) {
                // For example, totalQty 10 before and 7 after, with the other fields unchanged,
                // gives the detail text "totalQty: 10→7".
                r.setResult("DIFF");
                r.setDiffDetail(buildDiffDetail(r));
            } else {
                r.setResult("EQUAL");
            }
            try {
                // A failed save is logged and swallowed, so one reconcile write never stops the
                // remaining items or the advice's return.
                reconcileManager.save(r);
            } catch (Exception e) {
                log.error("双跑对账写入失败 stockId={}, operateType={}", stockId, dto.getOperateType(), e);
            }
        }
    }

    private boolean isDiff(WmsStockReconcile r) {
        return !eq(r.getLegacyTotalQty(), r.getNewTotalQty())
                || !eq(r.getLegacyOutLockQty(), r.getNewOutLockQty())
                || !eq(r.getLegacyFrozenQty(), r.getNewFrozenQty())
                || !eq(r.getLegacyStocktakeQty(), r.getNewStocktakeQty());
    }

    private String buildDiffDetail(WmsStockReconcile r) {
        StringBuilder sb = new StringBuilder();
        appendDiff(sb, "totalQty", r.getLegacyTotalQty(), r.getNewTotalQty());
        appendDiff(sb, "outLockQty", r.getLegacyOutLockQty(), r.getNewOutLockQty());
        appendDiff(sb, "frozenQty", r.getLegacyFrozenQty(), r.getNewFrozenQty());
        appendDiff(sb, "stocktakeQty", r.getLegacyStocktakeQty(), r.getNewStocktakeQty());
        return sb.toString();
    }

    /**
     * Only differing fields are appended, joined by "; ", and a null prints as null, e.g. legacy
     * null and new 5 give "frozenQty: null→5".
     */
    private void appendDiff(StringBuilder sb, String name, Long legacy, Long n) {
        if (!eq(legacy, n)) {
            if (sb.length() > 0) sb.append("; ");
            sb.append(name).append(": ").append(legacy).append("→").append(n);
        }
    }

    /**
     * Two nulls are equal and one null never equals a number; otherwise Long.equals compares the
     * values.
     */
    private boolean eq(Long a, Long b) {
        if (a == null && b == null) return true;
        if (a == null || b == null) return false;
        return a.equals(b);
    }
}
