/*
 * Adds no fields; the open endpoint reads the same body as StockCacheVO.
 */
package com.branovik.stock.base.controller.openController.dto;

import com.branovik.stock.base.vo.StockCacheVO;

/**
 * 库存移至缓存位：与 StockCacheVO 同一请求体。
 */
public class StockCacheOpenDto extends StockCacheVO {

    private static final long serialVersionUID = 1L;
}
