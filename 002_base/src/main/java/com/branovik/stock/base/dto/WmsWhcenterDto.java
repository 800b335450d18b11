/*
 * Warehouse center with id, warehouse name and manager account. Only these three properties are
 * read from JSON; any others are ignored.
 */
package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 仓库中心
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsWhcenterDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 主键 */
    private String id;

    /** 仓库名称 */
    private String whName;

    /** 管理员账号 */
    private String managerAccount;
}
