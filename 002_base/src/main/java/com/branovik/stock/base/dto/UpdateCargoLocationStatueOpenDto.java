/*
 * Request body for changing cargo location status, naming locations by code and by id, with an
 * eqUsageStatus string and enum-typed usage and load statuses.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.branovik.base.enums.store.CargoLocationsStatus;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateCargoLocationStatueOpenDto implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<String> locationCodes;
    private List<String> locationIds;
    private String eqUsageStatus;
    /**
     * Typed as nested enums, so JSON values must match their constant names to deserialize.
     */
    private CargoLocationsStatus.UsageStatus usageStatus;
    private CargoLocationsStatus.LoadStatus loadStatus;

    private String wmsTaskCode;
}
