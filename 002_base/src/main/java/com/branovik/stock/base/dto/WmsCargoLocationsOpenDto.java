/*
 * Adds no fields; every property comes from the check-side cargo location object.
 */
package com.branovik.stock.base.dto;

/**
 * 货位：与盘点侧同一远端对象。
 */
public class WmsCargoLocationsOpenDto extends com.branovik.stock.check.dto.WmsCargoLocationsOpenDto {

    private static final long serialVersionUID = 1L;
}
