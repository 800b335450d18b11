/*
 * Trading partner (owner) with id, code and name. Chained setters let callers build it in one
 * expression, and extra JSON properties are ignored.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 往来单位（货主）
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsPartnerDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private String id;

    /** 编码 */
    private String partnerCode;

    /** 名称 */
    private String partnerName;
}
