/*
 * Serializable stock entry keyed by stockId, holding total, outbound-locked, frozen and
 * stocktake-locked quantities, plus an optional template used when creating new stock.
 */
package com.branovik.stock.check.dto;

import lombok.Data;
import lombok.experimental.Accessors;

import java.io.Serializable;

@Data
@Accessors(chain = true)
public class StockItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String stockId;
	/**
	 * 新库存维度（创建新库存时填）
	 */
	private WmsStockInfoOpenDto stockTemplate;
	/**
	 * 总数量
	 */
	private Long totalQty;
	/**
	 * 出库锁定
	 */
	private Long outLockQty;
	/**
	 * 死锁定
	 */
	private Long frozenQty;
	/**
	 * 盘点锁定
	 */
	private Long stocktakeQty;
	
	private String bizNo;
	private String remark;
	private String historyType;
	
	/**
	 * Returns a fresh item with only stockId set; chained setters then add the rest, for example
	 * of(id).setTotalQty(5L).
	 */
	public static StockItem of(String stockId){
		return new StockItem().setStockId(stockId);
	}
	
}
