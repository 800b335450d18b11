/*
 * MyBatis-Plus entity mapped to the WMS_STOCK_HISTORY table, where each row records one stock
 * movement. A row holds the changed quantity with the quantities before and after, plus the
 * warehouse, owner, project, goods, container, batch, location, business reference, packaging,
 * supplier and six free extension columns. Each field maps to an explicit column name through
 * @TableField. The primary key uses IdType.ASSIGN_ID, so MyBatis-Plus generates an id on insert
 * when the field is left null. The class extends WmsAutoFillModel parameterised with itself, which
 * lets methods inherited from that type refer to this entity.
 */
package com.branovik.stock.base.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.branovik.base.entity.WmsAutoFillModel;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.math.BigDecimal;

@Data
@Schema(description = "WmsStockHistory对象")
@TableName("WMS_STOCK_HISTORY")
@Accessors(chain = true)
public class WmsStockHistory extends WmsAutoFillModel<WmsStockHistory> {

    /**
     * Fixing the serialization id keeps the serialized form tied to this constant rather than to a
     * hash computed from the class structure. Changing it makes any previously serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主键
     */
    @Schema(description = "主键")
    @TableId(value = "ID_", type = IdType.ASSIGN_ID)
    @JsonProperty("id")
    private String id;

    /**
     * 操作类型
     */
    @Schema(description = "操作类型")
    @TableField(value = "TYPE_")
    @JsonProperty("type")
    private String type;
    /**
     * 仓库名称
     */
    @Schema(description = "仓库名称")
    @TableField(value = "WAREHOUSE_NAME_")
    @JsonProperty("warehouseName")
    private String warehouseName;
    /**
     * 货主名称
     */
    @Schema(description = "货主名称")
    @TableField(value = "OWNER_NAME_")
    @JsonProperty("ownerName")
    private String ownerName;
    /**
     * 项目名称
     */
    @Schema(description = "项目名称")
    @TableField(value = "PROJECT_NAME_")
    @JsonProperty("projectName")
    private String projectName;
    /**
     * 货物id
     */
    @Schema(description = "货物id")
    @TableField(value = "GOODS_ID_")
    @JsonProperty("goodsId")
    private String goodsId;
    /**
     * 货物编号
     */
    @Schema(description = "货物编号")
    @TableField(value = "GOODS_CODE_")
    @JsonProperty("goodsCode")
    private String goodsCode;
    /**
     * 货物名称
     */
    @Schema(description = "货物名称")
    @TableField(value = "GOODS_NAME_")
    @JsonProperty("goodsName")
    private String goodsName;
    /**
     * 容器编码
     */
    @Schema(description = "容器编码")
    @TableField(value = "CONTAINER_CODE_")
    @JsonProperty("containerCode")
    private String containerCode;
    /**
     * 批次号
     */
    @Schema(description = "批次号")
    @TableField(value = "BATCH_NO_")
    @JsonProperty("batchNo")
    private String batchNo;
    /**
     * 库位编码
     */
    @Schema(description = "库位编码")
    @TableField(value = "CARGO_LOCATIONS_CODE_")
    @JsonProperty("cargoLocationsCode")
    private String cargoLocationsCode;
    /**
     * 变动数量
     */
    @Schema(description = "变动数量")
    @TableField(value = "QTY_")
    @JsonProperty("qty")
    private BigDecimal qty;
    /**
     * Stock quantity before the movement. Nothing in this entity computes or checks how
     * originalQty, qty and afterQty relate, so whoever writes the row must set all three
     * consistently.
     */
    @Schema(description = "原数量")
    @TableField(value = "ORIGINAL_QTY_")
    @JsonProperty("originalQty")
    private BigDecimal originalQty;
    /**
     * Stock quantity after the movement, stored in AFTER_QTY_. Like the other amounts it is a
     * BigDecimal, so scale is kept as given rather than rounded through floating point.
     */
    @Schema(description = "变更后数量")
    @TableField(value = "AFTER_QTY_")
    @JsonProperty("afterQty")
    private BigDecimal afterQty;
    /**
     * 基本单位
     */
    @Schema(description = "基本单位")
    @TableField(value = "UNITS_")
    @JsonProperty("units")
    private String units;
    /**
     * 关联业务单号
     */
    @Schema(description = "关联业务单号")
    @TableField(value = "BIZ_NO_")
    @JsonProperty("bizNo")
    private String bizNo;
    /**
     * 业务类型
     */
    @Schema(description = "业务类型")
    @TableField(value = "BUSINESS_TYPE_")
    @JsonProperty("businessType")
    private String businessType;
    /**
     * 库存明细id
     */
    @Schema(description = "库存明细id")
    @TableField(value = "STOCK_ID_")
    @JsonProperty("stockId")
    private String stockId;
    /**
     * 备注
     */
    @Schema(description = "备注")
    @TableField(value = "REMARK_")
    @JsonProperty("remark")
    private String remark;
    @TableField(value = "WMS_TASK_CODE_")
    @Schema(description = "wms任务编码")
    private String wmsTaskCode;
    /**
     * 包装号
     */
    @Schema(description = "包装号")
    @TableField(value = "BOX_NO_")
    @JsonProperty("boxNo")
    private String boxNo;
    /**
     * 扩展字段1
     */
    @TableField(value = "PROP1_")
    @Schema(description = "扩展字段1")
    private String prop1;
    /**
     * 扩展字段2
     */
    @TableField(value = "PROP2_")
    @Schema(description = "扩展字段2")
    private String prop2;
    /**
     * 扩展字段3
     */
    @TableField(value = "PROP3_")
    @Schema(description = "扩展字段3")
    private String prop3;
    /**
     * 扩展字段4
     */
    @TableField(value = "PROP4_")
    @Schema(description = "扩展字段4")
    private String prop4;
    /**
     * 扩展字段5
     */
    @TableField(value = "PROP5_")
    @Schema(description = "扩展字段5")
    private String prop5;
    /**
     * 扩展字段6
     */
    @TableField(value = "PROP6_")
    @Schema(description = "扩展字段6")
    private String prop6;
    /**
     * 供应商ID
     */
    @Schema(description = "供应商ID")
    @TableField(value = "SUPPLIER_ID_")
    @JsonProperty("supplierId")
    private String supplierId;
    /**
     * 供应商编码
     */
    @Schema(description = "供应商编码")
    @TableField(value = "SUPPLIER_CODE_")
    @JsonProperty("supplierCode")
    private String supplierCode;
    /**
     * 供应商名称
     */
    @Schema(description = "供应商名称")
    @TableField(value = "SUPPLIER_NAME_")
    @JsonProperty("supplierName")
    private String supplierName;

}
