/*
 * Builds StockOperateDto requests for the stock service out of stock data in two forms.
 * fromCreateBatch turns a list of stock records into one INBOUND_BATCH request in DELTA mode.
 * fromAdjust turns one adjustment into an ADJUST request in TARGET mode.
 */
package com.branovik.stock.check.feignclient;

import com.branovik.stock.check.dto.StockAdjustDataOpenDto;
import com.branovik.stock.check.dto.StockItem;
import com.branovik.stock.check.dto.StockOperateDto;
import com.branovik.stock.check.dto.WmsStockInfoOpenDto;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * <p>
 * 盘点模块库存操作转换工具
 * </p>
 */
@Component("stockCheckStockOperateAssembler")
public class StockOperateAssembler {

    /**
     * Maps each input record to one StockItem, keeping the record as its template and copying its
     * total, out-lock, frozen and stocktake quantities. The history type is the dict's code, or
     * null when the record has no dict. The bizNo is INBOUND_BATCH_ followed by the current epoch
     * milliseconds. An empty input list gives a request with an empty item list.
     */
    public StockOperateDto fromCreateBatch(List<WmsStockInfoOpenDto> dtoList) {
        // 使用of方法快速创建DTO
        StockOperateDto dto = StockOperateDto
                .of("INBOUND_BATCH")
                .setQtyMode("DELTA")
                .setBizNo("INBOUND_BATCH_" + System.currentTimeMillis());

        // 使用setter方法链式调用，简化DTO的设置过程
        List<StockItem> items = dtoList.stream().map(
                        stock -> new StockItem()
                                .setStockTemplate(stock)
                                .setTotalQty(stock.getTotalQty())
                                .setOutLockQty(stock.getOutLockQty())
                                .setFrozenQty(stock.getFrozenQty())
                                .setStocktakeQty(stock.getStocktakeQty())
                                .setHistoryType(stock.getWmsStockHistoryTypeDict() == null ? null : stock.getWmsStockHistoryTypeDict().getCode()))
                .collect(Collectors.toList());

        return dto.setItems(items);
    }

    /**
     * Only stockId, totalQty and remark are set on the single item, and totalQty carries the
     * target quantity. The caller supplies the bizNo, unlike the timestamp-based one in
     * fromCreateBatch.
     */
    public StockOperateDto fromAdjust(StockAdjustDataOpenDto dto) {
        // 使用StockItem的setter方法链式调用，简化DTO的设置过程
        StockItem item = new StockItem()
                .setStockId(dto.getStockId())
                .setTotalQty(dto.getTargetQty())
                .setRemark(dto.getRemark());
        // 使用of方法快速创建DTO
        return StockOperateDto.of("ADJUST")
                .setQtyMode("TARGET")
                .setBizNo(dto.getBizNo())
                .setItems(List.of(item));
    }
}
