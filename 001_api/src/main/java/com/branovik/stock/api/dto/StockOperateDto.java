/*
 * Single request type for every stock operation, where the operateType string selects the action
 * and items carries one entry for a single call or several for a batch. Field initializers default
 * lockMode to AUTO, qtyMode to DELTA and give empty items and extensions. The static factories all
 * start from of() and so keep those defaults unless they override them. Operation-specific
 * parameters go into extensions under StockExtKeys names and are read back through the typed
 * helpers.
 */
package com.branovik.stock.api.dto;

import com.branovik.stock.base.model.WmsStock;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 库存操作统一请求 DTO
 * <p>
 * 批量与单次通过 items 数量区分。
 *
 * <h3>单次操作示例（items.size() == 1）</h3>
 * <pre>
 * StockOperateDto dto = StockOperateDto.of(operateType)
 *     .setBizNo(bizNo)
 *     .setLockMode(LockMode.AUTO)
 *     .setItems(List.of(
 *         StockItem.of(stockId)
 *             .setTotalQty(5L)
 *             .setRemark(remark)
 *     ));
 * </pre>
 *
 * <h3>QtyMode</h3>
 * 默认 DELTA；{@link #ofLock} 使用 TARGET。
 */
@Data
@Accessors(chain = true)
@Schema(description = "库存操作统一请求参数")
public class StockOperateDto implements Serializable {

    /**
     * Pinned so the DTO keeps a stable serialized form as long as its fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    // ===== 操作身份 =====

    @Schema(description = "操作类型编码（StockOperateType 枚举 name）",
            requiredMode = Schema.RequiredMode.REQUIRED, example = "ADJUST")
    @NotBlank(message = "操作类型不能为空")
    private String operateType;

    @Schema(description = "业务类型编码（BusinessTypeEnum.code，如 101 来料入库）")
    private String businessType;

    @Schema(description = "业务单号（同时作为幂等键的一部分）")
    private String bizNo;

    @Schema(description = "WMS 任务编码")
    private String wmsTaskCode;

    @Schema(description = "备注")
    private String remark;

    // ===== 锁定与数量语义 =====

    @Schema(description = "锁模式：AUTO-按项目粒度自动计算 / GLOBAL-全局锁 / NONE-不加锁")
    private LockMode lockMode = LockMode.AUTO;

    @Schema(description = "数量计算模式：TARGET-目标值 / DELTA-增量值")
    private QtyMode qtyMode = QtyMode.DELTA;

    // ===== 核心数据 =====

    @Schema(description = "操作条目列表（批量操作填多项，单条操作填 1 项）")
    @Valid
    private List<StockItem> items = new ArrayList<>();

    /**
     * Values are Object, so any type fits; a reader must know what type was stored under each key.
     */
    @Schema(description = "扩展属性（移库目标库位/源容器/目标容器/新货主等，Key 见 StockExtKeys）")
    private Map<String, Object> extensions = new HashMap<>();

    // ===== 快捷工厂方法 =====

    public static StockOperateDto of(String operateType) {
        StockOperateDto dto = new StockOperateDto();
        // The field is assigned directly; every other field keeps its initializer default.
        dto.operateType = operateType;
        return dto;
    }

    /** 单条快速构造（按 stockId 操作） */
    public static StockOperateDto ofSingle(String operateType, String stockId, Long totalQty) {
        StockOperateDto dto = of(operateType);
        StockItem item = new StockItem().setStockId(stockId);
        // Skipping null leaves totalQty unset, the same result a null setter call would give.
        if (totalQty != null) {
            item.setTotalQty(totalQty);
        }
        // List.of gives an immutable list, so later getItems().add throws; replace the whole list
        // with setItems instead.
        dto.setItems(List.of(item));
        return dto;
    }

    /** 单条新增（stockTemplate 路径） */
    public static StockOperateDto ofCreate(String operateType, WmsStock template, Long totalQty) {
        // DELTA is set explicitly even though it is already the default, so totalQty is always
        // treated as an increment. For example, 5 adds five units.
        StockOperateDto dto = of(operateType).setQtyMode(QtyMode.DELTA);
        // Unlike ofSingle, a null totalQty is stored as is.
        dto.setItems(List.of(StockItem.of(template).setTotalQty(totalQty)));
        return dto;
    }

    /** 锁定类操作（不加锁，数量按目标值） */
    public static StockOperateDto ofLock(String operateType, List<String> stockIds) {
        // Overrides both defaults: no lock and target quantities, so, for example, outLockQty = 3
        // means "set to 3".
        StockOperateDto dto = of(operateType)
                .setLockMode(LockMode.NONE)
                .setQtyMode(QtyMode.TARGET);
        // The String element type selects StockItem.of(String). An empty stockIds list yields no
        // items, and a null list throws.
        dto.setItems(stockIds.stream().map(StockItem::of).collect(Collectors.toList()));
        return dto;
    }

    // ===== 扩展属性便捷方法 =====

    public String extStr(String key) {
        Object v = extensions.get(key);
        // Any value becomes text: Integer 5 gives "5", and a Boolean gives "true" or "false".
        return v == null ? null : v.toString();
    }

    public boolean extBool(String key) {
        Object v = extensions.get(key);
        // Parsing is case-insensitive: "TRUE" and Boolean.TRUE give true, while "1", "yes" or a
        // missing key give false.
        return v != null && Boolean.parseBoolean(v.toString());
    }

    /**
     * The cast is unchecked, so a wrong type shows up as a ClassCastException where the caller
     * assigns the result.
     */
    @SuppressWarnings("unchecked")
    public <T> T ext(String key) {
        return (T) extensions.get(key);
    }

    // ===== 枚举 =====

    public enum LockMode {
        /** 按项目粒度自动计算锁 */
        AUTO,
        /** 全局锁 */
        GLOBAL,
        /** 不加锁 */
        NONE
    }

    /**
     * Applies to all four quantity fields of every item in the request alike.
     */
    public enum QtyMode {
        /** totalQty 等字段为目标值，直接赋值 */
        TARGET,
        /** totalQty 等字段为增量值，在现有值上加减 */
        DELTA
    }
}
