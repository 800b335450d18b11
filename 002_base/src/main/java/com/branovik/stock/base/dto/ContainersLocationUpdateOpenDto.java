/*
 * Request body naming a container by its code and the cargo location id it should move to. Unknown
 * JSON properties are skipped when it is read.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 容器位置更新
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainersLocationUpdateOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 容器编码 */
    private String code;

    /** 目标库位id */
    private String cargoLocationId;
}
