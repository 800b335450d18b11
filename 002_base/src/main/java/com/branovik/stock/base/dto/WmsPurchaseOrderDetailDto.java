/*
 * Adds no fields; all properties come from the check-side inbound order detail.
 */
package com.branovik.stock.base.dto;

/**
 * 入库单明细：与盘点侧同一远端对象（getByBoxNo）。
 */
public class WmsPurchaseOrderDetailDto extends com.branovik.stock.check.dto.WmsPurchaseOrderDetailDto {

    private static final long serialVersionUID = 1L;
}
