/*
 * Points the shared lock handler at out_lock_qty for move locks, and picks the history type from
 * the action.
 */
package com.branovik.stock.base.handler.impl;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.model.WmsStock;

import org.springframework.stereotype.Component;

/**
 * 移库锁定/解锁：调整 wms_stock 上的 out_lock_qty
 */
@Component
public class MoveLockHandler extends AbstractLockHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.MOVE_LOCK.name();
    }

    @Override
    protected Long currentLockValue(WmsStock stock) {
        return stock.getOutLockQty();
    }

    @Override
    protected void setTargetField(WmsStock stock, long value) {
        stock.setOutLockQty(value);
    }

    @Override
    protected WmsStockHistoryTypeDict historyType(String action) {
        // Only the exact action LOCK maps to MOVE_LOCK. Any other value, null included, maps to
        // MOVE_UNLOCK.
        return "LOCK".equals(action) ? WmsStockHistoryTypeDict.MOVE_LOCK
                : WmsStockHistoryTypeDict.MOVE_UNLOCK;
    }

    @Override
    protected BusinessTypeEnum defaultBusinessType() {
        // Unlike the outbound lock handlers, this one supplies no default business type.
        return null;
    }
}
