package com.branovik.stock.base.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockGhost;

import java.util.List;

/**
 * 库存归档（幽灵库存） 接口
 */
public interface WmsStockGhostManager extends BaseManager<WmsStockGhost> {

    /**
     * Archives the stock rows into WMS_STOCK_GHOST with the reason and removes them from WMS_STOCK.
     */
    void ghostification(List<WmsStock> stocks, String reason);

    /**
     * Archives every stock row on the container.
     */
    void ghostification(String containerCode);

    WmsStockGhost getDetail(String id);

    void createOrUpdate(WmsStockGhost wmsStockGhost);
}
