/*
 * Pair of stock ids, source and target, with Lombok accessors.
 */
package com.branovik.stock.base.vo;

import lombok.Data;

@Data
public class UpdateStockIdVO {

    private String sourceStockId;

    private String targetStockId;
}
