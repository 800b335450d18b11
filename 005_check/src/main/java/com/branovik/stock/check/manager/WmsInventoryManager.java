package com.branovik.stock.check.manager;

import com.branovik.base.enums.store.StockTakeUpdateStrategyEnum;
import com.branovik.base.manager.BaseManager;
import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.model.WmsInventory;
import com.branovik.stock.check.model.WmsInventoryTask;

import java.util.List;

/**
 * 盘点记录
 */
public interface WmsInventoryManager extends BaseManager<WmsInventory> {

	/**
	 * 盘点记录 详情
	 * @param id id
	 * @return WmsInventory
	 */
	WmsInventory getDetail(String id);

	/**
	 * 创建或者更新
	 * @param wmsInventory 盘点记录模型
	 */
	void createOrUpdate(WmsInventory wmsInventory);

	/**
	 * 根据id批量删除
	 * @param ids id集合
	 */

	void deleteByIds(List<String> ids);


	/**
	 * 保存或者提交动态盘点单据
	 * @param wmsInventory  盘点记录
	 * @param isSubmit 是否提交
	 * @return
	 */
    CommonResult<String> saveSheet(WmsInventory wmsInventory, boolean isSubmit);

	/**
	 * Applies review to the given tasks. It returns nothing, so a failure can only surface as an
	 * exception thrown to the caller.
	 */
	void reviewByTask(List<WmsInventoryTask> tasks);


	/**
	 * 检查该商品是否在库位上
	 * @param form
	 * @param projectId
	 * @return
	 */
    public boolean checkIsGoodsStrategy(String form ,String projectId);

	/**
	 * 获取库存根据策略更新
	 * @param projectId 项目id
	 * @return
	 */
	StockTakeUpdateStrategyEnum getStockTakeUpdateStrategy(String projectId);


	/**
	 * 按库位创建初盘单
	 * @param locationCode 库位编码
	 * @return
	 */
	CommonResult<String> createByLocationCode(String locationCode);

	/**
	 * 保存盘点信息
	 * @param wmsInventory 盘点实体
	 * @return
	 */
	CommonResult<String> pcSaveInventory(WmsInventory wmsInventory);

	/**
	 * 初盘完毕
	 * @param wmsInventory 盘点信息
	 * @return
	 */
	CommonResult<String> pcInitialComplete(WmsInventory wmsInventory);

	/**
	 * 初盘取消
	 * @param id 盘点单id
	 * @return
	 */
	CommonResult<String> pcInitialCancel(String id);

	/**
	 * 初盘确认
	 * @param pcInventoryId 盘点主单信息
	 * @return
	 */
	CommonResult<String> pcInitialConfirmed(String pcInventoryId);

	/**
	 * 复盘
	 * @param id 盘点主单信息
	 * @return
	 */
	CommonResult<String> replay(String id);

	/**
	 * 复盘完毕
	 * @param wmsInventory 盘点明细
	 * @return
	 */
	CommonResult<String> pcReplayComplete(WmsInventory wmsInventory);

	/**
	 * 复盘取消
	 * @param id 盘点单id
	 * @return
	 */
	CommonResult<String> pcReplayCancel(String id);

	/**
	 * 复盘确认
	 * @param pcInventoryId 盘点主单信息
	 * @return
	 */
	CommonResult<String> pcReplayConfirmed(String pcInventoryId);

	/**
	 * 完成
	 * @param ids 盘点主单信息
	 * @return
	 */
	CommonResult<String> completeBatch(List<String> ids);

	/**
	 * 取消
	 * @param ids 盘点主单信息
	 * @return
	 */
	CommonResult<String> cancelBatch(List<String> ids);

	/**
	 * 确认动盘信息
 	 * @param ids 盘点主单信息
	 * @return
	 */
	CommonResult<String> confirmedBatch(List<String> ids);
}
