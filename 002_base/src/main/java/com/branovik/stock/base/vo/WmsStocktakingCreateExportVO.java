/*
 * Row shape for exporting stocktaking orders. Thirteen @Excel fields become columns ordered 0 to
 * 12, while the three trailing ids carry no @Excel and stay out of the sheet.
 */
package com.branovik.stock.base.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import com.branovik.base.annotation.I18nModelProperty;

import lombok.Data;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * <p>
 * 盘点单导出对象（字段同盘点单 WmsInventory）
 * </p>
 */
@Data
@I18nModelProperty(value = "WmsStocktakingCreateExportVO", title = "盘点单")
public class WmsStocktakingCreateExportVO implements Serializable {

	private static final long serialVersionUID = 1L;

	@Excel(name = "盘点单号", width = 22, orderNum = "0")
	private String orderNo;

	@Excel(name = "盘点单类型", width = 16, orderNum = "1")
	private String type;

	@Excel(name = "盘点方式", width = 16, orderNum = "2")
	private String form;

	/**
	 * status, type, form and result are exported as stored, because none of them has a replace
	 * mapping.
	 */
	@Excel(name = "状态", width = 16, orderNum = "3")
	private String status;

	@Excel(name = "盘点结果", width = 20, orderNum = "4")
	private String result;

	@Excel(name = "库存更新策略", width = 16, orderNum = "5")
	private String updateStrategy;

	@Excel(name = "仓库", width = 20, orderNum = "6")
	private String whcenterName;

	@Excel(name = "项目", width = 20, orderNum = "7")
	private String projectName;

	@Excel(name = "出库楼层", width = 12, orderNum = "8")
	private String outFloor;

	/**
	 * Exported under the parent order number header. WmsInventory documents this field as filled
	 * for a recheck order, so other rows leave the cell blank.
	 */
	@Excel(name = "父盘点单号", width = 22, orderNum = "9")
	private String parentId;

	@Excel(name = "创建来源", width = 12, orderNum = "10")
	private String createTag;

	@Excel(name = "创建人", width = 16, orderNum = "11")
	private String creatorName;

	@Excel(name = "创建时间", width = 22, orderNum = "12")
	private LocalDateTime createTime;

	private String id;
	private String projectId;
	private String whcenterId;
}
