/*
 * Request body pairing a source stock id with a target stock id; unknown JSON fields are ignored
 * when deserializing.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateStockIdOpenDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private String sourceStockId;
    private String targetStockId;
}
