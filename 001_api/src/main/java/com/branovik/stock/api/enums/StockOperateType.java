/*
 * Defines the kinds of stock operation. Each kind carries a group code, a display name and a flag
 * saying whether that kind can bring a stock quantity down to zero. Group codes are shared between
 * constants (INBOUND and INBOUND_BATCH both use A1), so they do not identify a single kind. Lookup
 * by constant name goes through fromName, which normalizes the input and returns null instead of
 * throwing.
 */
package com.branovik.stock.api.enums;

/**
 * 库存操作类型枚举。
 * 按 groupCode 分组，如 A 类（操作类型）、B 类（锁定类型）等。
 */
public enum StockOperateType {

    INBOUND("A1", "入库", true),
    INBOUND_BATCH("A1", "批量入库", true),
    CONTAINER_INBOUND("A2", "容器入库", false),
    ADJUST("A3", "库存调整", true),
    ADJUST_BATCH("A3", "批量调整", true),
    STOCK_TAKE("A4", "盘点", true),
    OUTBOUND("A5", "出库", true),
    OUTBOUND_CONTAINER("A6", "容器出库", true),
    IMPORT("A7", "导入", true),
    EMPTY_CONTAINER_IMPORT("A8", "空容器导入", false),

    /**
     * Every B-group constant passes false for the drain flag.
     */
    OUT_LOCK("B1", "出库锁定", false),
    OUT_UNLOCK("B2", "出库解锁", false),
    RELEASE_OUT_LOCK("B3", "释放出库锁定", false),
    INNER_FREEZE("B4", "库内冻结", false),
    THAW("B5", "解冻", false),
    MOVE_LOCK("B6", "库内移动锁定", false),
    INVENTORY_LOCK("B7", "盘点锁定", false),

    STOCK_MOVE("C1", "移库", true),
    UPDATE_LOCATION("C2", "更新库位", false),
    CHANGE_LOCATION_RELEASE("C3", "变更库位并释放", false),
    MOVE_TO_CACHE("C4", "移至缓存", false),
    STOCK_CHECK("C5", "库存盘点调整库位", true),
    UPDATE_OUT_MOVE_QTY_BATCH("C6", "更新移库数量", true),

    TRANS_OWNER("D1", "货主转移", false),
    MERGE("E1", "容器合并", true),

    ADD_LOCK_HISTORY("F1", "记录锁定历史", false),
    ADD_HISTORY("F2", "记录历史", false);

    private final String groupCode;
    private final String name;
    /**
     * Set per constant rather than derived from the group; group C mixes values, with C1 true and
     * C2 false.
     */
    private final boolean mayDrainToZero;

    StockOperateType(String groupCode, String name, boolean mayDrainToZero) {
        this.groupCode = groupCode;
        this.name = name;
        this.mayDrainToZero = mayDrainToZero;
    }

    /** 所属分组编码 */
    public String getGroupCode() {
        return groupCode;
    }

    /**
     * 中文名称。
     * @return 库存操作类型名称
     */
    public String getName() {
        return name;
    }

    /**
     * 该类操作是否可能把库存数量扣减到 0。
     * <p>
     * <b>这是静态分类，不是实时判定</b>：为 {@code true} 时，具体某次调用是否真的把数量扣到 0，
     * 取决于该次操作的实际数量。
     * @return 是否可能把库存数量扣减到 0
     */
    public boolean isMayDrainToZero() {
        return mayDrainToZero;
    }

    /**
     * 按名称返回类型。
     * @param name 枚举名称，不区分大小写，忽略首尾空白
     * @return 对应类型；为 null 或无匹配时返回 null
     */
    public static StockOperateType fromName(String name) {
        if (name == null) {
            return null;
        }
        try {
            // Matches the constant name only, so " inbound " yields INBOUND, while "A1" or the
            // Chinese name yields null.
            return StockOperateType.valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException e) {
            // valueOf throws on an unknown name; catching it means callers must null-check the
            // result.
            return null;
        }
    }
}
