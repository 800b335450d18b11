/*
 * Stock history manager that adds a partner-facing paged query, lookup by id and save-or-update to
 * base CRUD.
 */
package com.branovik.stock.base.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.stock.base.model.WmsStockHistory;

/**
 * 库存历史 接口
 */
public interface WmsStockHistoryManager extends BaseManager<WmsStockHistory> {

    /**
     * The filter is typed to WmsStockHistory, and results come back as a PageList.
     */
    PageList<WmsStockHistory> partnerQuery(QueryFilter<WmsStockHistory> queryFilter);

    WmsStockHistory getDetail(String id);

    void createOrUpdate(WmsStockHistory wmsStockHistory);
}
