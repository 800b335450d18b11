/*
 * Stock summary for one container at a storage location: its region and location identifiers, a
 * count of material kinds, a total quantity and the underlying WmsStock rows, serialized to JSON
 * under keys equal to the field names.
 */
package com.branovik.stock.base.vo;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.stock.base.model.WmsStock;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * Only a no-arg constructor exists, so instances are filled through setters. kindsNum is a
 * primitive that defaults to 0, while totalQty is a boxed Long that stays null until set.
 */
@Data
@NoArgsConstructor
public class LocationStockVO implements Serializable {

    /**
     * 容器编号
     */
    @Schema(description = "容器编号")
    @JsonProperty(value = "lpnNo")
    private String lpnNo;

    /**
     * 所在区域id
     */
    @Schema(description = "所在区域id")
    @JsonProperty(value = "regionId")
    private String regionId;

    /**
     * 所在库位id
     */
    @Schema(description = "所在库位id")
    @JsonProperty(value = "locationId")
    private String locationId;

    /**
     * 所在库位编号
     */
    @Schema(description = "所在库位编号")
    @JsonProperty(value = "locationCode")
    private String locationCode;

    /**
     * 所在库位名称
     */
    @Schema(description = "所在库位名称")
    @JsonProperty(value = "locationName")
    private String locationName;

    /**
     * 物料种类
     */
    @Schema(description = "物料种类")
    @JsonProperty(value = "kindsNum")
    private long kindsNum;

    /**
     * 物料数量
     */
    @Schema(description = "物料数量")
    @JsonProperty(value = "totalQty")
    private Long totalQty;

    /**
     * 库存列表
     */
    @Schema(description = "库存列表")
    @JsonProperty(value = "stockList")
    private List<WmsStock> stockList;
}
