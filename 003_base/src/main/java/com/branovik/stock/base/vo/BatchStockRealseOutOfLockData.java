/*
 * Carries a batch request that sets outbound-lock and stocktake-lock quantities for a list of
 * stock IDs, with a remark.
 */
package com.branovik.stock.base.vo;

import jakarta.validation.constraints.Min;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

@Data
@Accessors(chain = true)
public class BatchStockRealseOutOfLockData implements Serializable {
    private List<String> stockIds;

    @Min(value = 0, message = "调整后的出库锁定数量不能小于0")
    private Long outLockQty = 0L; // 调整后的出库锁定数量
    @Min(value = 0, message = "调整后的盘点锁定数量不能小于0")
    private Long stocktakeQty = 0L; // 调整后的盘点锁定数量

    private String remark;

    public BatchStockRealseOutOfLockData() {
    }
}
