/*
 * Holds one stock change command: an operation type, business identifiers, lock and quantity modes
 * with defaults, a list of items and free-form extensions. Lombok generates the accessors, and the
 * setters return the object, so a command can be built in one chained expression starting from of.
 */
package com.branovik.stock.check.dto;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统一库存变更指令.
 *
 * <p>语义：</p>
 * <ul>
 *   <li>{@link #operateType}：操作类型</li>
 *   <li>{@link #qtyMode}：数量模式，默认 {@code DELTA}</li>
 *   <li>{@link #extensions}：调用方特定元数据</li>
 * </ul>
 */
@Data
@Accessors(chain = true)
public class StockOperateDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 操作类型 */
    private String operateType;

    private String businessType;

    /** 业务单号 */
    private String bizNo;

    private String wmsTaskCode;
    private String remark;
    /** 默认 AUTO */
    private String lockMode = "AUTO";
    /** 默认 DELTA */
    private String qtyMode = "DELTA";

    /**
     * Starts empty rather than null so items can be added at once, though a setter call can still
     * replace it with null.
     */
    private List<StockItem> items = new ArrayList<>();

    /** 扩展字段：调用方特定元数据 */
    private Map<String, Object> extensions = new HashMap<>();

    /** 工厂方法：创建最小指令 */
    public static StockOperateDto of(String operateType) {
        // This compiles only because the chained setter returns this instance; every other field
        // keeps its default.
        return new StockOperateDto().setOperateType(operateType);
    }
}
