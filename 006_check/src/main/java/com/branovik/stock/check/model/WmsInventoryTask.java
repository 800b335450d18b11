/*
 * Maps one row of the WMS_INVENTORY_TASK table through MyBatis-Plus and serves as the JSON and
 * Swagger model for that task, with Lombok generating accessors. Persisted fields hold the task's
 * links to its inventory order, location and container plus its status strings, and the three
 * fields marked exist = false travel only in memory and JSON.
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

@Data
@TableName("WMS_INVENTORY_TASK")
@Schema(description = "WmsInventoryTask对象")
@SequenceNumber(alias="inventoryTaskNumber",fieldName="taskNo")
public class WmsInventoryTask extends WmsAutoFillModel<WmsInventoryTask> {

    private static final long serialVersionUID = 1L;

    /**
     * With ASSIGN_ID, MyBatis-Plus generates the key on insert when this field is null, so callers
     * can leave it empty before saving.
     */
    @Schema(description="主键")
    @JsonProperty("id")
    @TableId(value="ID_", type= IdType.ASSIGN_ID)
    private String id;

    @Schema(description="盘点单id")
    @JsonProperty("inventoryId")
    @TableField("INVENTORY_ID_")
    private String inventoryId;

    @Schema(description="盘点单号")
    @JsonProperty("orderNo")
    @TableField("ORDER_NO_")
    private String orderNo;

    /**
     * The insert fill lets the meta-object handler populate the number on insert, and NOT_NULL
     * makes an update with a null taskNo leave the stored column untouched instead of blanking it.
     */
    @Schema(description="任务单号")
    @JsonProperty("taskNo")
    @TableField(value = "TASK_NO_",updateStrategy = FieldStrategy.NOT_NULL, fill = FieldFill.INSERT)
    private String taskNo;

    /**
     * Plain strings with no enum check here, so any value is persisted as given.
     */
    @Schema(description="盘点结果（profit：盘盈，correct：账实相符，盘亏：loss）")
    @JsonProperty("result")
    @TableField("RESULT_")
    private String result;

    @Schema(description="盘点类型（initial：初次盘点，replay：复盘）")
    @JsonProperty("type")
    @TableField("TYPE_")
    private String type;

    @Schema(description="任务状态")
    @JsonProperty("state")
    @TableField("STATE_")
    private String state;

    @Schema(description="所在区域id")
    @JsonProperty("regionId")
    @TableField("REGION_ID_")
    private String regionId;

    @Schema(description="所在区域编码")
    @JsonProperty("regionCode")
    @TableField("REGION_CODE_")
    private String regionCode;

    @Schema(description="所在库位id")
    @JsonProperty("locationId")
    @TableField("LOCATION_ID_")
    private String locationId;

    @Schema(description="所在库位编号")
    @JsonProperty("locationCode")
    @TableField("LOCATION_CODE_")
    private String locationCode;

    @Schema(description="所在库位名称")
    @JsonProperty("locationName")
    @TableField("LOCATION_NAME_")
    private String locationName;

    @Schema(description="容器编号")
    @JsonProperty("lpnNo")
    @TableField("LPN_NO_")
    private String lpnNo;

    @Schema(description="父id（复盘时有值）")
    @JsonProperty("parentId")
    @TableField("PARENT_ID_")
    private String parentId;

    @Schema(description="盘点方式（all：全盘，goods：按物料盘点）")
    @JsonProperty("form")
    @TableField("FORM_")
    private String form;

    @Schema(description="库存更新策略（submit：盘点任务提交，confirm：盘点结果确认）")
    @JsonProperty("updateStrategy")
    @TableField("UPDATE_STRATEGY_")
    private String updateStrategy;

    /**
     * Not a column: MyBatis-Plus neither selects nor writes it, so it stays null after a plain
     * query until other code loads the stock lines.
     */
    @Schema(description="盘点库存明细")
    @JsonProperty("inventoryStocks")
    @TableField(exist = false)
    private List<WmsInventoryStock> inventoryStocks;

    /**
     * Primitive with a false default, so it is never null in JSON and reads false on every entity
     * loaded from the table until set.
     */
    @Schema(description="是否可以取消")
    @JsonProperty("canCancel")
    @TableField(exist = false)
    private boolean canCancel = false;

    /**
     * Also not persisted; null unless assigned after loading.
     */
    @Schema(description = "容器下架状态")
    @JsonProperty("lpnNoStatus")
    @TableField(exist = false)
    private String lpnNoStatus;
}
