/*
 * Link between one project id and one owner id; each instance holds a single pair, and unknown
 * JSON properties are ignored.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 项目货主关系
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsProjectOwnerOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 项目id */
    private String projectId;

    /** 货主id */
    private String ownerId;
}
