/*
 * Adds no fields; all properties come from the check-side WmsRegionsDto.
 */
package com.branovik.stock.base.dto;

import com.branovik.stock.check.dto.WmsRegionsDto;

/**
 * 库区：与盘点侧同一远端对象（regions getByIds）。
 */
public class WmsRegionsOpenDto extends WmsRegionsDto {

    private static final long serialVersionUID = 1L;
}
