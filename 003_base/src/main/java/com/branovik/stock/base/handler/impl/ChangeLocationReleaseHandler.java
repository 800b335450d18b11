/*
 * Moves stocks to another location without touching quantities. Each item whose stock is in
 * lockedStocks becomes an UPDATE_BY_ID change that sets the location id and code from the item
 * template. The stock's previous non-blank location code is queued for release. The result carries
 * no historyType or businessType, only bizNo and the task code.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * CHANGE_LOCATION_RELEASE 换库位（释放原库位） Handler
 */
@Component
public class ChangeLocationReleaseHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.CHANGE_LOCATION_RELEASE.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "条目不能为空");
        for (StockItem item : dto.getItems()) {
            // Only the template and its locationId are required; locationCode is copied as given.
            Assert.notNull(item.getStockTemplate(), "目标库位模板不能为空");
            Assert.notNull(item.getStockTemplate().getLocationId(), "目标虚拟库位ID不能为空");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        StockOperationResult result = new StockOperationResult()
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode());

        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            if (existing == null) {
                continue;
            }
            WmsStock tpl = item.getStockTemplate();
            WmsStock after = WmsStock.partial();
            // The partial object carries only the id and the two location fields, so quantities
            // and other columns are not part of this update.
            after.setId(existing.getId());
            after.setLocationId(tpl.getLocationId());
            after.setLocationCode(tpl.getLocationCode());

            // TARGET mode with no quantity fields set leaves quantities as they are; the origin
            // total is recorded with null as 0.
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(nz(existing.getTotalQty())));

            // The old location code is read from the pre-change stock, so the released code is the
            // one being left.
            if (StrUtil.isNotBlank(existing.getLocationCode())) {
                result.getLocationsToRelease().add(existing.getLocationCode());
            }
        }
        return result;
    }

    /**
     * Maps a null quantity to 0 for the origin snapshot.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
