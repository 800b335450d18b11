/*
 * Serializable adjustment request for one stock record, carrying quantities, type, remark,
 * warehouse center and business number; unknown JSON properties are ignored.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StockAdjustDataOpenDto implements Serializable{

	private static final long serialVersionUID = 1L;

	private String stockId;
	/**
	 * Boxed Long, so an omitted quantity stays null rather than zero.
	 */
	private Long adjustQty;
	private Long targetQty;
	private String adjustType;
	private String remark;
	private String whcenterId;
	private String bizNo;
	
}
