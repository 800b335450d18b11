package com.branovik.stock.base.manager.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.context.WmsContext;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.exception.BaseException;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.StockAdjustDataDto;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.dto.WmsOutPickTaskOpenDto;
import com.branovik.stock.base.feignclient.OutFeignClient;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.BatchStockAdjustData;
import com.branovik.stock.base.vo.BatchStockRealseOutOfLockData;
import com.branovik.stock.base.vo.LockStockHistoryVO;
import com.branovik.stock.base.vo.StocktakeVO;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stock manager: batch adjust, stocktake lock and unlock, stocktake results, and admin release of
 * out-lock and stocktake-lock quantities.
 */
@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {

    @Resource
    RedisLock redisLock;

    @Autowired
    private WmsContext wmsContext;

    @Resource
    WmsStockGhostManager wmsStockGhostManager;

    @Resource
    private StockFeignUtil stockFeignUtil;

    @Resource
    OutFeignClient outFeignClient;


    /**
     * Every id gets the same target quantity and remark. All ids are adjusted inside this one
     * transaction, so a runtime exception on any id rolls back the whole batch.
     */
    @Override
    @Transactional
    public void batchAdjust(BatchStockAdjustData batchStockAdjustData) {
        List<String> stockIds = batchStockAdjustData.getStockIds();
        Long targetQty = batchStockAdjustData.getTargetQty();
        String remark = batchStockAdjustData.getRemark();
        stockIds.forEach(stockId -> {
            StockAdjustDataDto stockAdjustData = new StockAdjustDataDto().setStockId(stockId).setTargetQty(targetQty).setRemark(remark);
            adjust(stockAdjustData);
        });

    }

    /**
     * Locks or unlocks stocktake on every stock with a positive total at the given comma-separated
     * location codes. Any type other than "lock" unlocks.
     */
    @Override
    @Transactional
    public CommonResult<String> inventoryLockStockByLocation(String type, String whCenterId, String locationCode, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo) {
        Map<String, String> locationBizNoMap  = new HashMap<>();
        List<String> locationCodes = Arrays.asList(locationCode.split(","));
        // Business numbers pair with location codes by position only when both lists have the same
        // length. For example, "A,B" with "X,Y" gives A→X and B→Y, but "A,B" with "X" gives "" for
        // both.
        List<String> bizNos = StringUtil.isEmpty(bizNo) ? new ArrayList<>() : Arrays.asList(bizNo.split(","));
        for (int i = 0; i < locationCodes.size(); i++) {
            if (locationCodes.size() == bizNos.size()) {
                locationBizNoMap .put(locationCodes.get(i), bizNos.get(i));

            } else {
                locationBizNoMap .put(locationCodes.get(i),"");
            }
        }
        // An empty warehouse center falls back to the current one. If that is empty too, the
        // warehouse filter is dropped.
        if (StringUtil.isEmpty(whCenterId)) {
            whCenterId = wmsContext.getCurrentWhcenterId(false);
        }
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StringUtil.isNotEmpty(whCenterId), WmsStock::getWhcenterId, whCenterId)
                .in(WmsStock::getLocationCode, locationCodes)
                .gt(WmsStock::getTotalQty, 0);
        List<WmsStock> list = list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                // The history quantity is read before stocktakeQty is overwritten below. On unlock
                // it is the quantity being released.
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty().longValue() : wmsStock.getStocktakeQty();
                if (!"lock".equals(type)) {
                    //解锁：如果仅当前条码是可用状态（既不锁定也不盘点），则锁定盘点数，为总数
                    if (wmsStock.getTotalQty() > 0 && wmsStock.getStocktakeQty() == 0) {
                        lockQty = wmsStock.getTotalQty();
                    }
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType, businessType, locationBizNoMap.get(wmsStock.getLocationCode()), wmsStock.getTotalQty(), lockQty, "");
                // Lock sets stocktakeQty to the whole total. Unlock clears it to 0.
                wmsStock.setStocktakeQty("lock".equals(type) ? wmsStock.getTotalQty().longValue() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            // Stock rows are saved first, then the lock history is written from the values
            // gathered above.
            super.updateBatchById(list);
            addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    /**
     * Same as the location variant, but matched by comma-separated LPN numbers.
     */
    @Override
    public CommonResult<String> inventoryLockStockByLpnNo(String type, String whCenterId, String lpnNo, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo) {
        Map<String, String> lpnNoBizNoMap = new HashMap<>();
        List<String> lpnNos = Arrays.asList(lpnNo.split(","));
        List<String> bizNos = StringUtil.isEmpty(bizNo) ? new ArrayList<>() : Arrays.asList(bizNo.split(","));
        for (int i = 0; i < lpnNos.size(); i++) {
            if (lpnNos.size() == bizNos.size()) {
                lpnNoBizNoMap.put(lpnNos.get(i), bizNos.get(i));

            } else {
                lpnNoBizNoMap.put(lpnNos.get(i),"");
            }
        }
        if (StringUtil.isEmpty(whCenterId)) {
            whCenterId = wmsContext.getCurrentWhcenterId(false);
        }
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StringUtil.isNotEmpty(whCenterId), WmsStock::getWhcenterId, whCenterId)
                .in(WmsStock::getLpnNo, lpnNos)
                .gt(WmsStock::getTotalQty, 0);
        List<WmsStock> list = list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty().longValue() : wmsStock.getStocktakeQty();
                if (!"lock".equals(type)) {
                    //解锁：如果仅当前条码是可用状态（既不锁定也不盘点），则锁定盘点数，为总数
                    if (wmsStock.getTotalQty() > 0 && wmsStock.getStocktakeQty() == 0) {
                        lockQty = wmsStock.getTotalQty();
                    }
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType, businessType, lpnNoBizNoMap.get(wmsStock.getLpnNo()), wmsStock.getTotalQty(), lockQty, "");
                wmsStock.setStocktakeQty("lock".equals(type) ? wmsStock.getTotalQty().longValue() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            super.updateBatchById(list);
            addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    /**
     * Same lock and unlock rules, matched by stock id. No warehouse filter is applied, and the one
     * bizNo is used for every row.
     */
    @Override
    public CommonResult<String> inventoryLockStockByIds(List<String> stockIds, String type, String whCenterId, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo) {
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.in(WmsStock::getId, stockIds).gt(WmsStock::getTotalQty, 0);
        List<WmsStock> list = list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty() : wmsStock.getStocktakeQty();
                if (!"lock".equals(type)) {
                    //解锁：如果仅当前条码是可用状态（既不锁定也不盘点），则锁定盘点数，为总数
                    if (wmsStock.getTotalQty() > 0 && wmsStock.getStocktakeQty() == 0) {
                        lockQty = wmsStock.getTotalQty();
                    }
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType, businessType, bizNo, wmsStock.getTotalQty(), lockQty, "");
                wmsStock.setStocktakeQty("lock".equals(type) ? wmsStock.getTotalQty().longValue() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            super.updateBatchById(list);
            addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    /**
     * Applies counted quantities. A target of 0 ghostifies the stock instead of updating it. Any
     * other target overwrites the quantities.
     */
    @Override
    @Transactional
    public void stockTake(List<StocktakeVO> stocktakeVOs) {
        Assert.isTrue(BeanUtils.isNotEmpty(stocktakeVOs), I18nUtil.getMessage("WMS_E07C3970", LocaleContextHolder.getLocale()));
        for (StocktakeVO stocktakeVO : stocktakeVOs) {
            String id = stocktakeVO.getStockId();
            Long targetQty = stocktakeVO.getTargetQty();
            // The target must be present and zero or more.
            Assert.isTrue(targetQty != null && targetQty >= 0, I18nUtil.getMessage("WMS_22699C47", LocaleContextHolder.getLocale()));

            WmsStock wmsStock = get(id);
            // Uses the same key as the other per-stock operations, so stocktake contends with
            // them.
            redisLock.tryLock(getLockKey(wmsStock), 100);
            Long totalQty = wmsStock.getTotalQty().longValue();
            wmsStock.setWmsTaskCode(stocktakeVO.getWcsTaskCode());
            // History change is the absolute difference. For example, total 10 with target 7, or
            // total 7 with target 10, both record 3.
            addStockHistory(id, wmsStock, WmsStockHistoryTypeDict.STOCK_TAKE, totalQty, Math.abs(totalQty - targetQty), targetQty, stocktakeVO.getRemark(),stocktakeVO.getBizNo());
            //盘点数为0，数据幽灵化，判断是否需要把货箱、货架状态改为空闲
            String lpnNo = wmsStock.getLpnNo();
            if (targetQty == 0) {
                wmsStockGhostManager.ghostification(Collections.singletonList(wmsStock),I18nUtil.getMessage("WMS_AF167B88", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());
                if (StrUtil.isNotBlank(lpnNo)) {
                    // The container is freed only when no in-use stock still references this LPN.
                    List<WmsStock> list = queryUseStockByLpnNo(lpnNo);
                    if (CollUtil.isEmpty(list)) {
                        // 库存集合为空,空闲货箱
                        ContainersStatusOpenDto containersStatusVo = new ContainersStatusOpenDto();
                        containersStatusVo.setLpnNos(Collections.singletonList(lpnNo)).setUpdateLocation(true).setLocationId(null)
                                .setLoadStatus(CargoLocationsStatus.LoadStatus.FREE.getCode())
                                .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE.getCode())
                                .setWmsTaskCode(stocktakeVO.getWcsTaskCode());
                        stockFeignUtil.updateContainerStatus(containersStatusVo);
                    }
                }

                // 可以将库位空闲
                if (stocktakeVO.isFreeLocation()) {
                    String locationCode = wmsStock.getLocationCode();
                    List<WmsStock> list = queryUseStockByLocationCode(locationCode);
                    if (CollUtil.isEmpty(list)) {
                        UpdateCargoLocationStatueOpenDto updateCargoLocationStatueVo = new UpdateCargoLocationStatueOpenDto();
                        updateCargoLocationStatueVo.setLocationCodes(Collections.singletonList(locationCode)).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE)
                                .setLoadStatus(CargoLocationsStatus.LoadStatus.FREE)
                                .setWmsTaskCode(stocktakeVO.getWcsTaskCode());
                        stockFeignUtil.updateLocationState(updateCargoLocationStatueVo);
                    }
                }
            } else {
                LambdaUpdateWrapper<WmsStock> updateWrapper;
                updateWrapper = Wrappers.lambdaUpdate();
                updateWrapper.eq(WmsStock::getId, id);
                updateWrapper.set(WmsStock::getTotalQty, targetQty);
                updateWrapper.set(WmsStock::getFrozenQty, Long.valueOf(stocktakeVO.getFrozenQty()));
                // stocktakeQty is set to the target only for stock that has an LPN. Otherwise it
                // is left unchanged.
                updateWrapper.set(StringUtil.isNotEmpty(lpnNo),WmsStock::getStocktakeQty, targetQty);
                update(updateWrapper);
            }
        }
    }



    /**
     * Admin-only reset of out-lock and stocktake-lock quantities to the requested values.
     */
    @Override
    @Transactional
    public void batchReaseOutOfLock(BatchStockRealseOutOfLockData batchStockRealseOutOfLockData){
        IUser currentUser = ContextUtil.getCurrentUser();
        Assert.notNull(currentUser);
        if(!currentUser.isAdmin()){
            throw new BaseException(I18nUtil.getMessage("WMS_AD852802", LocaleContextHolder.getLocale()));
        }

        List<String> stockIds = batchStockRealseOutOfLockData.getStockIds();

        List<WmsStock> wmsStockList = listByIds(stockIds);
        // Only stocks holding some out-lock or stocktake lock are processed. If none do, the call
        // fails.
        wmsStockList = wmsStockList.stream().filter(item -> item.getOutLockQty() > 0 || item.getStocktakeQty() > 0).collect(Collectors.toList());
        if(wmsStockList.isEmpty()){
            throw new BaseException(I18nUtil.getMessage("WMS_AB047626", LocaleContextHolder.getLocale()));
        }
        List<String> lpnNos = wmsStockList.stream()
                .map(WmsStock::getLpnNo)
                .filter(StringUtil::isNotEmpty)
                .collect(Collectors.toList());

        // The release is refused while any of these containers has an outbound pick task or a
        // pending WCS task. Stocks without an LPN skip both checks.
        if (!lpnNos.isEmpty()) {
            List<WmsOutPickTaskOpenDto> wmsOutPickTasks = outFeignClient.queryByLpnNos(lpnNos).getValue();
            if (CollectionUtil.isNotEmpty(wmsOutPickTasks)) {
                throw new BaseException(I18nUtil.getMessage("WMS_65E20F76", LocaleContextHolder.getLocale()));
            }

            Integer count = stockFeignUtil.getWcsPendingTaskCount(lpnNos);
            if (count > 0) {
                throw new BaseException(I18nUtil.getMessage("WMS_0B949DEA", LocaleContextHolder.getLocale()));
            }
        }

        String remark = batchStockRealseOutOfLockData.getRemark();
        // A stock holding both locks passes through both loops below and gets one history entry
        // for each lock that changes.
        List<WmsStock> outLockStockList = wmsStockList.stream().filter(item -> item.getOutLockQty() > 0).collect(Collectors.toList());
        if(BeanUtils.isNotEmpty(outLockStockList)){
            Long outLockQty = batchStockRealseOutOfLockData.getOutLockQty();
            for (WmsStock wmsStock : outLockStockList) {
                redisLock.tryLockAndAutoUnLock(getLockKey(wmsStock), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
                String msg = "出库锁定："+ I18nUtil.getMessage("WMS_4E9D0531", LocaleContextHolder.getLocale())+wmsStock.getOutLockQty()+I18nUtil.getMessage("WMS_98C52545", LocaleContextHolder.getLocale())+outLockQty+I18nUtil.getMessage("WMS_9CF68D63", LocaleContextHolder.getLocale())+remark;

                // History is written only when the quantity actually changes. The change quantity
                // is 0 because the total stays the same.
                if(!Objects.equals(outLockQty, wmsStock.getOutLockQty())){
                    wmsStock.setOutLockQty(outLockQty);
                    addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.ADJUST, wmsStock.getTotalQty(), 0L, wmsStock.getTotalQty(), msg, null);
                }
            }
        }

        List<WmsStock> stocktakeStockList = wmsStockList.stream().filter(item -> item.getStocktakeQty() > 0).collect(Collectors.toList());
        if(BeanUtils.isNotEmpty(stocktakeStockList)){
            Long stocktakeQty = batchStockRealseOutOfLockData.getStocktakeQty();
            for (WmsStock wmsStock : stocktakeStockList) {
                redisLock.tryLockAndAutoUnLock(getLockKey(wmsStock), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
                String msg = "盘点锁定："+ I18nUtil.getMessage("WMS_4E9D0531", LocaleContextHolder.getLocale())+wmsStock.getStocktakeQty()+I18nUtil.getMessage("WMS_98C52545", LocaleContextHolder.getLocale())+stocktakeQty+I18nUtil.getMessage("WMS_9CF68D63", LocaleContextHolder.getLocale())+remark;
                if(!Objects.equals(stocktakeQty, wmsStock.getStocktakeQty())){
                    wmsStock.setStocktakeQty(stocktakeQty);
                    addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.ADJUST, wmsStock.getTotalQty(), 0L, wmsStock.getTotalQty(), msg, null);
                }
            }
        }

        // Saves every filtered stock, including those whose quantities were already equal to the
        // requested values.
        updateBatchById(wmsStockList);
    }

}
