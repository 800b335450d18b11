package com.branovik.stock.check.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serializable;

/**
 * 项目 Dto
 */
@Data
public class WmsProjectDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "主键")
    private String id;

    @Schema(description = "项目编码")
    private String projectCode;

    @Schema(description = "项目名称")
    private String projectName;

    @Schema(description = "仓库中心编码")
    private String whcenterCode;

    @Schema(description = "仓库中心名称")
    private String whcenterName;

    @Schema(description = "仓库中心ID，关联WMS_WHCENTER表的ID_")
    private String whcenterId;

    @Schema(description = "备注")
    private String remark;

    @Schema(description = "状态(1:启用,0:禁用)")
    private String status;

    @Schema(description = "联系人")
    private String contactPerson;

    @Schema(description = "联系方式")
    private String contactInfo;

    @Schema(description = "详细地址")
    private String detailAddress;

    @Schema(description = "支持分仓(Y:是,N:否)")
    private String compartment = "N";

    @Schema(description = "分仓编码（多个逗号分隔）")
    private String subWhCode;

    @Schema(description = "库存粒度（字段逗号分隔）")
    private String stockGranularity;

    @Schema(description = "授权的平库库位总数")
    private Integer flatAuthLocTotal = 0;

    @Schema(description = "被占用的平库库位数量")
    private Integer flatOccupiedLocTotal = 0;

    @Schema(description = "授权的立库库位总数")
    private Integer standAuthLocTotal = 0;

    @Schema(description = "被占用的立库库位数量")
    private Integer standOccupiedLocTotal = 0;
}
