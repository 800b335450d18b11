package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 更新库存库位(落位)对象
 *
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateStockLocationDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * No field here has a default, so any value missing from the request stays null.
     */
    private String containerNo;

    private String putLocationNo;

    /** 来源任务单号 */
    private String wmsTaskCode;

    /** 业务单号 */
    private String wmsBizOrderNo;

    /** 业务类型代码 */
    private String wmsBizTypeCode;

    @Schema(description = "备注")
    private String remark;
}
