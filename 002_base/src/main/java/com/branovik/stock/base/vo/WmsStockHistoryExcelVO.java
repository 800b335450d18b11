/*
 * Row shape for exporting stock in/out history to Excel through easypoi. Each annotated field
 * becomes a column, placed by its orderNum from 0 to 9.
 */
package com.branovik.stock.base.vo;

import cn.afterturn.easypoi.excel.annotation.Excel;

import lombok.Data;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * 出入库明细 导出
 */
@Data
public class WmsStockHistoryExcelVO implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each replace entry reads label_value: a stored type such as outStock is written as the label
	 * before the underscore. check and stockTake share one label, so both show the same text.
	 */
	@Excel(name = "操作类型" ,width = 12 ,orderNum = "0" ,replace = { "入库_inStock", "入库冻结_inStockFreeze", "出库_outStock", "库内移入_inMove", "库内移出_outMove", "盘点_check", "库内冻结_innerFreeze", "解冻_thaw", "库存调整_adjust", "盘点_stockTake", "容器库位调整_containerLocationModify", "容器库位系统重新分配_containerLocationAutoReallocate", "出库锁定_outLock", "盘点锁定_stockTakeLock", "库内移动锁定_moveLock", "出库解锁_outUnLock", "盘点解锁_stockTakeUnLock", "库内移动解锁_moveUnLock", "容器合并_containerMerge", "收货_receiveStock", "缓存移出_cacheMove", "取消拣货任务_cancelTask", "翻包扣减_packedSub", "库存导入_import", "容器解绑_unbind" })
	private String type;
	@Excel(name = "仓库" ,width = 20 ,orderNum = "1")
	private String warehouseName;
	@Excel(name = "货主" ,width = 20 ,orderNum = "2")
	private String ownerName;
	@Excel(name = "项目" ,width = 20 ,orderNum = "3")
	private String projectName;
	@Excel(name = "货物编号" ,width = 20 ,orderNum = "4")
	private String goodsCode;
	@Excel(name = "货物名称" ,width = 28 ,orderNum = "5")
	private String goodsName;
	@Excel(name = "批次号" ,width = 20 ,orderNum = "6")
	private String batchNo;
	@Excel(name = "库位编码" ,width = 20 ,orderNum = "7")
	private String cargoLocationsCode;
	@Excel(name = "容器编码" ,width = 20 ,orderNum = "8")
	private String containerCode;
	/**
	 * numFormat 0 writes qty with no decimal places, so 3.00 appears as 3.
	 */
	@Excel(name = "数量" ,width = 20 ,orderNum = "9" ,numFormat = "0")
	private BigDecimal qty;

}
