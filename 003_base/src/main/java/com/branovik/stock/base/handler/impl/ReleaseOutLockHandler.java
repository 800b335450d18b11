/*
 * Builds the changes for a RELEASE_OUT_LOCK request, which lower the out-lock quantity of stock
 * rows already loaded into lockedStocks. The changes are returned as by-id updates in a
 * StockOperationResult, not written here. If the targetOutLockQty extension is present, every
 * matched row is set to that value, floored at 0. Otherwise each item's outLockQty is subtracted
 * from the row's out-lock. Items whose stock id is not in the map are skipped without error. A
 * per-request map holds the running out-lock, so several items for the same row subtract one after
 * another.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.lang.Assert;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 释放出库锁定处理器。
 * 优先 extensions.targetOutLockQty（TARGET 模式，>=0）；否则按 item.getOutLockQty 减量（>=0）
 */
@Component
public class ReleaseOutLockHandler implements StockOperateHandler {

    /**
     * Extension flag. When true, the result is tagged with ADJUST history and each change gets a
     * remark; otherwise both stay unset.
     */
    public static final String EXT_WRITE_HISTORY = "writeHistory";
    /**
     * Extension key for target mode. When it is absent the converted value is null, and handle
     * falls back to delta mode.
     */
    public static final String EXT_TARGET_VALUE = "targetOutLockQty";

    @Override
    public String getOperateType() {
        return StockOperateType.RELEASE_OUT_LOCK.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "释放条目不能为空");
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        boolean writeHistory = dto.extBool(EXT_WRITE_HISTORY);
        // Read once per request, so in target mode every item gets the same value.
        Long targetValue = Convert.toLong(dto.ext(EXT_TARGET_VALUE));

        StockOperationResult result = new StockOperationResult()
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark());
        // The history type is set only when history is requested and is otherwise left at the
        // result's default.
        if (writeHistory) {
            result.setHistoryType(WmsStockHistoryTypeDict.ADJUST);
        }

        // Out-lock left by earlier items of this request, by stock id
        Map<String, Long> outLockLeft = new HashMap<>();
        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            if (existing == null) {
                continue;
            }
            // The first item for a stock id starts from the row's outLockQty, with null read as 0.
            // Later items start from what the previous item left. For example, with out-lock 10
            // and items releasing 4 then 3, the first gives 10→6 and the second 6→3.
            long originOutLock = outLockLeft.getOrDefault(existing.getId(), nz(existing.getOutLockQty()));

            // The partial row carries only the id and the field being changed, so other columns
            // are left as they are.
            WmsStock after = WmsStock.partial();
            after.setId(existing.getId());

            // Target mode neither reads nor updates the running map. A negative target is written
            // as 0, but the remark shows the unclamped value.
            if (targetValue != null) {
                // TARGET 模式（允许 0）
                after.setOutLockQty(Math.max(targetValue, 0L));
                result.getChanges().add(buildChange(item, after,
                        StockOperationResult.QtyApplyMode.TARGET, existing,
                        writeHistory ? "出库锁定释放至" + targetValue : null));
            } else {
                // DELTA 模式：item.outLockQty 为释放数量
                Assert.notNull(item.getOutLockQty(), "释放数量不能为空（DELTA 模式）");
                // Floored at zero, so releasing 15 from 10 gives 0 rather than -5.
                long newOutLock = Math.max(originOutLock - item.getOutLockQty(), 0L);
                after.setOutLockQty(newOutLock);
                // Recorded for later items of the same row. The trailing setOriginOutLockQty below
                // replaces the row value that buildChange copied, so each change's origin is the
                // value that item started from.
                outLockLeft.put(existing.getId(), newOutLock);
                // 已算出目标值、按 id 直接更新，applyMode 用 TARGET
                result.getChanges().add(buildChange(item, after,
                        StockOperationResult.QtyApplyMode.TARGET, existing,
                        writeHistory ? "出库锁定释放" + item.getOutLockQty() : null).setOriginOutLockQty(originOutLock));
            }
        }
        return result;
    }

    /**
     * Every change is an UPDATE_BY_ID. The origin quantities are copied from the locked row, with
     * nulls read as 0.
     */
    private StockOperationResult.StockChange buildChange(StockItem item, WmsStock after,
                                                        StockOperationResult.QtyApplyMode mode,
                                                        WmsStock existing, String remark) {
        return new StockOperationResult.StockChange()
                .setSourceItem(item)
                .setStock(after)
                .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                .setApplyMode(mode)
                .setOriginTotalQty(nz(existing.getTotalQty()))
                .setOriginOutLockQty(nz(existing.getOutLockQty()))
                .setOriginFrozenQty(nz(existing.getFrozenQty()))
                .setOriginStocktakeQty(nz(existing.getStocktakeQty()))
                .setRemark(remark);
    }

    /**
     * Reads a null quantity as 0.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
