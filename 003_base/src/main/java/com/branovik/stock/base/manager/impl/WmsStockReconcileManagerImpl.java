package com.branovik.stock.base.manager.impl;

import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.stock.base.dao.WmsStockReconcileDao;
import com.branovik.stock.base.manager.WmsStockReconcileManager;
import com.branovik.stock.base.model.WmsStockReconcile;

import org.springframework.stereotype.Service;

/**
 * WmsStockReconcileManager接口实现
 */
@Service
public class WmsStockReconcileManagerImpl extends BaseManagerImpl<WmsStockReconcileDao, WmsStockReconcile>
        implements WmsStockReconcileManager {

}
