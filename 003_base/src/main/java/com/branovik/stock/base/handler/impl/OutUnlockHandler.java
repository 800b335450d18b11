/*
 * Points the shared lock handler at out_lock_qty for outbound unlocking. It always treats the
 * request as an unlock and records OUT_UNLOCK history.
 */
package com.branovik.stock.base.handler.impl;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.model.WmsStock;

import org.springframework.stereotype.Component;

/**
 * 出库解锁：调整 wms_stock 上的 out_lock_qty
 */
@Component
public class OutUnlockHandler extends AbstractLockHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.OUT_UNLOCK.name();
    }

    @Override
    protected boolean isLockOperation(StockOperateDto dto) {
        // Fixed to false whatever the request holds, so this handler never locks.
        return false;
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
        // The action is ignored because this handler only ever unlocks.
        return WmsStockHistoryTypeDict.OUT_UNLOCK;
    }

    @Override
    protected BusinessTypeEnum defaultBusinessType() {
        // Uses the same T202 fallback as OutLockHandler, so lock and unlock share one business
        // type.
        return BusinessTypeEnum.T202;
    }
}
