/*
 * Records history entries without changing any quantity. Each item that has a stock in
 * lockedStocks and a recognised historyType becomes a NO_OP change carrying its own type, so
 * history can be logged per item while the stock row stays as it is. Items missing either one are
 * skipped, so the change list can end up empty. The result header gets no historyType or
 * businessType here, only the remark, bizNo and task code.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.lang.Assert;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * ADD_HISTORY 历史账 Handler
 * <p>
 * 通过 {@link StockItem#setHistoryType(String)} 每条独立指定 historyType。
 * <p>
 * <b>本 Handler 不修改库存数值</b>（changes 均以 NO_OP 表示），仅产出历史账条目。
 */
@Component
public class AddHistoryHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.ADD_HISTORY.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "操作条目不能为空");
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        StockOperationResult result = new StockOperationResult()
                .setRemark(dto.getRemark())
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode());

        for (StockItem item : dto.getItems()) {
            WmsStock stock = lockedStocks.get(item.getStockId());
            // Items whose stock was not loaded are dropped without error.
            if (stock == null) {
                continue;
            }
            // Unlike the lock handlers, the history type comes from each item. A change's remark
            // is the item remark when it is non-null, otherwise the request remark.
            WmsStockHistoryTypeDict type = resolveHistoryType(item.getHistoryType());
            if (type == null) {
                // 未指定 historyType 跳过，避免误写历史
                continue;
            }
            // NO_OP：不改库存数值，仅产出历史流水
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(stock)
                    .setStrategy(StockOperationResult.WriteStrategy.NO_OP)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(stock.getTotalQty())
                    .setHistoryType(type)
                    .setRemark(item.getRemark() != null ? item.getRemark() : dto.getRemark()));
        }
        return result;
    }

    private WmsStockHistoryTypeDict resolveHistoryType(String code) {
        // A blank code gives null without a lookup. A null from getByCode causes the item to be
        // skipped in the same way.
        if (code == null || code.isBlank()) {
            return null;
        }
        return WmsStockHistoryTypeDict.getByCode(code);
    }
}
