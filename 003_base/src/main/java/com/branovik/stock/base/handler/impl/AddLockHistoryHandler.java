/*
 * Produces lock and unlock history entries without changing quantities. Each item with a loaded
 * stock and a resolvable historyType becomes a NO_OP change flagged as lock history. Its remark is
 * either the item's own remark or a generated "锁定：N" or "解锁：N". Items missing a stock or a type
 * are skipped, so the result may hold no changes.
 */
package com.branovik.stock.base.handler.impl;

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
 * ADD_LOCK_HISTORY 锁定历史 Handler
 * <p>
 * 仅产出锁定/解锁类历史账条目，<b>不修改库存数值</b>（changes 以 NO_OP 表示，lockHistory=true）。
 * <p>
 * 每条 item 通过 {@link StockItem#setHistoryType} 指定锁定/解锁类 historyType。
 */
@Component
public class AddLockHistoryHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.ADD_LOCK_HISTORY.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "条目不能为空");
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        // lockHistory is true for the whole result, as in AbstractLockHandler. The history type,
        // though, is carried per change, not on the header.
        StockOperationResult result = new StockOperationResult()
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark())
                .setLockHistory(true);

        for (StockItem item : dto.getItems()) {
            WmsStock stock = lockedStocks.get(item.getStockId());
            if (stock == null) {
                continue;
            }
            WmsStockHistoryTypeDict type = resolveHistoryType(item.getHistoryType());
            if (type == null) {
                // 未指定 historyType 跳过，避免误写历史
                continue;
            }

            // A non-blank item remark is used as is; otherwise the text is built from the type and
            // the item's quantities.
            String remark = StrUtil.isNotBlank(item.getRemark())
                    ? item.getRemark()
                    : buildDefaultRemark(type, item);

            // NO_OP：不改库存数值，仅产出历史流水
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(stock)
                    .setStrategy(StockOperationResult.WriteStrategy.NO_OP)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(nz(stock.getTotalQty()))
                    .setHistoryType(type)
                    .setRemark(remark));
        }
        return result;
    }

    private WmsStockHistoryTypeDict resolveHistoryType(String code) {
        if (StrUtil.isBlank(code)) {
            return null;
        }
        return WmsStockHistoryTypeDict.getByCode(code);
    }

    private String buildDefaultRemark(WmsStockHistoryTypeDict type, StockItem item) {
        // Only OUT_LOCK, STOCKTAKE_LOCK and MOVE_LOCK count as locks; any other resolved type is
        // labelled as an unlock.
        boolean isLock = WmsStockHistoryTypeDict.OUT_LOCK.equals(type)
                || WmsStockHistoryTypeDict.STOCKTAKE_LOCK.equals(type)
                || WmsStockHistoryTypeDict.MOVE_LOCK.equals(type);
        // outLockQty wins over stocktakeQty, and 0 is used when both are null. Example: MOVE_LOCK
        // with outLockQty null and stocktakeQty 5 gives 锁定：5.
        long lockQty = item.getOutLockQty() != null ? item.getOutLockQty()
                : (item.getStocktakeQty() != null ? item.getStocktakeQty() : 0L);
        return isLock ? ("锁定：" + lockQty) : ("解锁：" + lockQty);
    }

    /**
     * Null quantities become 0, so the origin total is never null.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
