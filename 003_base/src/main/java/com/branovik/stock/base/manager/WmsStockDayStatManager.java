/*
 * Daily stock statistics manager: base CRUD plus lookup by id and a single save-or-update entry
 * point.
 */
package com.branovik.stock.base.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.stock.base.model.WmsStockDayStat;

/**
 * 库存日统计 接口
 */
public interface WmsStockDayStatManager extends BaseManager<WmsStockDayStat> {

    WmsStockDayStat getDetail(String id);

    void createOrUpdate(WmsStockDayStat wmsStockDayStat);
}
