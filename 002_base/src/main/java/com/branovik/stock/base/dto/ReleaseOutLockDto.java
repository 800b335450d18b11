/*
 * Holds a stock detail id and a locked quantity; Lombok setters return this, so calls chain.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * Extra JSON fields are skipped; an absent outLockQty stays 0.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Data
@Accessors(chain = true)
public class ReleaseOutLockDto implements Serializable {


    private static final long serialVersionUID = 1L;


    /**
     * 库存明细Id
     */
    @Schema(description = "库存明细id")
    private String stockId;

    /**
     * 锁定数
     */
    private long outLockQty;



}
