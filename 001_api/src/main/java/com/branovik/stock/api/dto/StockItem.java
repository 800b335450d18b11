/*
 * Describes one stock row to change inside a StockOperateDto, either as a reference to an existing
 * row by stockId or as a WmsStock template for a new row. The quantity fields are Long wrappers,
 * so an unset quantity stays null rather than becoming zero. Whether each number is a target or a
 * delta is decided by the enclosing DTO's qtyMode, not by the item.
 */
package com.branovik.stock.api.dto;

import com.branovik.stock.base.model.WmsStock;

import io.swagger.v3.oas.annotations.media.Schema;

import java.io.Serializable;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 库存操作条目（单条库存的变更描述）
 * <p>
 * 两种用法：
 * <ol>
 *   <li>操作已有库存：{@code StockItem.of(stockId)}</li>
 *   <li>创建新库存：{@code StockItem.of(stockTemplate)}</li>
 * </ol>
 */
@Data
@Accessors(chain = true)
@Schema(description = "库存操作条目（单条库存的变更描述）")
public class StockItem implements Serializable {

    /**
     * Pinned so serialized items stay compatible while the fields are unchanged; the item travels
     * inside the Serializable DTO.
     */
    private static final long serialVersionUID = 1L;

    /** 已有库存ID（操作已有库存时填） */
    @Schema(description = "既有库存ID（操作既有库存时填）")
    private String stockId;

    /** 新库存维度（创建新库存时填，与项目粒度配置匹配） */
    @Schema(description = "新库存维度（创建新库存时填，与项目粒度配置匹配）")
    private WmsStock stockTemplate;

    /** totalQty 的目标值或增量（由 dto.qtyMode 决定） */
    @Schema(description = "totalQty 的目标值或增量（由 dto.qtyMode 决定）")
    private Long totalQty;

    /** outLockQty 的目标值或增量 */
    @Schema(description = "outLockQty 的目标值或增量")
    private Long outLockQty;

    /** frozenQty 的目标值或增量 */
    @Schema(description = "frozenQty 的目标值或增量")
    private Long frozenQty;

    /** stocktakeQty 的目标值或增量 */
    @Schema(description = "stocktakeQty 的目标值或增量")
    private Long stocktakeQty;

    /** 条目级业务单号 */
    @Schema(description = "条目级业务单号")
    private String bizNo;

    /** 条目级备注 */
    @Schema(description = "条目级备注")
    private String remark;

    /**
     * 条目级历史类型覆盖（多数场景由 Handler 决定，少数如 ADD_HISTORY 透传）
     */
    @Schema(description = "条目级历史类型覆盖（多数场景由 Handler 决定，少数如 ADD_HISTORY 透传）")
    private String historyType;

    // ===== 快捷工厂 =====

    public static StockItem of(String stockId) {
        // Sets only stockId, so every quantity, bizNo and historyType stays null until chained
        // setters fill them.
        return new StockItem().setStockId(stockId);
    }

    /**
     * Overload picked by argument type: a WmsStock selects this one, so calling of(null) does not
     * compile without a cast.
     */
    public static StockItem of(WmsStock template) {
        // The template is stored by reference, so later changes to the same WmsStock object show
        // through this item.
        return new StockItem().setStockTemplate(template);
    }
}
