/*
 * Holds one stock record for data exchange: the goods, where it is stored (warehouse, region,
 * location, container, box), its quantities by state, its batch numbers and the task, order, PO
 * and ticket numbers tied to it. Lombok generates the getters, setters, equals, hashCode and
 * toString, and chained accessors make each setter return the same object, so values can be set in
 * one expression. When Jackson reads JSON into this class, properties that have no matching field
 * are skipped instead of failing. The class is Serializable with a fixed version id.
 */
package com.branovik.stock.check.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;

import io.swagger.v3.oas.annotations.media.Schema;
import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

/**
 * <p>
 * 功能描述：标准出参格式
 * </p>
 */
@Data
@Accessors(chain = true)
@JsonIgnoreProperties(ignoreUnknown = true) // 忽略不存在的字段
public class WmsStockInfoOpenDto implements Serializable {
    /** 序列化 */
    private static final long serialVersionUID = 1L;
    /**
     * Only seven fields carry a schema description: id, goodsCode, goodsName, projectId,
     * whcenterId, ownerId and subInventory. Quantities are boxed Long, so a field that was never
     * set is null, not zero.
     */
    @Schema(description = "主键")
    private String id;
    /** 物料主数据ID*/
    private String goodsId;
    /** 物料编码*/
    @Schema(description = "物料编码")
    private String goodsCode;
    /**物料名称*/
    @Schema(description = "物料名称")
    private String goodsName;
    /** 物料状态*/
    private String goodsState;
    /** 单位*/
    private String measure;
    /** LPNNO(内部条码)*/
    private String lpnNo;
    /** 容器号码*/
    private String containerCode;
    /** 项目ID（服务ID）*/
    @Schema(description = "项目id")
    private String projectId;
    /**仓库ID*/
    @Schema(description = "仓库id")
    private String whcenterId;
    /** 业主ID*/
    @Schema(description = "货主id")
    private String ownerId;
    /** 库位编码*/
    private String locationCode;
    /** 库位ID*/
    private String locationId;
    /** 库存数*/
    private Long qty;
    /**总量*/
    private Long totalQty;
    /** 盘点库存量*/
    private Long stocktakeQty;
    /** 冻结库存量*/
    private Long frozenQty;

    /** 出库锁定库存量*/
    private Long outLockQty;
    /** 箱码*/
    private String boxNo;
    /** 批次号*/
    private String batchNo;
    /**系统批次号*/
    private String systemBatchNo;
    /**货主批号号*/
    private String ownerBatchNo;
    /** 关联wms任务code*/
    private String wmsTaskCode;
    /**库存变更原因*/
    private WmsStockHistoryTypeDict wmsStockHistoryTypeDict;
    /** 任务号*/
    private String bizNo;
    /** 单据号*/
    private String orderNo;
    /**商品SKUCODE*/
    private String skuCode;
    /**SNP/SKU*/
    private String containerType;
    /** 区域ID*/
    private String regionId;
    /** 使用量*/
    private Long useQty;
    /** 锁定量*/
    private Long lockQty;
    /** 入库时间*/
    private String inDate;
    /**单位*/
    private String unit;
    /**
     * 子库存
     */
    @Schema(description = "子库存")
    private String subInventory;
    /**
     * PO号
     */
    private String poNo;

    /**
     * 工单号
     */
    private String ticketNo;

}
