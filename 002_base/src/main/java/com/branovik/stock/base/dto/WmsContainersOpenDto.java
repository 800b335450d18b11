/*
 * Adds no fields; every property comes from the check-side container object.
 */
package com.branovik.stock.base.dto;

/**
 * 容器：与盘点侧同一远端对象。
 */
public class WmsContainersOpenDto extends com.branovik.stock.check.dto.WmsContainersOpenDto {

    private static final long serialVersionUID = 1L;
}
