/*
 * Archives stock rows: each row is copied into a ghost record and then physically deleted from the
 * stock table, both in one transaction. The container overload first loads every row whose lpnNo
 * equals the container code. Ghost rows are saved through this manager's own saveBatch, while
 * deletion goes through the injected WmsStockDao.
 */
package com.branovik.stock.base.manager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dao.WmsStockGhostDao;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockGhost;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * WmsStockGhostManager接口实现
 */
@Service
public class WmsStockGhostManagerImpl extends BaseManagerImpl<WmsStockGhostDao, WmsStockGhost>
        implements WmsStockGhostManager {

    @Resource
    private WmsStockDao wmsStockDao;

    /**
     * Each stock row is copied into WMS_STOCK_GHOST with its stock id and the reason, then removed
     * from WMS_STOCK, so it no longer counts as stock of its container or location.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void ghostification(List<WmsStock> stocks, String reason) {
        // Null or empty input returns before any insert or delete is issued.
        if (CollUtil.isEmpty(stocks)) {
            return;
        }
        List<WmsStockGhost> ghosts = stocks.stream().map(stock -> {
            // The id is excluded so each ghost gets its own key; the original stock id survives in
            // stockId.
            WmsStockGhost ghost = BeanUtil.copyProperties(stock, WmsStockGhost.class, "id");
            ghost.setStockId(stock.getId());
            ghost.setReason(reason);
            return ghost;
        }).toList();
        // The insert runs before the delete. If either fails, rollbackFor = Exception undoes both,
        // so a stock row is never deleted without its ghost.
        this.saveBatch(ghosts);
        // Ids are de-duplicated, so a stock row listed twice is deleted once.
        wmsStockDao.removePhysical(stocks.stream().map(WmsStock::getId).distinct().toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void ghostification(String containerCode) {
        // An unknown container yields an empty list, which the overload below turns into no
        // changes.
        List<WmsStock> stocks = wmsStockDao.selectList(Wrappers.<WmsStock>lambdaQuery().eq(WmsStock::getLpnNo, containerCode));
        // The reason records the source as CONTAINER: plus the code, for example CONTAINER:C001.
        // The call runs inside this method's transaction.
        ghostification(stocks, "CONTAINER:" + containerCode);
    }

    @Override
    public WmsStockGhost getDetail(String id) {
        return get(id);
    }

    @Override
    @Transactional
    public void createOrUpdate(WmsStockGhost wmsStockGhost) {
        this.saveOrUpdate(wmsStockGhost);
    }

}
