/*
 * Serializable holder for a stock cache entry, carrying lpnNo, location attributes, task code,
 * business number and history type, with chained setters.
 */
package com.branovik.stock.base.vo;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;

import jakarta.validation.constraints.NotNull;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class StockCacheVO implements Serializable{
    private final static long serialVersionUID = 1L;

    @NotNull
    private String lpnNo;

    @NotNull
    private String locationAttributes;

    private String wmsTaskCode;

    private String bizNo;

    WmsStockHistoryTypeDict wmsStockHistoryTypeDict;
}
