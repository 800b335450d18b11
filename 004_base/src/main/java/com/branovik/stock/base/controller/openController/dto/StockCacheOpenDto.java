package com.branovik.stock.base.controller.openController.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 库存移入缓存位（对外参数，字段同 StockCacheVO）
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class StockCacheOpenDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /** 容器编号 */
    private String lpnNo;

    /** 库位属性 */
    private String locationAttributes;

    /** wms任务编码 */
    private String wmsTaskCode;

    /** 业务单号 */
    private String bizNo;

    /** 库存变更原因 */
    private WmsStockHistoryTypeDict wmsStockHistoryTypeDict;
}
