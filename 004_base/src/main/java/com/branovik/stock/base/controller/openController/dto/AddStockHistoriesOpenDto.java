/*
 * Carries a list of stock detail lines that share one history operation type, one remark and one
 * related business document number.
 */
package com.branovik.stock.base.controller.openController.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * Unknown JSON properties are skipped when this is deserialized, and the generated setters return
 * this so calls can be chained.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class AddStockHistoriesOpenDto implements Serializable {
    private static final long serialVersionUID = 1L;


    /**
     * 明细
     */
    private List<WmsStockInfoOpenDto> wmsStocks;
    /**
     * 流水操作类型
     */
    private WmsStockHistoryTypeDict historyTypeDict;

    @Schema(description = "备注")
    private String remark;

    /**
     * 单据号
     */
    @Schema(description = "关联业务单号")
    private String bizNo;

}
