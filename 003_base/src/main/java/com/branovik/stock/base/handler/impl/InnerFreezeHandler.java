/*
 * Freezes part of a stock's usable quantity by stock id. Each item must name a row already present
 * in the locked-stock map. The change carries the frozen amount as a DELTA, with origin values
 * taken from that row. Items hitting the same stock are checked cumulatively within one request,
 * so their sum cannot exceed the usable quantity read from the locked row.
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
 * 内部冻结（usage → frozen）。DELTA 模式。
 * <p>
 * 入参约定：frozenQty 为冻结数量（正数），不得超过可用数量。
 */
@Component
public class InnerFreezeHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.INNER_FREEZE.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.isTrue(dto.getQtyMode() == StockOperateDto.QtyMode.DELTA,
                "FREEZE 必须使用 DELTA 数量模式");
        Assert.notEmpty(dto.getItems(), "冻结条目不能为空");
        for (StockItem item : dto.getItems()) {
            Assert.notNull(item.getStockId(), "库存ID不能为空");
            Assert.notNull(item.getFrozenQty(), "冻结数量不能为空");
            // Zero and negative amounts are rejected here, so handle sees only positive deltas.
            Assert.isTrue(item.getFrozenQty() > 0, "冻结数量必须为正数");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        StockOperationResult result = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.INNER_FREEZE)
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark());

        // Quantities frozen by earlier items of this request, by stock id
        Map<String, Long> frozen = new HashMap<>();
        for (StockItem item : dto.getItems()) {
            // Stocks come only from the locked map, keyed by stock id, and a missing id fails the
            // whole request.
            WmsStock existing = lockedStocks.get(item.getStockId());
            Assert.notNull(existing, "库存不存在: " + item.getStockId());

            // Both the origin frozen amount and the freezable amount are adjusted by what earlier
            // items in this request froze. For example, with usage 10 and frozen 1, item one
            // freezes 4 and passes with origin 1. Item two then sees freezable 6: asking for 7
            // fails, while asking for 6 passes with origin 5.
            long originFrozenQty = nz(existing.getFrozenQty()) + frozen.getOrDefault(existing.getId(), 0L);
            long canFreezeQty = nz(existing.getUsageQty()) - frozen.getOrDefault(existing.getId(), 0L);
            long delta = item.getFrozenQty();
            Assert.isTrue(delta <= canFreezeQty, "冻结数量超过可冻结数量");
            frozen.merge(existing.getId(), delta, Long::sum);

            WmsStock after = WmsStock.partial();
            after.setId(existing.getId());
            // Only the frozen delta is carried, and the other quantities are left unset on the
            // partial object.
            after.setFrozenQty(delta);

            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.DELTA)
                    .setOriginTotalQty(nz(existing.getTotalQty()))
                    .setOriginOutLockQty(nz(existing.getOutLockQty()))
                    .setOriginFrozenQty(originFrozenQty)
                    .setOriginStocktakeQty(nz(existing.getStocktakeQty())));
        }
        return result;
    }

    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
