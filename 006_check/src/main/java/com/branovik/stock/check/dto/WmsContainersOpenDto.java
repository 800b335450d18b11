/*
 * Container as exposed by the warehouse service: code, enabled flag, usage and load status, and
 * the id and code of the cargo location holding it.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 容器（仓储服务对外数据）
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsContainersOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "主键")
    private String id;

    @Schema(description = "容器编码")
    private String code;

    /**
     * 1 means enabled and 0 disabled. As an Integer, it is null when absent.
     */
    @Schema(description = "状态（1：启用，0：禁用）")
    private Integer enabled;

    @Schema(description = "使用状态")
    private String usageStatus;

    @Schema(description = "载货状态")
    private String loadStatus;

    @Schema(description = "所在货位id")
    private String cargoLocationId;

    @Schema(description = "所在货位编码")
    private String cargoLocationCode;
}
