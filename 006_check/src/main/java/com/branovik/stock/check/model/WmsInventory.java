/*
 * Stocktaking order entity mapped to WMS_INVENTORY through MyBatis-Plus. Scalar fields map to
 * columns named with a trailing underscore, while the task list and region names are marked exist
 * = false and live only in memory. The id is assigned on insert, and orderNo is filled on insert.
 */
package com.branovik.stock.check.model;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.FieldStrategy;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.annotation.SequenceNumber;
import com.branovik.base.entity.WmsAutoFillModel;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.util.List;

/**
 * 盘点单. orderNo is generated on insert from the sequence named in the annotation.
 */
@Data
@TableName("WMS_INVENTORY")
@Schema(description = "WmsInventory对象")
@SequenceNumber(alias="inventoryNumber",fieldName="orderNo")
public class WmsInventory extends WmsAutoFillModel<WmsInventory> {

    private static final long serialVersionUID = 1L;

    /**
     * ASSIGN_ID lets MyBatis-Plus generate the id when a row is inserted with id null.
     */
    @Schema(description="主键")
    @JsonProperty("id")
    @TableId(value="ID_", type= IdType.ASSIGN_ID)
    private String id;

    /**
     * fill = INSERT sets orderNo only on insert. The NOT_NULL update strategy leaves the column
     * untouched when an update carries orderNo as null, so a partial update never clears it.
     */
    @Schema(description="盘点单号")
    @JsonProperty("orderNo")
    @TableField(value = "ORDER_NO_",updateStrategy = FieldStrategy.NOT_NULL, fill = FieldFill.INSERT)
    private String orderNo;

    @Schema(description="盘点单类型")
    @JsonProperty("type")
    @TableField("TYPE_")
    private String type;

    @Schema(description="盘点方式（all：全盘，goods：按物料盘点）")
    @JsonProperty("form")
    @TableField("FORM_")
    private String form;

    @Schema(description="盘点单状态")
    @JsonProperty("status")
    @TableField("STATUS_")
    private String status;

    /**
     * Several results share this one column, joined by a slash, for example a/b.
     */
    @Schema(description="盘点结果（多个以/分隔）")
    @JsonProperty("result")
    @TableField("RESULT_")
    private String result;

    @Schema(description="盘点内容")
    @JsonProperty("takeContent")
    @TableField("TAKE_CONTENT_")
    private String takeContent;

    /**
     * Per the description, submit or confirm selects whether stock is updated when a stocktaking
     * task is submitted or when its result is confirmed.
     */
    @Schema(description="库存更新策略（submit：盘点任务提交，confirm：盘点结果确认）")
    @JsonProperty("updateStrategy")
    @TableField("UPDATE_STRATEGY_")
    private String updateStrategy;

    @Schema(description="创建来源（pc，mobile）")
    @JsonProperty("createTag")
    @TableField("CREATE_TAG_")
    private String createTag;

    @Schema(description="出库楼层")
    @JsonProperty("outFloor")
    @TableField("OUT_FLOOR_")
    private String outFloor;

    /**
     * Set for a recheck order, pointing at the order being rechecked.
     */
    @Schema(description="父盘点单号（复盘时有值）")
    @JsonProperty("parentId")
    @TableField("PARENT_ID_")
    private String parentId;

    /**
     * Project and warehouse names are stored on the row itself, not joined from other tables.
     */
    @Schema(description="项目名称")
    @JsonProperty("projectName")
    @TableField("PROJECT_NAME_")
    private String projectName;

    @Schema(description="仓库名称")
    @JsonProperty("whcenterName")
    @TableField("WHCENTER_NAME_")
    private String whcenterName;

    /**
     * exist = false keeps this list out of every generated insert, select and update, so it must
     * be filled separately after loading.
     */
    @Schema(description="盘点任务")
    @JsonProperty("inventoryTasks")
    @TableField(exist = false)
    private List<WmsInventoryTask> inventoryTasks;

    /**
     * Also in-memory only; it holds region names, not ids.
     */
    @Schema(description="盘点区域名称")
    @JsonProperty("regionList")
    @TableField(exist = false)
    private List<String> regionList;
}
