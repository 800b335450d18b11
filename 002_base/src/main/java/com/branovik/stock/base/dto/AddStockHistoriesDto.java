/*
 * Request body for adding stock history in bulk: a list of stock records plus one history type,
 * remark and business number that apply to the whole list.
 */
package com.branovik.stock.base.dto;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.base.model.WmsStock;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * Lombok generates the accessors; chain mode makes each setter return this, so a request can be
 * built in one expression.
 */
@Data
@Accessors(chain = true)
@Schema(description = "批量添加库存历史记录请求对象")
public class AddStockHistoriesDto implements Serializable {
    @Schema(description = "库存明细列表")
    private List<WmsStock> wmsStocks;
    @Schema(description = "库存操作类型")
    private WmsStockHistoryTypeDict historyTypeDict;
    @Schema(description = "备注")
    private String remark;

    @Schema(description = "关联业务单号")
    private String bizNo;
}
