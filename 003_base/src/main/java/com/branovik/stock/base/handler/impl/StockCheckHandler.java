/*
 * Builds the changes for a STOCK_CHECK request, which move each locked stock row to the target
 * location named in the extensions. If an item carries totalQty, its total is overwritten with
 * that value as well. Items whose stock id is not in lockedStocks are skipped silently. An item
 * with totalQty exactly 0 also adds a full copy of the row, taken before the change, to
 * stocksToGhost, under the reason set on the result.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 库存校验处理器（STOCK_CHECK）。
 *
 * <p>将库存行更新到目标库位，条目给出 totalQty 时覆盖为该值；
 * 数量为 0 的条目登记快照，由引擎批量入幽灵表。
 */
@Component
public class StockCheckHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.STOCK_CHECK.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "条目不能为空");
        // Only the location id is required. The location code is optional and may be written as
        // null.
        Assert.notBlank(dto.extStr(StockExtKeys.TARGET_LOCATION_ID), "目标库位ID不能为空");
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        String targetLocationId = dto.extStr(StockExtKeys.TARGET_LOCATION_ID);
        String targetLocationCode = dto.extStr(StockExtKeys.TARGET_LOCATION_CODE);

        // The ghost reason is "STOCK_CHECK", or "STOCK_CHECK:" followed by bizNo when bizNo is not
        // blank.
        StockOperationResult result = new StockOperationResult()
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setGhostReason(StockOperateType.STOCK_CHECK.name() + (StrUtil.isNotBlank(dto.getBizNo()) ? ":" + dto.getBizNo() : ""));

        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            // A missing row is skipped here, whereas StockMoveHandler and StockTakeHandler reject
            // the request.
            if (existing == null) {
                continue;
            }
            WmsStock after = WmsStock.partial();
            after.setId(existing.getId());
            after.setLocationId(targetLocationId);
            after.setLocationCode(targetLocationCode);
            // A null totalQty leaves the total unchanged, so only the location moves.
            if (item.getTotalQty() != null) {
                after.setTotalQty(item.getTotalQty());
            }

            // TARGET mode means the fields set on after are absolute values. The origin values
            // come from the locked row, with nulls read as 0.
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(nz(existing.getTotalQty()))
                    .setOriginOutLockQty(nz(existing.getOutLockQty()))
                    .setOriginFrozenQty(nz(existing.getFrozenQty()))
                    .setOriginStocktakeQty(nz(existing.getStocktakeQty())));

            // 量=0则入幽灵快照
            if (item.getTotalQty() != null && item.getTotalQty() == 0L) {
                // The snapshot is copied from existing, so it records the old location and
                // quantity, not the updated ones. A null totalQty never triggers it.
                WmsStock snap = new WmsStock();
                BeanUtil.copyProperties(existing, snap);
                result.getStocksToGhost().add(snap);
            }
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
