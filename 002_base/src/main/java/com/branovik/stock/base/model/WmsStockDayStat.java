/*
 * Database entity holding one daily stock-statistics row in WMS_STOCK_DAY_STAT, mapped column by
 * column through MyBatis-Plus annotations and serialized to JSON through Jackson. Each row ties a
 * statistic date to a project, warehouse and owner, and holds opening and closing figures for both
 * quantity and weight. Instances are plain mutable beans: callers fill them through the setters,
 * and the inherited base class supplies any further persistence behaviour.
 */
package com.branovik.stock.base.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.AutoFillModelExtend;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;

/**
 * <p>
 * 实体类
 * WmsStockDayStat
 * </p>
 *
 */
@TableName("WMS_STOCK_DAY_STAT")
@Schema(description = "WmsStockDayStat对象")
public class WmsStockDayStat extends AutoFillModelExtend<WmsStockDayStat> {

    /**
     * Fixed at 1 so that serialized instances stay compatible while the field set is unchanged.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Public string constants that label the two kinds of daily figure the row stores, the opening
     * (initial) values and the closing (surplus) values; nothing in this class reads them.
     */
    public static final String TYPE_INITIAL = "initial";
    public static final String TYPE_SURPLUS = "surplus";

    /**
     * 主键
     */
    @Schema(description = "主键")
    @TableId(value = "ID_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * 项目id
     */
    @Schema(description = "项目id")
    @TableField("PROJECT_ID_")
    @JsonProperty("projectId")
    private String projectId;

    /**
     * 每日期初数量
     */
    @Schema(description = "每日期初数量")
    @TableField("DAY_INITIAL_QTY_")
    @JsonProperty("dayInitialQty")
    private BigDecimal dayInitialQty;

    /**
     * 每日结余数量
     */
    @Schema(description = "每日结余数量")
    @TableField("DAY_SURPLUS_QTY_")
    @JsonProperty("daySurplusQty")
    private BigDecimal daySurplusQty;

    /**
     * 项目名称
     */
    @Schema(description = "项目名称")
    @TableField("PROJECT_NAME_")
    @JsonProperty("projectName")
    private String projectName;


    /**
     * 统计日期
     */
    @Schema(description = "统计日期")
    @TableField("DAY_")
    @JsonProperty("day")
    private LocalDate day;

    /**
     * 每日期初重量
     */
    @Schema(description = "每日期初重量")
    @TableField("DAY_INITIAL_WEIGHT_")
    @JsonProperty("dayInitialWeight")
    private BigDecimal dayInitialWeight;

    /**
     * 每日结余重量
     */
    @Schema(description = "每日结余重量")
    @TableField("DAY_SURPLUS_WEIGHT_")
    @JsonProperty("daySurplusWeight")
    private BigDecimal daySurplusWeight;

    @Schema(description = "仓库id")
    @TableField("WHCENTER_ID_")
    private String whcenterId;

    @Schema(description = "货主id")
    @TableField("OWNER_ID_")
    private String ownerId;


    /**
     * The id may be null on a new object, because MyBatis-Plus ASSIGN_ID fills it with a generated
     * value on insert when no id has been set.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * Quantities and weights are BigDecimal so that decimal amounts are kept exactly; any of them
     * may be null until set.
     */
    public BigDecimal getDayInitialQty() {
        return dayInitialQty;
    }

    public void setDayInitialQty(BigDecimal dayInitialQty) {
        this.dayInitialQty = dayInitialQty;
    }

    public BigDecimal getDaySurplusQty() {
        return daySurplusQty;
    }

    public void setDaySurplusQty(BigDecimal daySurplusQty) {
        this.daySurplusQty = daySurplusQty;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }


    public LocalDate getDay() {
        return day;
    }

    public void setDay(LocalDate day) {
        this.day = day;
    }

    public BigDecimal getDayInitialWeight() {
        return dayInitialWeight;
    }

    public void setDayInitialWeight(BigDecimal dayInitialWeight) {
        this.dayInitialWeight = dayInitialWeight;
    }

    public BigDecimal getDaySurplusWeight() {
        return daySurplusWeight;
    }

    public void setDaySurplusWeight(BigDecimal daySurplusWeight) {
        this.daySurplusWeight = daySurplusWeight;
    }

    public String getWhcenterId() {
        return whcenterId;
    }

    public void setWhcenterId(String whcenterId) {
        this.whcenterId = whcenterId;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    /**
     * Hands the primary key to MyBatis-Plus Active Record operations such as update-by-id and
     * delete-by-id, which need it to find the row, so the id must be set before calling them.
     */
    @Override
    public Serializable pkVal() {
        return this.id;
    }

    @Override
    public String toString() {
        // Prints the first eight fields in declaration order; the warehouse and owner ids do not
        // appear in the output.
        return "WmsStockDayStat{" +
                "id=" + id +
                ", projectId=" + projectId +
                ", dayInitialQty=" + dayInitialQty +
                ", daySurplusQty=" + daySurplusQty +
                ", projectName=" + projectName +
                ", day=" + day +
                ", dayInitialWeight=" + dayInitialWeight +
                ", daySurplusWeight=" + daySurplusWeight +
                "}";
    }
}
