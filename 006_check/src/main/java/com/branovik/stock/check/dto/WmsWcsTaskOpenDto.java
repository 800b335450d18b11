/*
 * Device (WCS) task as reported by the equipment service, also used as the completion callback
 * body. It shares field names with CreateWcsTaskVoOpenDto for the business context, container and
 * the get, put and end locations. It adds the WMS task code, task status and business type code
 * but carries no lane or layer coordinates.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * WCS任务（设备服务对外数据，也是任务完成回调的参数）
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsWcsTaskOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "WMS任务编码")
    private String wmsTaskCode;

    @Schema(description = "WCS任务业务类型")
    private String wcsTaskBizType;

    @Schema(description = "任务类型（入库/出库）")
    private String taskType;

    /**
     * taskStatus is a free String; nothing here restricts its values.
     */
    @Schema(description = "任务状态")
    private String taskStatus;

    @Schema(description = "项目id")
    private String projectId;

    @Schema(description = "货主id")
    private String ownerId;

    @Schema(description = "仓库id")
    private String whcenterId;

    @Schema(description = "WMS业务单号")
    private String wmsBizOrderNo;

    @Schema(description = "WMS业务任务id")
    private String wmsBizTaskId;

    @Schema(description = "WMS业务类型编码")
    private String wmsBizTypeCode;

    @Schema(description = "容器编号")
    private String containerNo;

    @Schema(description = "取货货位编码")
    private String getLocationNo;

    @Schema(description = "放货货位编码")
    private String putLocationNo;

    @Schema(description = "终点")
    private String endLocation;
}
