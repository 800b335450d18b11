/*
 * Request to create a device (WCS) task. It holds the business context (type, project, owner,
 * warehouse, WMS order and task id), the container, and the pick-up and put-down positions, each
 * given both as a location code and as lane, layer, row and column.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 创建WCS任务参数
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class CreateWcsTaskVoOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "WCS任务业务类型")
    private String wcsTaskBizType;

    @Schema(description = "项目id")
    private String projectId;

    @Schema(description = "货主id")
    private String ownerId;

    @Schema(description = "仓库id")
    private String whcenterId;

    /**
     * taskType separates inbound from outbound, independently of wcsTaskBizType.
     */
    @Schema(description = "任务类型（入库/出库）")
    private String taskType;

    @Schema(description = "WMS业务单号")
    private String wmsBizOrderNo;

    /**
     * Links the device task back to the WMS task that requested it, alongside wmsBizOrderNo.
     */
    @Schema(description = "WMS业务任务id")
    private String wmsBizTaskId;

    @Schema(description = "容器编号")
    private String containerNo;

    @Schema(description = "终点")
    private String endLocation;

    @Schema(description = "取货巷道编码")
    private String getChannelNo;

    @Schema(description = "取货巷道名称")
    private String getChannelName;

    @Schema(description = "取货货位编码")
    private String getLocationNo;

    /**
     * The coordinates are Integer wrappers, so each stays null when omitted rather than defaulting
     * to 0.
     */
    @Schema(description = "取货层")
    private Integer getFloorNo;

    @Schema(description = "取货排")
    private Integer getShelfNo;

    @Schema(description = "取货列")
    private Integer getColumnNo;

    /**
     * The put fields mirror the get fields one for one, describing the destination instead of the
     * source.
     */
    @Schema(description = "放货巷道编码")
    private String putChannelNo;

    @Schema(description = "放货巷道名称")
    private String putChannelName;

    @Schema(description = "放货货位编码")
    private String putLocationNo;

    @Schema(description = "放货层")
    private Integer putFloorNo;

    @Schema(description = "放货排")
    private Integer putShelfNo;

    @Schema(description = "放货列")
    private Integer putColumnNo;
}
