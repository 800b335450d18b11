/*
 * Adds no fields; it carries every WmsStockVO allocation property unchanged.
 */
package com.branovik.stock.base.controller.openController.dto;

import com.branovik.stock.base.vo.WmsStockVO;

/**
 * 分配结果（开放接口）：与 WmsStockVO 同一对象。
 */
public class WmsStockVoOpenDto extends WmsStockVO {

    private static final long serialVersionUID = 1L;
}
