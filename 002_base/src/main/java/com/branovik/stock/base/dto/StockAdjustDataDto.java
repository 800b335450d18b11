/*
 * Request body for one stock adjustment, naming the stock, the quantity to set, a remark, an owner
 * batch number and a business number.
 */
package com.branovik.stock.base.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class StockAdjustDataDto implements Serializable {
    private String stockId;
    /**
     * A boxed Long, so it stays null when not supplied.
     */
    private Long targetQty;
    private String remark;

    @Schema(description = "货主批次号")
    private String ownerBatchNo;
    @Schema(description = "业务单号（用于幂等，归零操作必填）")
    private String bizNo;
}
