/*
 * Holds one batch stock adjustment request: a list of stock IDs, one target on-hand quantity, a
 * remark and a business document number.
 */
package com.branovik.stock.base.vo;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * Chained setters return this, so a request builds in one expression.
 */
@Data
@Accessors(chain = true)
public class BatchStockAdjustData implements Serializable {
    private List<String> stockIds; // 被调整库存的汇总标识

    private Long targetQty; // 修改后的库存在手数量
    private String remark; // 备注
    private String bizNo; // 业务单据编号

    public BatchStockAdjustData() {
    }
}
