/*
 * Adds no fields; same properties as the check-side stock info object.
 */
package com.branovik.stock.base.controller.openController.dto;

/**
 * 库存（开放接口）：盘点侧客户端所用的同一对象。
 */
public class WmsStockInfoOpenDto extends com.branovik.stock.check.dto.WmsStockInfoOpenDto {

    private static final long serialVersionUID = 1L;
}
