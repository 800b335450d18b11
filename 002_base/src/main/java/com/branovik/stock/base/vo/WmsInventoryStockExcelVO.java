/*
 * Describes one row of inventory-count exception data for spreadsheet export with EasyPOI; each
 * annotated field becomes a titled column, and Lombok @Data supplies the accessors the exporter
 * reads.
 */
package com.branovik.stock.base.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.branovik.base.annotation.I18nModelProperty;
import com.branovik.base.enums.inner.InventoryDiffTypeEnum;
import com.branovik.base.enums.inner.InventoryModifyTypeEnum;

import lombok.Data;

/**
 * <p>
 * 盘点异常数据导出对象
 * </p>
 */
@Data
@I18nModelProperty(value = "WmsInventoryStockExcelVO", title = "盘点异常数据导出对象")
public class WmsInventoryStockExcelVO {
	
	@Excel(name = "盘点单号", width = 20)
	private String orderNo;
	
	/**
	 * The replace pairs map stored codes to display text: "Y" exports as "已处理" and "N" as "待处理".
	 */
	@Excel(name = "处理状态", width = 20, replace = { "已处理_Y", "待处理_N" })
	private String handleStatus;
	
	@Excel(name = "初盘人", width = 20)
	private String initExecutor;
	
	@Excel(name = "复盘人", width = 20)
	private String executor;
	
	@Excel(name = "物料编号", width = 20)
	private String goodsCode;
	
	@Excel(name = "物料名称", width = 20)
	private String goodsName;
	
	@Excel(name = "批次号", width = 20)
	private String ownerBatchNo;
	
	@Excel(name = "箱号", width = 20)
	private String boxNo;
	
	@Excel(name = "库位编号", width = 20)
	private String locationCode;
	
	/**
	 * numFormat "0" writes the count as a whole number with no decimal places; the same applies to
	 * inventoryQty.
	 */
	@Excel(name = "原库存", width = 20, numFormat = "0")
	private Long bookQty;
	
	@Excel(name = "盘点库存", width = 20, numFormat = "0")
	private Long inventoryQty;
	
	/**
	 * The exported text comes from translating the stored code through InventoryDiffTypeEnum
	 * rather than from the raw value.
	 */
	@Excel(name = "差异类型", width = 20, enumDictClass = InventoryDiffTypeEnum.class)
	private String diffType;
	
	/**
	 * Stored codes profit, loss and correct export as their paired labels.
	 */
	@Excel(name = "盘点结果", width = 20,
			replace = { "盘盈_profit", "盘亏_loss", "账实相符_correct" })
	private String result;
	
	/**
	 * Like diffType, this code is translated through its enum class, here InventoryModifyTypeEnum.
	 */
	@Excel(name = "调整类型", width = 20, enumDictClass = InventoryModifyTypeEnum.class)
	private String modifyType;
	
}
