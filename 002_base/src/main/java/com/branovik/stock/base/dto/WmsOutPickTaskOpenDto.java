/*
 * Outbound pick task reference carrying only its id. Unknown JSON properties are ignored, so a
 * fuller task payload still deserializes into it.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 出库拣货任务
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsOutPickTaskOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private String id;
}
