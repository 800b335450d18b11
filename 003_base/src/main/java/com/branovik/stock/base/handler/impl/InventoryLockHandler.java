/*
 * Supplies the stocktake hooks to AbstractLockHandler: the stocktake quantity is the field read
 * and written as the lock value, and the action string picks the history type.
 */
package com.branovik.stock.base.handler.impl;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.model.WmsStock;

import org.springframework.stereotype.Component;

/**
 * 盘点锁定 / 解锁，作用于 stocktakeQty。
 */
@Component
public class InventoryLockHandler extends AbstractLockHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.INVENTORY_LOCK.name();
    }

    @Override
    protected Long currentLockValue(WmsStock stock) {
        return stock.getStocktakeQty();
    }

    @Override
    protected void setTargetField(WmsStock stock, long value) {
        stock.setStocktakeQty(value);
    }

    @Override
    protected WmsStockHistoryTypeDict historyType(String action) {
        // Any action other than exactly LOCK, including null, maps to the unlock history type.
        return "LOCK".equals(action)
                ? WmsStockHistoryTypeDict.STOCKTAKE_LOCK
                : WmsStockHistoryTypeDict.STOCKTAKE_UNLOCK;
    }

    @Override
    protected BusinessTypeEnum defaultBusinessType() {
        return null;  // 无默认业务类型
    }
}
