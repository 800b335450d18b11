/*
 * Outbound strategy codes as String constants; interface fields are implicitly public static
 * final.
 */
package com.branovik.stock.base.constant;

public interface OutStrategyDict {
    String FIFO = "10";// 先进先出
    String OUT_BY_BATCH = "11";// 同批次出库
    String FIRST_COMPLETE_THEN_ZERO = "20";// 超额出库,优先出整托
    String LAST_COMPLETE_THEN_ZERO = "21";// 超额出库,尾单出整托
}
