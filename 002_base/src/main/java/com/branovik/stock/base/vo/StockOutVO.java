/*
 * One outbound line: the stock detail id and a Long quantity, which stays null rather than zero
 * when the JSON omits it.
 */
package com.branovik.stock.base.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 库存出库
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class StockOutVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 库存明细id */
    private String id;

    /** 出库数量 */
    private Long qty;
}
