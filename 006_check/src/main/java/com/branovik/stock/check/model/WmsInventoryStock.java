/*
 * Maps one row of the WMS_INVENTORY_STOCK table through MyBatis-Plus and exposes the same fields
 * to Jackson under camelCase JSON names, with Swagger schema text for API docs. Each row is one
 * stock-take line. It holds the stock's location, goods and container, its book quantity, the
 * counted and first-count quantities, who counted and when, and a set of repeat fields describing
 * a duplicate it collides with. Fields marked exist = false are left out of SQL, so they travel
 * only in memory and in JSON. Some fields start with defaults so that a freshly built row is
 * already in a known state: frozenQty is 0, and handleStatus and repeatHandled are "N".
 */
package com.branovik.stock.check.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.WmsAutoFillModel;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;

import java.io.Serial;
import java.time.LocalDateTime;

@Data
@TableName("WMS_INVENTORY_STOCK")
@Schema(description = "WmsInventoryStock对象")
public class WmsInventoryStock extends WmsAutoFillModel<WmsInventoryStock> {

    @Serial
    private static final long serialVersionUID=1L;

    /**
     * 物料盘点标识-是
     */
    public static final String CHECK_FLAG_YES = "Y";

    /**
     * 处理、处理结果-是
     */
    public static final String HANDLE_STATUS_YES = "Y";

    /**
     * 处理、处理结果-否
     */
    public static final String HANDLE_STATUS_NO = "N";

    /**
     * With IdType.ASSIGN_ID, MyBatis-Plus generates the key on insert when id is still null. An id
     * that is already set is written as given.
     */
    @Schema(description = "主键")
    @TableId(value = "ID_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * 盘点单id
     */
    @Schema(description = "盘点单id")
    @TableField(value = "INVENTORY_ID_")
    @JsonProperty("inventoryId")
    private String inventoryId;

    /**
     * 盘点单号
     */
    @Schema(description = "盘点单号")
    @TableField(value = "ORDER_NO_")
    @JsonProperty("orderNo")
    private String orderNo;

    /**
     * The goods fields copy the goods' id, code and name into the row, so a line can be shown
     * without joining another table.
     */
    @Schema(description = "货物id")
    @TableField(value = "GOODS_ID_")
    @JsonProperty("goodsId")
    private String goodsId;

    @Schema(description = "货物编号")
    @TableField(value = "GOODS_CODE_")
    @JsonProperty("goodsCode")
    private String goodsCode;

    @Schema(description = "货物名称")
    @TableField(value = "GOODS_NAME_")
    @JsonProperty("goodsName")
    private String goodsName;

    @Schema(description = "货物状态")
    @TableField(value = "GOODS_STATE_")
    @JsonProperty("goodsState")
    private String goodsState;

    @Schema(description = "货主批次号")
    @TableField(value = "OWNER_BATCH_NO_")
    @JsonProperty("ownerBatchNo")
    private String ownerBatchNo;

    @Schema(description = "所在区域id")
    @TableField(value = "REGION_ID_")
    @JsonProperty("regionId")
    private String regionId;

    @Schema(description = "所在库位id")
    @TableField(value = "LOCATION_ID_")
    @JsonProperty("locationId")
    private String locationId;

    @Schema(description = "所在库位编号")
    @TableField(value = "LOCATION_CODE_")
    @JsonProperty("locationCode")
    private String locationCode;

    @Schema(description = "容器编号")
    @TableField(value = "LPN_NO_")
    @JsonProperty("lpnNo")
    private String lpnNo;

    /**
     * totalQty has no default and stays null until set, unlike frozenQty below.
     */
    @Schema(description = "总库存")
    @TableField(value = "TOTAL_QTY_")
    @JsonProperty("totalQty")
    private Long totalQty;

    /**
     * Starts at 0L, so a new row that never sets it carries 0 rather than null into insert and
     * JSON.
     */
    @Schema(description = "冻结数量")
    @TableField(value = "FROZEN_QTY_")
    @JsonProperty("frozenQty")
    private Long frozenQty = 0L;

    @Schema(description = "仓库名称")
    @TableField(value = "WHCENTER_NAME_")
    @JsonProperty("whcenterName")
    private String whcenterName;

    @Schema(description = "项目名称")
    @TableField(value = "PROJECT_NAME_")
    @JsonProperty("projectName")
    private String projectName;

    @Schema(description = "货主名称")
    @TableField(value = "OWNER_NAME_")
    @JsonProperty("ownerName")
    private String ownerName;

    @Schema(description = "所在区域编码")
    @TableField(value = "REGION_CODE_")
    @JsonProperty("regionCode")
    private String regionCode;

    @Schema(description = "所在区域名称")
    @TableField(value = "REGION_NAME_")
    @JsonProperty("regionName")
    private String regionName;

    @Schema(description = "库存计量单位")
    @TableField(value = "MEASURE_")
    @JsonProperty("measure")
    private String measure;

    @Schema(description = "包装号")
    @TableField(value = "BOX_NO_")
    @JsonProperty("boxNo")
    private String boxNo;

    @Schema(description = "盘点人名称")
    @TableField(value = "EXECUTOR_")
    @JsonProperty("executor")
    private String executor;

    @Schema(description = "盘点时间")
    @TableField(value = "EXECUTE_TIME_")
    @JsonProperty("executeTime")
    private LocalDateTime executeTime;

    @Schema(description = "盘点人ID")
    @TableField(value = "EXECUTOR_ID_")
    @JsonProperty("executorId")
    private String executorId;

    @Schema(description = "盘点任务id")
    @TableField(value = "TASK_ID_")
    @JsonProperty("taskId")
    private String taskId;

    @Schema(description = "盘点任务单号")
    @TableField(value = "TASK_NO_")
    @JsonProperty("taskNo")
    private String taskNo;

    @Schema(description = "库存id")
    @TableField(value = "STOCK_ID_")
    @JsonProperty("stockId")
    private String stockId;

    @Schema(description = "盘点状态")
    @TableField(value = "STATE_")
    @JsonProperty("state")
    private String state;

    /**
     * The schema text lists profit, correct and loss as the values. The field itself is a plain
     * String and accepts any value.
     */
    @Schema(description = "盘点结果（profit：盘盈，correct：账实相符，盘亏：loss）")
    @TableField(value = "RESULT_")
    @JsonProperty("result")
    private String result;

    /**
     * bookQty, inventoryQty and diffQty are stored exactly as set. Nothing in this class derives
     * the difference from the other two.
     */
    @Schema(description = "账面数量")
    @TableField(value = "BOOK_QTY_")
    @JsonProperty("bookQty")
    private Long bookQty;

    @Schema(description = "盘点数量")
    @TableField(value = "INVENTORY_QTY_")
    @JsonProperty("inventoryQty")
    private Long inventoryQty;

    @Schema(description = "差异数量")
    @TableField(value = "DIFF_QTY_")
    @JsonProperty("diffQty")
    private Long diffQty;

    /**
     * Only the value CHECK_FLAG_YES ("Y") is defined here. HANDLE_STATUS_YES has the same text,
     * but it is a separate constant meant for the handling fields.
     */
    @Schema(description = "物料盘点标识（Y：是）")
    @TableField(value = "CHECK_FLAG_")
    @JsonProperty("checkFlag")
    private String checkFlag;

    @Schema(description = "差异类型")
    @TableField(value = "DIFF_TYPE_")
    @JsonProperty("diffType")
    private String diffType;

    @Schema(description = "调整类型")
    @TableField(value = "MODIFY_TYPE_")
    @JsonProperty("modifyType")
    private String modifyType;

    @Schema(description = "备注")
    @TableField(value = "REMARK_")
    @JsonProperty("remark")
    private String remark;

    /**
     * initialQty and the INIT_ fields below record the first count separately from the executor
     * fields above, so both counts survive on the same row.
     */
    @Schema(description = "初盘数量")
    @TableField(value = "INITIAL_QTY_")
    @JsonProperty("initialQty")
    private Long initialQty;

    /**
     * This field carries the same schema text as executor but maps to INIT_EXECUTOR_. The Java
     * name and column are what tell the two apart.
     */
    @Schema(description = "盘点人名称")
    @TableField(value = "INIT_EXECUTOR_")
    @JsonProperty("initExecutor")
    private String initExecutor;

    @Schema(description = "盘点时间")
    @TableField(value = "INIT_EXECUTE_TIME_")
    @JsonProperty("initExecuteTime")
    private LocalDateTime initExecuteTime;

    @Schema(description = "盘点人ID")
    @TableField(value = "INIT_EXECUTOR_ID_")
    @JsonProperty("initExecutorId")
    private String initExecutorId;

    /**
     * Defaults to HANDLE_STATUS_NO, so a newly created row reads as unhandled until something sets
     * "Y".
     */
    @Schema(description = "异常处理状态")
    @TableField(value = "HANDLE_STATUS_")
    @JsonProperty("handleStatus")
    private String handleStatus = HANDLE_STATUS_NO;

    /**
     * Also defaults to HANDLE_STATUS_NO; it tracks handling of the repeat case independently of
     * handleStatus.
     */
    @Schema(description = "重复处理状态")
    @TableField(value = "REPEAT_HANDLED_")
    @JsonProperty("repeatHandled")
    private String repeatHandled = HANDLE_STATUS_NO;

    /**
     * The repeat fields hold the location, goods, stock, quantity and box of the entry this line
     * duplicates. They stay null when there is no duplicate.
     */
    @Schema(description = "重复库位编号")
    @TableField(value = "REPEAT_LOCATION_CODE_")
    @JsonProperty("repeatLocationCode")
    private String repeatLocationCode;

    @Schema(description = "重复货物id")
    @TableField(value = "REPEAT_GOODS_ID_")
    @JsonProperty("repeatGoodsId")
    private String repeatGoodsId;

    @Schema(description = "重复货物编号")
    @TableField(value = "REPEAT_GOODS_CODE_")
    @JsonProperty("repeatGoodsCode")
    private String repeatGoodsCode;

    @Schema(description = "重复货物名称")
    @TableField(value = "REPEAT_GOODS_NAME_")
    @JsonProperty("repeatGoodsName")
    private String repeatGoodsName;

    @Schema(description = "重复库存id")
    @TableField(value = "REPEAT_STOCK_ID_")
    @JsonProperty("repeatStockId")
    private String repeatStockId;

    @Schema(description = "重复库存数量")
    @TableField(value = "REPEAT_QTY_")
    @JsonProperty("repeatQty")
    private Long repeatQty;

    @Schema(description = "重复箱号")
    @TableField(value = "REPEAT_BOX_NO_")
    @JsonProperty("repeatBoxNo")
    private String repeatBoxNo;

    /**
     * Because exist = false, MyBatis-Plus never reads or writes this field. As a primitive boolean
     * it is never null and starts false.
     */
    @Schema(description = "按物料盘点时隐藏")
    @TableField(exist = false)
    @JsonProperty("stockTakeStrategyHidden")
    private boolean stockTakeStrategyHidden = false;

    /**
     * Also non-persistent. A value set here is lost once the row is reloaded from the database.
     */
    @Schema(description = "是否已扫描")
    @TableField(exist = false)
    @JsonProperty("scan")
    private boolean scan = false;

    /**
     * Non-persistent and a String, so it is null unless the caller fills it before the row is
     * serialized.
     */
    @Schema(description = "任务状态")
    @TableField(exist = false)
    @JsonProperty("taskState")
    private String taskState;

    /**
     * 库存中箱号重复
     */
    @Schema(description = "库存中箱号重复")
    @TableField(exist = false)
    @JsonProperty("repeatStockBoxNo")
    private boolean repeatStockBoxNo = false;

}
