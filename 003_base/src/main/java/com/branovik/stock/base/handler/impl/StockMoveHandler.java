/*
 * Builds the changes for a STOCK_MOVE request, replacing each source stock row with a new row at
 * the target location that carries all four quantities. The source row is then zeroed. Each item
 * produces two changes in this order: a SAVE_NEW for the new row tagged IN_MOVE, then an
 * UPDATE_BY_ID zeroing the source tagged OUT_MOVE. Each item also adds a snapshot of the source to
 * stocksToGhost and lists the source's LPN and location code for release. preValidate checks the
 * items, the target location id and the stock ids. handle also rejects, item by item, a missing
 * source row or a zero total.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 库存移库处理器（STOCK_MOVE）。
 *
 * <p>移库语义：将原库存行整体迁移到目标库位，产生一进一出两条流水，源库存数量归零后记入幽灵库存。
 *
 * <p>extensions 参数约定：
 * <pre>
 * targetLocationId   (String, 必填) - 目标库位ID
 * targetLocationCode (String, 可选) - 目标库位编码
 * targetRegionId     (String, 可选) - 目标库区ID
 * </pre>
 *
 * <p>实现策略：
 * <ol>
 *   <li>校验所有条目的源库存存在且数量不为0</li>
 *   <li>对每行，先克隆产生"入库"行（复制原存量），再将原行置0标记为"出库"</li>
 *   <li>源库存行在幽灵库存中标记移库原因</li>
 * </ol>
 */
@Component
public class StockMoveHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.STOCK_MOVE.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "移库条目不能为空");
        String targetLocationId = dto.extStr(StockExtKeys.TARGET_LOCATION_ID);
        Assert.notBlank(targetLocationId, "目标库位ID不能为空（extensions.targetLocationId）");
        for (StockItem item : dto.getItems()) {
            // Only a null id is caught here. Whether the row exists is checked in handle, where
            // lockedStocks is available.
            Assert.notNull(item.getStockId(), "源库存ID不能为空");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        String targetLocationId = dto.extStr(StockExtKeys.TARGET_LOCATION_ID);
        String targetLocationCode = dto.extStr(StockExtKeys.TARGET_LOCATION_CODE);
        // Optional. When it is absent, the new row's region is set to null rather than kept from
        // the source, because it is assigned unconditionally below.
        String targetRegionId = dto.extStr(StockExtKeys.TARGET_REGION_ID);

        // The ghost reason is "STOCK_MOVE", or "STOCK_MOVE:" followed by bizNo when bizNo is not
        // blank.
        StockOperationResult result = new StockOperationResult()
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark())
                .setGhostReason(StockOperateType.STOCK_MOVE.name() + (StrUtil.isNotBlank(dto.getBizNo()) ? ":" + dto.getBizNo() : ""));

        for (StockItem item : dto.getItems()) {
            WmsStock oldStock = lockedStocks.get(item.getStockId());
            // A missing source row fails the whole request; it is not skipped.
            Assert.notNull(oldStock, "源库存不存在: " + item.getStockId());
            // Only a total of exactly 0 (null read as 0) is rejected. A negative total passes.
            Assert.isTrue(nz(oldStock.getTotalQty()) != 0, "库存数量为0，不可移库: " + item.getStockId());

            // All four quantities are captured from the locked row before any change is built.
            // Both changes use them.
            long movedTotal = nz(oldStock.getTotalQty());
            long movedOutLock = nz(oldStock.getOutLockQty());
            long movedFrozen = nz(oldStock.getFrozenQty());
            long movedStocktake = nz(oldStock.getStocktakeQty());

            // 1. 入库行（目标库位新建）
            WmsStock newStock = new WmsStock();
            // All fields are copied first and then overridden. The id is cleared so the SAVE_NEW
            // row is not tied to the source row's id.
            BeanUtil.copyProperties(oldStock, newStock);
            newStock.setId(null);
            // The source's LPN is the one added to containersToRelease in step 4.
            newStock.setLpnNo(null); // 清除LPN
            newStock.setLocationId(targetLocationId);
            newStock.setLocationCode(targetLocationCode);
            // Location and region come only from the extensions, and the code may be null.
            newStock.setRegionId(targetRegionId);
            newStock.setTotalQty(movedTotal);
            newStock.setOutLockQty(movedOutLock);
            newStock.setFrozenQty(movedFrozen);
            newStock.setStocktakeQty(movedStocktake);

            // The origin total is 0 because the row is new. The other origin quantities are left
            // unset.
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(newStock)
                    .setStrategy(StockOperationResult.WriteStrategy.SAVE_NEW)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(0L)
                    .setHistoryType(WmsStockHistoryTypeDict.IN_MOVE)
                    .setRemark("移库入库：" + targetLocationCode));

            // 2. 源行置0
            WmsStock oldAfter = WmsStock.partial();
            // Only the id and the four quantities are set, so the source row keeps its location.
            oldAfter.setId(oldStock.getId());
            oldAfter.setTotalQty(0L);
            oldAfter.setOutLockQty(0L);
            oldAfter.setFrozenQty(0L);
            oldAfter.setStocktakeQty(0L);

            // The origins are the captured values. For example, a row with total 8 and out-lock 2
            // is recorded as going from 8 to 0 and from 2 to 0.
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(oldAfter)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(movedTotal)
                    .setOriginOutLockQty(movedOutLock)
                    .setOriginFrozenQty(movedFrozen)
                    .setOriginStocktakeQty(movedStocktake)
                    .setHistoryType(WmsStockHistoryTypeDict.OUT_MOVE)
                    .setRemark("移库出库：" + oldStock.getLocationCode()));

            // 3. 源库存快照记幽灵
            result.getStocksToGhost().add(copySnapshot(oldStock));

            // 4. 释放旧容器和旧库位
            if (StrUtil.isNotBlank(oldStock.getLpnNo())) {
                // A blank LPN is not listed.
                result.getContainersToRelease().add(oldStock.getLpnNo());
            }
            if (StrUtil.isNotBlank(oldStock.getLocationCode())) {
                // The location listed is the source location, not the target.
                result.getLocationsToRelease().add(oldStock.getLocationCode());
            }
        }
        return result;
    }

    /**
     * A full copy of the locked row as it was before this handler. oldStock itself is never
     * modified, because the changes are built on separate objects.
     */
    private WmsStock copySnapshot(WmsStock src) {
        WmsStock snap = new WmsStock();
        BeanUtil.copyProperties(src, snap);
        return snap;
    }

    /**
     * Reads a null quantity as 0.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
