/*
 * Serializable request naming a collection of LPNs with the usage and load status to apply, plus
 * an optional location and WMS task code; unknown JSON properties are ignored.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.Collection;

@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainersStatusOpenDto implements Serializable{

	private static final long serialVersionUID = 1L;

	private Collection<String> lpnNos;
	@Schema(description = "使用状态")
	private String usageStatus;
	@Schema(description = "载货状态")
	private String loadStatus;
	/**
	 * Primitive boolean, so it reads false when the JSON omits it, unlike the nullable String
	 * fields.
	 */
	private boolean updateLocation = false;
	private String locationId;
	private String wmsTaskCode;
	
}
