/*
 * Builds the change set for taking given quantities out of locked stocks. preValidate requires
 * DELTA mode and a positive amount on each item. handle checks each amount against the usable
 * quantity and writes the new total as a target value. The taken map subtracts what earlier items
 * of the same request already removed, so several items on one stock are checked and written in
 * sequence. A stock whose total reaches zero is snapshotted for ghosting.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.BusinessTypeEnum;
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
 * 出库 OUTBOUND
 * <p>
 * 输入：stockItem 列表，每条包含欲出库的 stockId 与出库数量（DELTA）
 * 处理逻辑：扣减对应库存的 totalQty（正数出库）
 * <p>
 * 库存记录处理：
 *   - totalQty 减去 item.getTotalQty()（DELTA 正数 = 出库）
 *   - 更新后若 totalQty = 0 → 同时标记 ghost（整体出完）
 * <p>
 * stockRecord.remark：dto.remark，为空时为「出库」
 */
@Component
public class OutboundHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.OUTBOUND.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        // Item quantities are amounts to remove, and handle subtracts them. A quantity given as a
        // final value would be wrong here.
        Assert.isTrue(dto.getQtyMode() == StockOperateDto.QtyMode.DELTA, "OUTBOUND 必须使用 DELTA 数量模式");
        Assert.notEmpty(dto.getItems(), "出库条目不能为空");
        for (StockItem item : dto.getItems()) {
            Assert.notNull(item.getStockId(), "库存ID不能为空");
            Assert.notNull(item.getTotalQty(), "出库数量不能为空");
            // Zero is rejected as well as negatives.
            Assert.isTrue(item.getTotalQty() > 0, "出库数量必须为正数");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        // A blank or unknown business type code falls back to T102.
        StockOperationResult result = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.OUT_STOCK)
                .setBusinessType(resolveBusinessType(dto.getBusinessType(), BusinessTypeEnum.T102))
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(StrUtil.isNotBlank(dto.getRemark()) ? dto.getRemark() : "出库");

        // Quantities taken by earlier items of this request, by stock id
        Map<String, Long> taken = new HashMap<>();
        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            Assert.notNull(existing, "库存不存在: " + item.getStockId());

            long qty = item.getTotalQty();

            // 可用数量须 >= 出库数量
            long usageQty = nz(existing.getUsageQty()) - taken.getOrDefault(existing.getId(), 0L);
            // For example, with usage 10 and total 12, a first item of 4 passes. A second item of
            // 7 on the same stock is then checked against 10 - 4 = 6 and fails.
            Assert.isTrue(NumberUtil.compare(qty, usageQty) <= 0, "出库数量超过可用数量");

            long totalQty = nz(existing.getTotalQty()) - taken.getOrDefault(existing.getId(), 0L);
            // Added after the running total is computed, so this item is subtracted once, at
            // afterQty, and not twice.
            taken.merge(existing.getId(), qty, Long::sum);
            long afterQty = totalQty - qty;

            WmsStock after = WmsStock.partial();
            after.setId(existing.getId());
            after.setTotalQty(afterQty);
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(totalQty)
                    .setOriginOutLockQty(nz(existing.getOutLockQty()))
                    .setOriginFrozenQty(nz(existing.getFrozenQty()))
                    .setOriginStocktakeQty(nz(existing.getStocktakeQty())));
            // afterQty == 0 时同时标记 ghost（整体出完）
            if (afterQty == 0L) {
                // The snapshot holds the stock as loaded, before anything in this request was
                // taken.
                result.getStocksToGhost().add(copySnapshot(existing));
                // Set only if some item empties its stock, for example OUTBOUND:B1. Setting it
                // again gives the same value.
                result.setGhostReason(StockOperateType.OUTBOUND.name()
                        + (StrUtil.isNotBlank(dto.getBizNo()) ? ":" + dto.getBizNo() : ""));
            }
        }
        return result;
    }

    private WmsStock copySnapshot(WmsStock src) {
        WmsStock snap = new WmsStock();
        BeanUtil.copyProperties(src, snap);
        return snap;
    }

    /**
     * Returns the fallback when the code is blank or does not match any value.
     */
    private BusinessTypeEnum resolveBusinessType(String code, BusinessTypeEnum fallback) {
        if (StrUtil.isBlank(code)) {
            return fallback;
        }
        BusinessTypeEnum t = BusinessTypeEnum.getByCode(code);
        return t != null ? t : fallback;
    }

    /**
     * Treats a missing counter as zero, so an unset usable quantity makes every positive amount
     * fail the check.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
