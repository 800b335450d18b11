/*
 * Serializable pairing of one floor code with a list of container codes, with Lombok-generated
 * accessors and chained setters.
 */
package com.branovik.stock.check.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.List;

@Data
@Accessors(chain = true)
public class FloorAndContainerCodeDto implements Serializable{

	private static final long serialVersionUID = 1L;
	
	@Schema(description = "楼层编码")
	private String floorCode;
	@Schema(description = "容器编码列表")
	private List<String> containerCodes;
	
	
	/**
	 * Explicit because declaring the two-argument constructor removes Java's implicit no-arg one;
	 * both fields start null.
	 */
	public FloorAndContainerCodeDto() {
		super();
	}


	/**
	 * Stores the given list reference without copying, so later changes to that list show through
	 * here.
	 */
	public FloorAndContainerCodeDto(String floorCode, List<String> containerCodes) {
		super();
		this.floorCode = floorCode;
		this.containerCodes = containerCodes;
	}
	
	

}
