/*
 * Adds no fields; it inherits every property of the base-side project object.
 */
package com.branovik.stock.check.dto;

/**
 * 项目：与库存侧同一远端对象（project getDetail）。
 */
public class WmsProjectDto extends com.branovik.stock.base.dto.WmsProjectDto {

    private static final long serialVersionUID = 1L;
}
