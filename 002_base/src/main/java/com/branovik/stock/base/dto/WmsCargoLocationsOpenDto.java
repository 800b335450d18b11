package com.branovik.stock.base.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * 货位（仓储服务对外数据）
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class WmsCargoLocationsOpenDto implements Serializable {

    private static final long serialVersionUID = 1L;

    @Schema(description = "主键")
    private String id;

    @Schema(description = "货位编码")
    private String code;

    @Schema(description = "货位名称")
    private String name;

    @Schema(description = "仓库id")
    private String whcenterId;

    @Schema(description = "区域id")
    private String regionId;

    @Schema(description = "区域编码")
    private String regionCode;

    @Schema(description = "区域名称")
    private String regionName;

    @Schema(description = "区域类型")
    private Integer regionType;

    @Schema(description = "区域优先级")
    private Integer regionPriority;

    @Schema(description = "巷道id")
    private String roadWayId;

    @Schema(description = "巷道编码")
    private String roadWayCode;

    @Schema(description = "巷道名称")
    private String roadWayName;

    @Schema(description = "层")
    private Integer layerNum;

    @Schema(description = "排")
    private Integer floorNum;

    @Schema(description = "列")
    private Integer columnNum;

    @Schema(description = "货位类型")
    private String locationType;

    @Schema(description = "货位属性")
    private String locationAttributes;

    @Schema(description = "使用状态")
    private String usageStatus;

    @Schema(description = "载货状态")
    private String loadStatus;

    @Schema(description = "当前容器编号")
    private String lpnNo;
}
