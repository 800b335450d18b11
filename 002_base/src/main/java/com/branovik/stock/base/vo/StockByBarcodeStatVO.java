/*
 * Stock totals for one barcode with chained setters; each count starts at 0L, so a field that is
 * never set reads as zero rather than null.
 */
package com.branovik.stock.base.vo;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class StockByBarcodeStatVO implements Serializable {
    @Schema(description = "总库存数量")
    private Long totalQty = 0L;

    @Schema(description = "锁定数量")
    private Long outLockQty = 0L;

    @Schema(description = "冻结数量")
    private Long frozenQty = 0L;

    @Schema(description = "可用用数量")
    private Long usageQty = 0L;

}
