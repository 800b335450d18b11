/*
 * Request for a stocktake on one stock record, giving the target quantity, the frozen quantity and
 * whether to free the location; unknown JSON properties are ignored.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 盘点请求参数
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StocktakeOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String stockId;
    private Long targetQty;

    @Schema(description = "备注")
    private String remark;

    /** 是否释放货位，默认 false */
    private boolean freeLocation = false;

    private String wcsTaskCode;
    /** 业务单号 */
    private String bizNo;
    /**
     * This is a primitive, so it reads as 0 when absent, unlike targetQty, which is a boxed Long
     * and may be null.
     */
    private long frozenQty;
}
