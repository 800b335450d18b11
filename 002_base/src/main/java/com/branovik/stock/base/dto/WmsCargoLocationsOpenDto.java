package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 库位（仓储服务）
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsCargoLocationsOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private String id;

    /** 库位编码 */
    private String code;

    /** 库位名称 */
    private String name;

    /** 区域id */
    private String regionId;

    /** 区域类型 */
    private Integer regionType;

    /** 区域优先级 */
    private Integer regionPriority;

    /** 库位属性 */
    private String locationAttributes;

    /** 库位类型 */
    private String locationType;

    /** 装载状态 */
    private String loadStatus;
}
