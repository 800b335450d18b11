package com.branovik.stock.check.manager;

import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.stock.base.vo.InventoryAnomalyDataHandleVO;
import com.branovik.stock.check.model.WmsInventoryStock;

import java.util.List;

/**
 * 盘点单据盘点结果
 */
public interface WmsInventoryStockManager extends BaseManager<WmsInventoryStock> {

	/**
	 * 盘点单据盘点结果 详情
	 * @param id id
	 * @return WmsInventoryStock
	 */
	WmsInventoryStock getDetail(String id);

	/**
	 * 创建或者更新
	 * @param wmsInventoryStock 盘点单据盘点结果模型
	 */
	void createOrUpdate(WmsInventoryStock wmsInventoryStock);

	/**
	 * 根据id批量删除
	 * @param ids id集合
	 */
	void deleteByIds(List<String> ids);

	/**
	 * 根据盘点单据id 删除
	 * @param inventoryId
	 */
	void removeByInventoryId(String inventoryId);

	/**
	 * 根据盘点任务id 删除
	 * @param taskId
	 */
	void removeByTaskId(String taskId);

	/**
	 * 查询异常数据
	 * @param queryFilter
	 * @return
	 */
	PageList<WmsInventoryStock> queryAbnormalPage(QueryFilter<WmsInventoryStock> queryFilter);

	/**
	 * 处理盘点异常数据
	 * @param anomalyDataHandleVO
	 * @return
	 */
	CommonResult<String> handleAbnormalData(InventoryAnomalyDataHandleVO anomalyDataHandleVO);

	/**
	 * Unpaged query by filter. A row is kept only if its task id belongs to a task that
	 * WmsInventoryTaskManager.filterInventoryTask keeps, so a row whose task is filtered out is
	 * dropped.
	 */
	List<WmsInventoryStock> queryByComplete(QueryFilter<WmsInventoryStock> queryFilter);


}
