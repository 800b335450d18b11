/*
 * Looks up, annotates and resolves stocktake result rows that have been flagged as abnormal.
 * queryAbnormalPage reads a page from the DAO and asks the stock service whether any unresolved
 * box numbers already exist in stock. handleAbnormalData copies the user's decision onto each row
 * and, when that decision is an adjustment, first clears any conflicting stock record to zero. It
 * then saves the rows, lets the task manager apply the stock changes, and unlocks the counted
 * stock per order number. queryByComplete narrows a query to rows whose tasks pass the task
 * manager's filter.
 */
package com.branovik.stock.check.manager.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.branovik.base.context.WmsContext;
import com.branovik.base.enums.inner.InventoryModifyTypeEnum;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.InventoryResultEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.StockTakeUpdateStrategyEnum;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.vo.InventoryAnomalyDataHandleVO;
import com.branovik.stock.check.dao.WmsInventoryStockDao;
import com.branovik.stock.check.dto.StockAdjustDataOpenDto;
import com.branovik.stock.check.dto.StockOperateDto;
import com.branovik.stock.check.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.check.dto.WmsStockInfoOpenDto;
import com.branovik.stock.check.feignclient.StockOperateAssembler;
import com.branovik.stock.check.feignclient.WmsCargoLocationsFeignClient;
import com.branovik.stock.check.feignclient.WmsStockFeignClient;
import com.branovik.stock.check.manager.WmsInventoryStockManager;
import com.branovik.stock.check.manager.WmsInventoryTaskManager;
import com.branovik.stock.check.model.WmsInventoryStock;
import com.branovik.stock.check.model.WmsInventoryTask;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * 盘点单据盘点结果
 */
@Service
public class WmsInventoryStockManagerImpl extends BaseManagerImpl<WmsInventoryStockDao, WmsInventoryStock> implements WmsInventoryStockManager {

	/**
	 * Used both for applying stock changes in handleAbnormalData and for loading and filtering
	 * tasks in queryByComplete.
	 */
	@Resource
	WmsInventoryTaskManager wmsInventoryTaskManager;

	/**
	 * Supplies the current warehouse center id that is passed to every unlock call.
	 */
	@Resource
	WmsContext wmsContext;
	@Resource
	WmsStockFeignClient wmsStockFeignClient;
	@Resource
	WmsCargoLocationsFeignClient wmsCargoLocationsFeignClient;

	@Resource
	private StockOperateAssembler stockOperateAssembler;

	/**
	 * 盘点单据盘点结果 详情
	 *
	 * @param id id
	 * @return WmsInventoryStock
	 */
	@Override
	public WmsInventoryStock getDetail(String id) {
		return get(id);
	}

	/**
	 * 创建或者更新
	 *
	 * @param wmsInventoryStock 盘点结果
	 */
	@Override
	@Transactional
	public void createOrUpdate(WmsInventoryStock wmsInventoryStock) {
		saveOrUpdate(wmsInventoryStock);
	}

	@Override
	@Transactional
	public void deleteByIds(List<String> ids) {
		super.removeByIds(ids);
	}

	@Override
	public void removeByInventoryId(String inventoryId) {
		remove(new LambdaQueryWrapper<WmsInventoryStock>().eq(WmsInventoryStock::getInventoryId, inventoryId));
	}

	@Override
	public void removeByTaskId(String taskId) {
		remove(new LambdaQueryWrapper<WmsInventoryStock>().eq(WmsInventoryStock::getTaskId, taskId));
	}

	@Override
	public PageList<WmsInventoryStock> queryAbnormalPage(QueryFilter<WmsInventoryStock> queryFilter) {

		// The DAO query defines which rows count as abnormal; this method only adds the repeat-box
		// flag on top of that page.
		IPage<WmsInventoryStock> result = baseMapper.queryAbnormalPage(convert2IPage(queryFilter.getPageBean()),convert2Wrapper(queryFilter,WmsInventoryStock.class));


		if (BeanUtils.isNotEmpty(result.getRecords())) {
			// Only unhandled rows with a box number and no linked stock id are checked, because
			// only those can clash with a stock record that already exists.
			List<String> boxNoList = result.getRecords().stream().filter(item -> WmsInventoryStock.HANDLE_STATUS_NO.equals(item.getHandleStatus()) && StringUtil.isEmpty(item.getStockId()) && StringUtil.isNotEmpty(item.getBoxNo())).map(WmsInventoryStock::getBoxNo).collect(Collectors.toList());
			if (BeanUtils.isNotEmpty(boxNoList)) {
				List<WmsStockInfoOpenDto> wmsStocks = queryRepeatStockByBoxNo(boxNoList);
				if (BeanUtils.isNotEmpty(wmsStocks)) {
					// Keyed by box number, so a box number that appears twice in the remote
					// response makes toMap throw IllegalStateException.
					Map<String, WmsStockInfoOpenDto> stockMap = wmsStocks.stream().collect(Collectors.toMap(WmsStockInfoOpenDto::getBoxNo, v -> v));
					result.getRecords().forEach(item -> {
						// Unlike the filter above, this check ignores handle status, so a handled
						// row can also be flagged when its box number is in the map.
						if (StringUtil.isNotEmpty(item.getBoxNo()) && StringUtil.isEmpty(item.getStockId())) {
							if (stockMap.containsKey(item.getBoxNo())) {
								item.setRepeatStockBoxNo(true);
							}
						}
					});
				}
			}
		}

		return new PageList<>(result);
	}

	private List<WmsStockInfoOpenDto> queryRepeatStockByBoxNo(List<String> boxNos) {
		// Box numbers go as one comma-separated string, e.g. ["B1","B2"] becomes "B1,B2"; a failed
		// result throws IllegalArgumentException carrying the remote message.
		CommonResult<List<WmsStockInfoOpenDto>> listCommonResult = wmsStockFeignClient.queryCurrentProjectByBoxNo(String.join(",", boxNos));
		Assert.isTrue(listCommonResult.getState(), listCommonResult.getMessage());
		return listCommonResult.getValue();
	}

	@Override
	@Transactional(rollbackFor = Exception.class)
	public CommonResult<String> handleAbnormalData(InventoryAnomalyDataHandleVO anomalyDataHandleVO) {

		// The shared modify type, diff type and remark are written onto every row first, because
		// both the later saving and the stock handling read them from the rows.
		anomalyDataHandleVO.getAbnormalDataList().forEach(abnormalData -> {
			abnormalData.setModifyType(anomalyDataHandleVO.getModifyType());
			abnormalData.setDiffType(anomalyDataHandleVO.getDiffType());
			abnormalData.setRemark(anomalyDataHandleVO.getRemark());
		});

		List<WmsInventoryStock> abnormalDataList = anomalyDataHandleVO.getAbnormalDataList();



		// Locations are fetched only for rows that have an LPN but no stock id, and each LPN is
		// requested once.
		List<String> lpnNos = abnormalDataList.stream()
				.filter(item -> StringUtil.isNotEmpty(item.getLpnNo()) && StringUtil.isEmpty(item.getStockId()))
				.map(WmsInventoryStock::getLpnNo).distinct().collect(Collectors.toList());


		Map<String, WmsCargoLocationsOpenDto> cargoLocationMap = getLpnNoLocations(lpnNos);

		//处理重复箱号
		List<String> boxNoList = abnormalDataList.stream().filter(item -> WmsInventoryStock.HANDLE_STATUS_NO.equals(item.getHandleStatus()) && StringUtil.isEmpty(item.getStockId()) && StringUtil.isNotEmpty(item.getBoxNo())).map(WmsInventoryStock::getBoxNo).collect(Collectors.toList());
		// The repeat-box check runs only for the adjust modify type; any other type goes straight
		// to saving the rows.
		if(BeanUtils.isNotEmpty(boxNoList) && InventoryModifyTypeEnum.MODIFY_TYPE_ADJUST.getCode().equals(anomalyDataHandleVO.getModifyType())){

			Set<String> boxNoSet = new HashSet<>(boxNoList);

			// A box number repeated within the request returns an error instead of throwing, e.g.
			// [B1, B1] gives a set of size 1 against a list of size 2.
			if(boxNoList.size() != boxNoSet.size()){
				return CommonResult.error(I18nUtil.getMessage("WMS_2F41399D", LocaleContextHolder.getLocale()) + String.join(",",boxNoList));
			}

			List<WmsStockInfoOpenDto> wmsStocks = queryRepeatStockByBoxNo(boxNoList);

			if (BeanUtils.isNotEmpty(wmsStocks)) {

				String boxNos = wmsStocks.stream().map(WmsStockInfoOpenDto::getBoxNo).collect(Collectors.joining(","));

				//发现重复库存时，只能处理一条盘点异常数据
				Assert.isTrue(abnormalDataList.size()==1, String.format(I18nUtil.getMessage("WMS_41547A9F", LocaleContextHolder.getLocale()),boxNos));

				// Stock with an outbound-locked quantity above zero rejects the whole request
				// before any change is made.
				List<String> outLockBox = wmsStocks.stream().filter(item -> item.getOutLockQty() > 0).map(WmsStockInfoOpenDto::getBoxNo).collect(Collectors.toList());
				Assert.isTrue(BeanUtils.isEmpty(outLockBox),I18nUtil.getMessage("WMS_D1B0C307", LocaleContextHolder.getLocale())+String.join(",",outLockBox));

				List<WmsStockInfoOpenDto> takeLockBox = wmsStocks.stream().filter(item -> item.getStocktakeQty() > 0).collect(Collectors.toList());
				if(BeanUtils.isNotEmpty(takeLockBox)){

					WmsStockInfoOpenDto wmsStock = takeLockBox.get(0);
					// Looks up the order holding the stocktake lock so that it can be named in the
					// message raised on the next line.
					String ingLockOrderNo = getIngLockOrderNo(wmsStock.getBoxNo(),wmsStock.getId());

					Assert.isTrue(BeanUtils.isEmpty(takeLockBox),String.format(I18nUtil.getMessage("WMS_DE55A9BF", LocaleContextHolder.getLocale()),wmsStock.getBoxNo(),ingLockOrderNo));

				}

				// Only the first matching stock record is copied onto the row, together with its
				// current total quantity as the repeat quantity.
				abnormalDataList.get(0).setRepeatStockId(wmsStocks.get(0).getId());
				abnormalDataList.get(0).setRepeatGoodsId(wmsStocks.get(0).getGoodsId());
				abnormalDataList.get(0).setRepeatGoodsCode(wmsStocks.get(0).getGoodsCode());
				abnormalDataList.get(0).setRepeatGoodsName(wmsStocks.get(0).getGoodsName());
				abnormalDataList.get(0).setRepeatBoxNo(wmsStocks.get(0).getBoxNo());
				abnormalDataList.get(0).setRepeatQty(wmsStocks.get(0).getTotalQty());
				//库位代码
				abnormalDataList.get(0).setRepeatLocationCode(wmsStocks.get(0).getLocationCode());
				abnormalDataList.get(0).setOwnerBatchNo(wmsStocks.get(0).getOwnerBatchNo());
				abnormalDataList.get(0).setRepeatHandled(WmsInventoryStock.HANDLE_STATUS_YES);

				//对重复的库存做发现盘点差异处理
				StockAdjustDataOpenDto stockAdjustData = new StockAdjustDataOpenDto();
				stockAdjustData.setStockId(wmsStocks.get(0).getId());
				// A target quantity of 0 makes the adjustment zero out the clashing stock record,
				// with the task number and row id placed in its remark.
				stockAdjustData.setTargetQty(0L);
				stockAdjustData.setRemark(String.format(I18nUtil.getMessage("WMS_89CAF37B", LocaleContextHolder.getLocale()),abnormalDataList.get(0).getTaskNo(),abnormalDataList.get(0).getId()));
				stockAdjustData.setBizNo(abnormalDataList.get(0).getOrderNo());

				// The stocktake lock on that stock record is released before the adjustment is
				// sent.
				wmsStockFeignClient.inventoryLockStockByIds(Collections.singletonList(stockAdjustData.getStockId()), "unlock", wmsContext.getCurrentWhcenterId(false), WmsStockHistoryTypeDict.STOCKTAKE_UNLOCK.getCode(), BusinessTypeEnum.T105.getCode(),abnormalDataList.get(0).getOrderNo());

				StockOperateDto operateDto = stockOperateAssembler.fromAdjust(stockAdjustData);
				wmsStockFeignClient.operate(operateDto);
			}
		}


		// This check runs after the adjust-only branch, so an empty list is rejected only at this
		// point.
		Assert.isTrue(BeanUtils.isNotEmpty(abnormalDataList), I18nUtil.getMessage("WMS_AF3EB6D0", LocaleContextHolder.getLocale()));

		abnormalDataList.forEach(item -> {
			item.setHandleStatus(WmsInventoryStock.HANDLE_STATUS_YES);

			if (StringUtil.isEmpty(item.getStockId()) && StringUtil.isNotEmpty(item.getLpnNo())) {

				WmsCargoLocationsOpenDto locations = cargoLocationMap.get(item.getLpnNo());

				// Rows whose LPN had no location in the response keep the location and region they
				// already had.
				if (locations != null) {
					item.setLocationId(locations.getId());
					item.setLocationCode(locations.getCode());
					item.setRegionId(locations.getRegionId());
					item.setRegionCode(locations.getRegionCode());
					item.setRegionName(locations.getRegionName());
				}

			}
		});
		// Rows are saved as handled before any stock changes are made or any stock is unlocked.
		super.updateBatchById(abnormalDataList);
		//对盘点库存明细进行库存处理

		List<WmsInventoryStock> stockList = abnormalDataList.stream().filter(item -> StringUtil.isNotEmpty(item.getStockId())).collect(Collectors.toList());

		// Only rows linked to a stock id are grouped, because those are the rows whose stock was
		// locked for counting.
		Map<String, List<WmsInventoryStock>> stockMap = stockList.stream().collect(Collectors.groupingBy(WmsInventoryStock::getOrderNo));

		if (InventoryModifyTypeEnum.MODIFY_TYPE_ADJUST.getCode().equals(anomalyDataHandleVO.getModifyType())) {

			// All rows are passed, including those without a stock id, with no task and the
			// update-by-submit strategy.
			wmsInventoryTaskManager.handleStock(abnormalDataList, null, StockTakeUpdateStrategyEnum.UPDATE_BY_SUBMIT.getCode());
		}
		// Unlocking is grouped by order number because each unlock call carries one order number,
		// and each stock id within an order is sent once.
		for (String orderNo : stockMap.keySet()) {
			List<WmsInventoryStock> stocks = stockMap.get(orderNo);
			List<String> stockIds = stocks.stream().map(WmsInventoryStock::getStockId).distinct().collect(Collectors.toList());
			//解锁库存
			wmsStockFeignClient.inventoryLockStockByIds(stockIds, "unlock", wmsContext.getCurrentWhcenterId(false), WmsStockHistoryTypeDict.STOCKTAKE_UNLOCK.getCode(), BusinessTypeEnum.T105.getCode(),orderNo);
		}

		return CommonResult.ok();
	}

	/**
	 * An empty or null list returns an empty map without calling the location service, so the
	 * lookups later on just return null.
	 */
	private Map<String, WmsCargoLocationsOpenDto> getLpnNoLocations(List<String> lpnNos) {

		Map<String, WmsCargoLocationsOpenDto> cargoLocationMap = new HashMap<>();

		if (BeanUtils.isNotEmpty(lpnNos)) {
			CommonResult<Map<String, WmsCargoLocationsOpenDto>> locationByLpnNos = wmsCargoLocationsFeignClient.getLocationByLpnNos(lpnNos);
			Assert.isTrue(locationByLpnNos.getState(), locationByLpnNos.getMessage());
			cargoLocationMap = locationByLpnNos.getValue();
		}

		return cargoLocationMap;
	}

	/**
	 * Returns the order number of the newest unhandled, non-correct result row for this stock id
	 * and box, or null when there is none.
	 */
	private String getIngLockOrderNo(String boxNo,String stockId) {

		String orderNo = null;

		List<WmsInventoryStock> stocks = this.list(new LambdaQueryWrapper<WmsInventoryStock>()
				.eq(WmsInventoryStock::getStockId, stockId)
				.eq(WmsInventoryStock::getBoxNo, boxNo)
				.eq(WmsInventoryStock::getHandleStatus, WmsInventoryStock.HANDLE_STATUS_NO)
				.ne(WmsInventoryStock::getResult, InventoryResultEnum.RESULT_CORRECT.getCode())
				.orderByDesc(WmsInventoryStock::getCreateTime));

		if(BeanUtils.isNotEmpty(stocks)){
			orderNo = stocks.get(0).getOrderNo();
		}

		return orderNo;
	}

	@Override
	public List<WmsInventoryStock> queryByComplete(QueryFilter<WmsInventoryStock> queryFilter){

		// Reads all rows matching the filter, without paging.
		List<WmsInventoryStock> list = queryNoPage(queryFilter);

		if(BeanUtils.isNotEmpty(list)){
			List<String> taskIds = list.stream().map(WmsInventoryStock::getTaskId).distinct().collect(Collectors.toList());

			// Each task is loaded once, because the task ids are made distinct first.
			List<WmsInventoryTask> wmsInventoryTasks = wmsInventoryTaskManager.listByIds(taskIds);

			List<WmsInventoryTask> filterInventoryTasks = wmsInventoryTaskManager.filterInventoryTask(wmsInventoryTasks);

			Set<String> filterInventoryTaskIds = filterInventoryTasks.stream().map(WmsInventoryTask::getId).collect(Collectors.toSet());

			// A row is kept only if its task is still in the filtered set, so rows whose task id
			// was not loaded or was filtered out are dropped.
			list = list.stream().filter(item ->  filterInventoryTaskIds.contains(item.getTaskId())).collect(Collectors.toList());
		}

		return list;
	}


}
