package com.branovik.stock.base.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.stock.base.model.WmsStockReconcile;

/**
 * 库存对账记录 接口
 */
public interface WmsStockReconcileManager extends BaseManager<WmsStockReconcile> {
}
