/*
 * Adds no fields; it inherits every WmsStockDto criterion, including the onlyCheckStock default of
 * false.
 */
package com.branovik.stock.base.controller.openController.dto;

import com.branovik.stock.base.dto.WmsStockDto;

/**
 * 出库库存查询（开放接口）：与 WmsStockDto 同一请求体。
 */
public class WmsStockQueryOpenDto extends WmsStockDto {

    private static final long serialVersionUID = 1L;
}
