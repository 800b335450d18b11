/*
 * Request body naming containers by their lpnNos, with usage and load status strings, an optional
 * location switch and id, and a task code.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Collection;

@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainersStatusOpenDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private Collection<String> lpnNos;
    @Schema(description = "使用状态")
    private String usageStatus;
    @Schema(description = "载货状态")
    private String loadStatus;
    /**
     * A primitive, so it is false whenever the JSON omits it.
     */
    private boolean updateLocation=false;
    private String locationId;
    private String wmsTaskCode;
}
