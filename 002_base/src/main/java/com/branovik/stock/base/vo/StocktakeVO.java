/*
 * Stocktake input for one stock record, with chained setters; freeLocation defaults to false and
 * frozenQty to 0.
 */
package com.branovik.stock.base.vo;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class StocktakeVO {

    private String stockId;

    private Long targetQty;

    private String remark;

    private boolean freeLocation = false;

    private String wcsTaskCode;

    private String bizNo;

    private long frozenQty;

}
