/*
 * Builds the changes for a THAW request, where each item's frozenQty is an amount to take off a
 * locked stock row's frozen quantity. Each item becomes a by-id DELTA change of minus that amount,
 * and the total and out-lock are not touched. preValidate requires DELTA mode, a non-empty item
 * list, stock ids and positive amounts. handle rejects a missing row or an amount larger than the
 * frozen balance still left. A per-request map of the amount already thawed for each stock id
 * makes repeated items for the same row draw on one balance.
 */
package com.branovik.stock.base.handler.impl;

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
 * 解冻处理器（THAW）。
 *
 * <p>从 frozenQty 中扣减解冻数量，total 与 outLock 不变。
 */
@Component
public class ThawHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.THAW.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        // TARGET mode is rejected, because the amount is always applied as a decrement.
        Assert.isTrue(dto.getQtyMode() == StockOperateDto.QtyMode.DELTA,
                "THAW 必须使用 DELTA 数量模式");
        Assert.notEmpty(dto.getItems(), "解冻条目不能为空");
        for (StockItem item : dto.getItems()) {
            Assert.notNull(item.getStockId(), "库存ID不能为空");
            Assert.notNull(item.getFrozenQty(), "解冻数量不能为空");
            // Zero is rejected as well as negative amounts.
            Assert.isTrue(item.getFrozenQty() > 0, "解冻数量必须为正数");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        // The history type is set once on the result and applies to every item.
        StockOperationResult result = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.THAW)
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark());

        // Amounts thawed by earlier items of this request, by stock id
        Map<String, Long> thawed = new HashMap<>();
        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            Assert.notNull(existing, "库存不存在: " + item.getStockId());

            // This is the balance still frozen after earlier items of this request that named the
            // same stock id.
            long frozenQty = nz(existing.getFrozenQty()) - thawed.getOrDefault(existing.getId(), 0L);
            long thawQty = item.getFrozenQty();
            // Checked against the locked row, less what earlier items thawed from it, so frozen
            // stock never goes below zero. For example, frozen 5 with thaw 7 is rejected, and a
            // null frozen count acts as 0.
            Assert.isTrue(thawQty <= frozenQty, "解冻数量超过已冻结数量");
            // For example, with frozen 10 and two items thawing 6 then 5: the first sees 10 and
            // passes; the second sees 10−6=4 and is rejected.
            thawed.merge(existing.getId(), thawQty, Long::sum);

            // The negative frozen value on this partial row is a decrement, not a target.
            WmsStock after = WmsStock.partial();
            after.setId(existing.getId());
            // 解冻仅减 frozenQty，total/outLock 不变
            after.setFrozenQty(-thawQty);

            // The origin frozen value is the balance before this item, not the raw row value. A
            // second item on the same row therefore reports the amount left by the first.
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.DELTA)
                    .setOriginTotalQty(nz(existing.getTotalQty()))
                    .setOriginOutLockQty(nz(existing.getOutLockQty()))
                    .setOriginFrozenQty(frozenQty)
                    .setOriginStocktakeQty(nz(existing.getStocktakeQty())));
        }
        return result;
    }

    /**
     * Reads a null quantity as 0.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
