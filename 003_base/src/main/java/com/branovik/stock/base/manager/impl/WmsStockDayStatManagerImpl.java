/*
 * Spring service that implements the daily stock statistics manager by delegating to inherited
 * base operations over WmsStockDayStatDao.
 */
package com.branovik.stock.base.manager.impl;

import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.stock.base.dao.WmsStockDayStatDao;
import com.branovik.stock.base.manager.WmsStockDayStatManager;
import com.branovik.stock.base.model.WmsStockDayStat;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * WmsStockDayStatManager接口实现
 */
@Service
public class WmsStockDayStatManagerImpl extends BaseManagerImpl<WmsStockDayStatDao, WmsStockDayStat>
        implements WmsStockDayStatManager {

    @Override
    public WmsStockDayStat getDetail(String id) {
        // Delegates to the inherited get, so lookup rules are those of the base manager.
        return get(id);
    }

    @Override
    @Transactional
    public void createOrUpdate(WmsStockDayStat wmsStockDayStat) {
        this.saveOrUpdate(wmsStockDayStat);
    }

}
