/*
 * Adds no fields: it is the check side's location-update body under this package's name.
 */
package com.branovik.stock.base.dto;

import com.branovik.stock.check.dto.UpdateStockLocationOpenDto;

/**
 * 按容器更新库存库位：盘点侧经 Feign 发送的同一请求体。
 */
public class UpdateStockLocationDto extends UpdateStockLocationOpenDto {

    private static final long serialVersionUID = 1L;
}
