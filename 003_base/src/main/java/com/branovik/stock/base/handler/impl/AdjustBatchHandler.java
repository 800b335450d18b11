/*
 * Applies a target-quantity adjustment to many stocks by building a one-item ADJUST request per
 * item and running AdjustHandler.handle on each in turn. The per-item changes, ghost stocks and
 * container and location releases are merged into one result with a fixed ADJUST/T103 header.
 * Every item shares the same lockedStocks map. Any assertion thrown for one item propagates and
 * abandons the whole merged result.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.lang.Assert;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.Map;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * ADJUST_BATCH 批量调整 Handler（委托 AdjustHandler 逐条计算，内部不单独吞异常）
 * items 逐条调用 AdjustHandler.handle；任一条失败即整单失败；
 * 合并产出到一个 StockOperationResult。
 */
@Component
public class AdjustBatchHandler implements StockOperateHandler {

    @Resource
    @Lazy
    private AdjustHandler adjustHandler;

    @Override
    public String getOperateType() {
        return StockOperateType.ADJUST_BATCH.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        // These checks mirror AdjustHandler.preValidate for every item, because handle calls
        // AdjustHandler.handle directly and skips its preValidate. Example: a target of -1 on the
        // third item fails before any item is processed.
        Assert.isTrue(dto.getQtyMode() == StockOperateDto.QtyMode.TARGET,
                "ADJUST_BATCH 必须使用 TARGET 数量模式");
        Assert.notEmpty(dto.getItems(), "批量调整条目不能为空");
        for (StockItem item : dto.getItems()) {
            Assert.notNull(item.getStockId(), "库存ID不能为空");
            Assert.notNull(item.getTotalQty(), "目标数量不能为空");
            Assert.isTrue(item.getTotalQty() >= 0, "目标数量不能为负数");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        // The merged header is always ADJUST and T103. Each single result's resolved business type
        // and remark are not copied, only its changes and releases.
        StockOperationResult merged = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.ADJUST)
                .setBusinessType(BusinessTypeEnum.T103)
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark());

        for (StockItem item : dto.getItems()) {
            // 为每条构造单条 ADJUST DTO 委托 AdjustHandler（直接抛出任一条失败）
            StockOperateDto single = StockOperateDto.of(StockOperateType.ADJUST.name())
                    .setQtyMode(StockOperateDto.QtyMode.TARGET)
                    .setBusinessType(dto.getBusinessType())
                    .setBizNo(dto.getBizNo())
                    .setWmsTaskCode(dto.getWmsTaskCode())
                    .setRemark(item.getRemark() != null ? item.getRemark() : dto.getRemark());
            // Each single DTO holds exactly one item, which AdjustHandler.handle reads as get(0).
            // The item's remark, when non-null, replaces the request remark.
            single.setItems(Collections.singletonList(item));

            StockOperationResult r = adjustHandler.handle(single, lockedStocks);
            merged.getChanges().addAll(r.getChanges());
            if (!r.getStocksToGhost().isEmpty()) {
                merged.getStocksToGhost().addAll(r.getStocksToGhost());
                // Only one ghost reason is kept, so when several items go to 0 the last one's
                // reason wins. Within a batch it still reads "ADJUST:" plus the shared bizNo.
                merged.setGhostReason(r.getGhostReason());
            }
            // Releases are appended in item order; duplicates across items are not removed here.
            merged.getContainersToRelease().addAll(r.getContainersToRelease());
            merged.getLocationsToRelease().addAll(r.getLocationsToRelease());
        }
        return merged;
    }

}
