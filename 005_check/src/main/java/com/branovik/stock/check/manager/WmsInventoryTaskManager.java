package com.branovik.stock.check.manager;

import com.branovik.base.enums.stock.InventoryStatusEnum;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.WmsWcsTaskOpenDto;
import com.branovik.stock.check.model.WmsInventoryStock;
import com.branovik.stock.check.model.WmsInventoryTask;

import java.util.List;

/**
 * 盘点任务
 */
public interface WmsInventoryTaskManager extends BaseManager<WmsInventoryTask> {

	/**
	 * 盘点任务 详情
	 * @param taskId
	 * @return WmsInventoryTask
	 */
	WmsInventoryTask getDetail(String taskId);

	/**
	 * 创建或者更新
	 * @param wmsInventoryTask 盘点任务模型
	 */
	void createOrUpdate(WmsInventoryTask wmsInventoryTask);

	/**
	 * 保存或者提交
	 * @param wmsInventoryTask 盘点任务模型
	 * @param isSubmit 是否提交
	 */
	void saveOrSubmit(WmsInventoryTask wmsInventoryTask, boolean isSubmit, InventoryStatusEnum statusEnum);


	/**
	 * 确认
	 * @param taskIds 盘点任务ids
	 * @return
	 */
    CommonResult<String> confirm(List<String> taskIds);
    /**
     * 发起复盘
     *
     * @param taskIds 盘点任务ids
     * @return
     */
    CommonResult<String> review(List<String> taskIds);
	/**
	 * 取消盘点
	 * @param taskIds 盘点任务ids
	 * @return
	 */
	CommonResult<String> cancel(List<String> taskIds);

	/**
	 * 根据lpn,取消盘点
	 * @param lpnNo lpn
	 * @return
	 */
	CommonResult<String> cancelTaskByLpnNo(String lpnNo);

	/**
	 * 根据id批量删除
	 * @param ids id集合
	 */
	void deleteByIds(List<String> ids);

	/**
	 * 根据inventoryId批量删除
	 * @param inventoryIds
	 */
	void removeByInventoryId(List<String> inventoryIds);
	/**
	 * 盘点任务
	 * @param wcsTask
	 */
	void noticeCompleteTask(WmsWcsTaskOpenDto wcsTask);

	/**
	 * 根据盘点单ID获取盘点任务信息
	 * @param inventoryId  盘点单ID
	 * @return
	 */
	List<WmsInventoryTask> getListByInventoryId(String inventoryId);

	/**
	 * 过滤盘点任务状态, 删除状态为已完成,或部分完成的不返回
	 * @param wmsInventoryTaskList
	 */
	List<WmsInventoryTask> filterInventoryTask(List<WmsInventoryTask> wmsInventoryTaskList);

	/**
	 *
	 * 库存处理
	 * @param stockList 盘点库存明细
	 * @param wmsWcsTaskVo  自动化任务
	 * @param updateStrategyCode 更新策略
	 */
	void handleStock(List<WmsInventoryStock> stockList, WmsWcsTaskOpenDto wmsWcsTaskVo, String updateStrategyCode);
}
