/*
 * Plans stock changes for an empty-container import. Each item's template is matched against
 * existing stock. An unmatched item becomes a new row whose total is the item's quantity, and a
 * matched item becomes an id-based update in DELTA mode. Unlike the inbound handlers, it does not
 * modify the template's id or other fields before the lookup, and handle never consults the
 * locked-stock map.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;

import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;

import jakarta.annotation.Resource;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class EmptyContainerImportHandler implements StockOperateHandler {

    @Resource
    private WmsStockManager wmsStockManager;

    @Override
    public String getOperateType() {
        return StockOperateType.EMPTY_CONTAINER_IMPORT.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        // Items need only a template; quantities may be null, and the new-row path reads a null
        // total as zero.
        Assert.notEmpty(dto.getItems(), "导入条目不能为空");
        for (StockItem item : dto.getItems()) {
            Assert.notNull(item.getStockTemplate(), "库存模板不能为空");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        StockOperationResult result = new StockOperationResult()
                .setBizNo(dto.getBizNo())
                .setRemark(dto.getRemark());
        // 注：不设置 historyType

        for (StockItem item : dto.getItems()) {
            WmsStock tpl = item.getStockTemplate();
            WmsStock existing = wmsStockManager.findExistingStock(tpl);

            if (existing == null) {
                WmsStock newStock = new WmsStock();
                BeanUtil.copyProperties(tpl, newStock);
                newStock.setTotalQty(nz(item.getTotalQty()));

                // StockChange.of sets the row, the strategy and TARGET mode, and no origin
                // quantities are set for a row that does not exist yet.
                result.getChanges().add(StockOperationResult.StockChange.of(
                        newStock,
                        StockOperationResult.WriteStrategy.SAVE_NEW,
                        StockOperationResult.QtyApplyMode.TARGET
                ).setSourceItem(item));
            } else {
                // The update carries the item's total as given, plus the out-lock, frozen and
                // stocktake quantities only when the item supplies them. All of these are passed
                // with DELTA mode.
                WmsStock after = WmsStock.partial();
                after.setId(existing.getId());
                after.setTotalQty(item.getTotalQty());
                if (item.getOutLockQty() != null) {
                    after.setOutLockQty(item.getOutLockQty());
                }
                if (item.getFrozenQty() != null) {
                    after.setFrozenQty(item.getFrozenQty());
                }
                if (item.getStocktakeQty() != null) {
                    after.setStocktakeQty(item.getStocktakeQty());
                }

                // The origin values are snapshots of the matched row with nulls read as zero,
                // giving whatever applies the change a baseline for each of the four quantities.
                result.getChanges().add(new StockOperationResult.StockChange()
                        .setSourceItem(item)
                        .setStock(after)
                        .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                        .setApplyMode(StockOperationResult.QtyApplyMode.DELTA)
                        .setOriginTotalQty(nz(existing.getTotalQty()))
                        .setOriginOutLockQty(nz(existing.getOutLockQty()))
                        .setOriginFrozenQty(nz(existing.getFrozenQty()))
                        .setOriginStocktakeQty(nz(existing.getStocktakeQty())));
            }
        }
        return result;
    }

    /**
     * Reads a null quantity as zero.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
