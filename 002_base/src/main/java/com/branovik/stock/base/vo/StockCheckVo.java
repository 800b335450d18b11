/*
 * Stock check input for one storage slot, found by roadway id, layer, row and column numbers and a
 * container code, with a list of stock detail ids and their new quantities.
 */
package com.branovik.stock.base.vo;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Data
@Accessors(chain = true)
public class StockCheckVo implements Serializable {
    private static final long serialVersionUID = 1L;

    @Schema(description = "巷道Id")
    private String roadwayId;//巷道Id

    @Schema(description = "层")
    private Long layerNum; //层

    @Schema(description = "排")
    private Long floorNum; //排

    @Schema(description = "列")
    private Long columnNum; //列

    @Schema(description = "容器编码")
    private String containerCode;

    /**
     * The list is public and starts empty, so a new object never returns null here.
     */
    @Schema(description = "库存明细列表")
    public List<StockDetail> stockDetailList = new ArrayList<>();

    @Data
    @Accessors(chain = true)
    public static class StockDetail implements Serializable {
        @Schema(description = "库存明细id")
        private String id;
        /**
         * The new quantity is kept as text, not as a number.
         */
        @Schema(description = "新数量")
        private String totalQty;
    }
}
