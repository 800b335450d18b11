/*
 * Moves each listed stock to the cache location given by the target location id and code in ext,
 * and optionally to the target region, without changing any quantity. For each item found among
 * the locked stocks it adds an update by id that carries only the new location fields, along with
 * the record's current counters and a remark giving the old and new location codes. Items whose
 * stock was not locked are skipped. Each item may override the history type with its own code.
 */
package com.branovik.stock.base.handler.impl;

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
 * 移动到缓存库位
 * <p>
 * 输入：stockItem 列表 + ext["targetLocationId"] / ext["targetLocationCode"]（可选 ext["targetRegionId"]）
 * 处理逻辑：
 *   1. 将库存（stockItem 中指定的库存）的 location_id / location_code 修改为目标缓存库位
 *   2. 不改变库存数量
 * <p>
 * 目标库位直接通过 ext 传入，调用方无需构造 targetStock 对象
 * <p>
 * wms_stock 变更：location_id / location_code 字段变更
 * stockRecord.remark：「原库位：WMS0201-01-01 新库位：WMS0201-01-02」
 */
@Component
public class MoveToCacheHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.MOVE_TO_CACHE.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "条目不能为空");
        // Only the location id is required. The code and region are optional.
        Assert.notBlank(dto.extStr(StockExtKeys.TARGET_LOCATION_ID), "缓存库位ID不能为空");
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        String targetLocationId = dto.extStr(StockExtKeys.TARGET_LOCATION_ID);
        String targetLocationCode = dto.extStr(StockExtKeys.TARGET_LOCATION_CODE);
        String targetRegionId = dto.extStr(StockExtKeys.TARGET_REGION_ID);
        // Used both for the whole result and for any item that has no history type of its own.
        WmsStockHistoryTypeDict defaultType = WmsStockHistoryTypeDict.CACHE_MOVE;

        StockOperationResult result = new StockOperationResult()
                .setHistoryType(defaultType)
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode());

        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            if (existing == null) {
                // Unlike the other handlers, a missing stock is skipped silently rather than
                // failing the request.
                continue; // 无库存记录，跳过
            }
            WmsStock after = WmsStock.partial();
            after.setId(existing.getId());
            after.setLocationId(targetLocationId);
            after.setLocationCode(targetLocationCode);
            // A blank region leaves the stock's current region unchanged.
            if (StrUtil.isNotBlank(targetRegionId)) {
                after.setRegionId(targetRegionId);
            }
            // Records the old code from the loaded stock. Java string concatenation prints a
            // missing code as "null".
            String remark = "原库位：" + existing.getLocationCode() + " 新库位：" + targetLocationCode;
            // 若 item 自带 historyType，使用其值覆盖默认类型
            WmsStockHistoryTypeDict itemHistType = StrUtil.isNotBlank(item.getHistoryType())
                    ? WmsStockHistoryTypeDict.getByCode(item.getHistoryType())
                    : defaultType;
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(nz(existing.getTotalQty()))
                    .setOriginOutLockQty(nz(existing.getOutLockQty()))
                    .setOriginFrozenQty(nz(existing.getFrozenQty()))
                    .setOriginStocktakeQty(nz(existing.getStocktakeQty()))
                    .setHistoryType(itemHistType)
                    .setRemark(remark));
        }
        return result;
    }

    /**
     * Treats a missing counter as zero.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
