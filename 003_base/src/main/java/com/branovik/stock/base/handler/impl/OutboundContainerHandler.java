/*
 * Builds the change set for sending whole containers out: each listed stock gets total_qty set to
 * 0 through an update by id, and its record is kept. Each stock must be among the locked stocks,
 * and every one of them is also snapshotted into stocksToGhost. Its out-lock, frozen and stocktake
 * values are recorded as origins but are not changed. The caller applies the changes and handles
 * the ghosts.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 空容器出库
 * <p>
 * 输入：stockItem 列表，每条包含欲出库的 stockId
 * 处理逻辑：
 *   将对应库存每条记录的 totalQty 更新为 0
 *   底层以 WriteStrategy.UPDATE_BY_ID + QtyApplyMode.TARGET 写操作，等效于 total_qty=0
 * <p>
 * 库存记录处理：totalQty → 0（保留记录，不删除）
 * stockRecord.remark：dto.remark，为空时为「空容器出库」
 * <p>
 * 每条库存以快照形式放入 result.stocksToGhost，由调用方处理
 */
@Component
public class OutboundContainerHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.OUTBOUND_CONTAINER.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "容器出库条目不能为空");
        for (StockItem item : dto.getItems()) {
            // No quantity is needed because the whole stock is cleared, whatever it holds.
            Assert.notNull(item.getStockId(), "库存ID不能为空");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        StockOperationResult result = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.OUT_STOCK)
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(StrUtil.isNotBlank(dto.getRemark()) ? dto.getRemark() : "空容器出库");

        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            // Any missing stock fails the whole request with IllegalArgumentException.
            Assert.notNull(existing, "库存不存在: " + item.getStockId());

            long originTotal = nz(existing.getTotalQty());

            // 更新库存 totalQty 为 0
            WmsStock after = WmsStock.partial();
            after.setId(existing.getId());
            // Only total_qty is set. The other counters are left out of the partial record.
            after.setTotalQty(0L);
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(originTotal)
                    .setOriginOutLockQty(nz(existing.getOutLockQty()))
                    .setOriginFrozenQty(nz(existing.getFrozenQty()))
                    .setOriginStocktakeQty(nz(existing.getStocktakeQty())));
            // 空容器出库后以快照形式记录 ghost，调用方通过 result.getStocksToGhost() 处理
            result.getStocksToGhost().add(copySnapshot(existing));
        }

        // Set once after the loop, for example OUTBOUND_CONTAINER:B1, or just OUTBOUND_CONTAINER
        // when bizNo is blank.
        result.setGhostReason(StockOperateType.OUTBOUND_CONTAINER.name()
                + (StrUtil.isNotBlank(dto.getBizNo()) ? ":" + dto.getBizNo() : ""));
        return result;
    }

    /**
     * Copies the stock as loaded, so the ghost keeps the quantity it had before being cleared.
     */
    private WmsStock copySnapshot(WmsStock src) {
        WmsStock snap = new WmsStock();
        BeanUtil.copyProperties(src, snap);
        return snap;
    }

    /**
     * Treats a missing counter as zero.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
