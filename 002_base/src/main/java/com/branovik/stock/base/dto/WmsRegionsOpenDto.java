package com.branovik.stock.base.dto;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * Setters return this rather than void, so calls can be chained; tools that only treat
 * void-returning setters as bean properties may not see these.
 */
@Accessors(chain = true)
@Data
public class WmsRegionsOpenDto implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after compatible field changes; changing it
     * makes older serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Schema(description="主键")
    private String id;

    /**
     * 区域编码
     */
    @Schema(description="区域编码")
    private String regionCode;

    /**
     * 区域名称
     */
    @Schema(description="区域名称")
    private String regionName;

    /**
     * 状态
     */
    @Schema(description="状态")
    private Integer enabled;

    /**
     * 区域属性
     */
    @Schema(description="区域属性")
    private Integer regionType;

    /**
     * 备注
     */
    @Schema(description="备注")
    private String remark;

    /**
     * 仓库id
     */
    @Schema(description="仓库id")
    private String whcenterId;

    private String extraProperties;

    private String concurrencyStamp;

    /**
     * 删除者id
     */
    @Schema(description="删除者id")
    private String deleterId;

    /**
     * 删除时间
     */
    @Schema(description="删除时间")
    private LocalDateTime deletionTime;

    /**
     * 是否删除
     */
    @Schema(description="是否删除")
    private Integer isDeleted;

    /**
     * 优先级
     */
    @Schema(description="优先级")
    private Integer priority;

    /**
     * 仓库编码
     */
    @Schema(description="仓库编码")
    private String whcenterCode;

    /**
     * 仓库名称
     */
    @Schema(description="仓库名称")
    private String whcenterName;

    /**
     * 点位楼层
     */
    @Schema(description="点位楼层")
    private Integer floor;

    /**
     * 目标区域id
     */
    @Schema(description="目标区域id")
    private String targetId;
}
