/*
 * Goods record read from the warehouse service, with code, name, type, unit of measure, owner id
 * and name, and the small-pack count (snp). Unknown JSON properties are skipped, and chained
 * setters return the instance.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 货物（仓储服务）
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsGoodsOpenDto implements Serializable {

    /**
     * Fixed, so serialized instances stay readable after the class is recompiled.
     */
    private static final long serialVersionUID = 1L;

    /** 主键 */
    private String id;

    /** 货物编码 */
    private String goodsCode;

    /** 货物名称 */
    private String goodsName;

    /** 货物类型 */
    private String goodsTypeId;

    /** 计量单位 */
    private String measure;

    /** 货主id */
    private String ownerId;

    /** 货主名称 */
    private String partnerName;

    /** 小包装数 */
    private Integer snp;
}
