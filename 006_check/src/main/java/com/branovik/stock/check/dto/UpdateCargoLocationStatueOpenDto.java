/*
 * Request to set device occupancy, usage and load status on a batch of cargo locations, addressed
 * by code and ID lists and tagged with the source task number. Usage and load status are enums
 * while device occupancy is a plain string, and unknown JSON properties are ignored.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.branovik.base.enums.store.CargoLocationsStatus;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

/**
 * @Description: 更新货位管理状态dto
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateCargoLocationStatueOpenDto implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 货位编码集合
	 */
	private List<String> locationCodes;

	/**
	 * 货位ID集合
	 */
	private List<String> locationIds;

	/**
	 * 设备占用状态
	 */
	private String eqUsageStatus;
	
	/**
	 * 使用状态
	 * @see CargoLocationsStatus.UsageStatus
	 */
	private CargoLocationsStatus.UsageStatus usageStatus;
	
	/**
	 * 负载状态
	 * @see CargoLocationsStatus.LoadStatus
	 */
	private CargoLocationsStatus.LoadStatus loadStatus;

	/** 来源任务单号 */
	private String wmsTaskCode;
}
