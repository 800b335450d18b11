/*
 * Serializable pairing of a location id with an LPN number; Jackson skips unknown JSON properties,
 * and the Lombok setters return this so calls can be chained.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ContainersLpnNoOpenDto implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String locationId;
	private String lpnNo;
	
}
