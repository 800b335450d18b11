/*
 * Request body for handling inventory-check discrepancies: it names the difference type and
 * adjustment type, gives an optional remark, and carries the abnormal WmsInventoryStock rows to
 * act on.
 */
package com.branovik.stock.base.vo;

import com.branovik.stock.check.model.WmsInventoryStock;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class InventoryAnomalyDataHandleVO implements Serializable {


    /**
     * 盈亏类型
     */
    @Schema(description = "差异类型")
    @NotBlank(message = "差异类型不能为空")
    private String diffType;

    /**
     * 调整类型
     */
    @Schema(description = "调整类型")
    @NotBlank(message = "调整类型不能为空")
    private String modifyType;

    /**
     * 备注
     */
    @Schema(description = "备注")
    private String remark;

    /**
     * 异常盘点明细
     */
    @Schema(description = "盘点异常明细列表")
    @NotNull(message = "盘点异常明细不能为null")
    @NotEmpty(message = "盘点异常明细不能为空")
    @Valid
    private List<WmsInventoryStock> abnormalDataList;
}
