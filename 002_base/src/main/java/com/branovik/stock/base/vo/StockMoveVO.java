/*
 * Request to move the listed stock detail records to one location code, checked by Bean
 * Validation.
 */
package com.branovik.stock.base.vo;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class StockMoveVO implements Serializable {
    @Schema(description = "库位编号")
    @NotBlank(message = "库位不能为空")
    private String locationCode;

    @Schema(description = "库存明细")
    @NotNull(message = "库存明细id不能为空")
    private List<String> stockIds;
}
