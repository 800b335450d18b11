package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 容器（仓储服务）
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsContainersOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private String id;

    /** 容器编码 */
    private String code;

    /** 所在库位id */
    private String cargoLocationId;

    /** 所在库位编码 */
    private String cargoLocationCode;

    /** 启用状态（1启用，0停用） */
    private Integer enabled;

    /** 使用状态 */
    private String usageStatus;

    /** 装载状态 */
    private String loadStatus;
}
