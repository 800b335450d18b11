/*
 * Points the shared lock handler at out_lock_qty for outbound locking. It always treats the
 * request as a lock and records OUT_LOCK history.
 */
package com.branovik.stock.base.handler.impl;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.model.WmsStock;

import org.springframework.stereotype.Component;

/**
 * 出库锁定：调整 wms_stock 上的 out_lock_qty
 */
@Component
public class OutLockHandler extends AbstractLockHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.OUT_LOCK.name();
    }

    @Override
    protected boolean isLockOperation(StockOperateDto dto) {
        // Fixed to true whatever the request holds, so this handler never unlocks.
        return true;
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
        // The action is ignored because this handler only ever locks.
        return WmsStockHistoryTypeDict.OUT_LOCK;
    }

    @Override
    protected BusinessTypeEnum defaultBusinessType() {
        // T202 is the fallback business type, the same one the unlock handler uses.
        return BusinessTypeEnum.T202;
    }
}
