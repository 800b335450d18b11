package com.branovik.stock.base.manager.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.branovik.base.constants.IDict;
import com.branovik.base.entity.AutoFillModel;
import com.branovik.base.enums.device.WcsTaskBizTypeEnum;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.exception.BaseException;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.ContainersLocationUpdateOpenDto;
import com.branovik.stock.base.dto.ReleaseOutLockDto;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.dto.UpdateStockLocationDto;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsContainersOpenDto;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;
import com.branovik.stock.base.dto.WmsPartnerDto;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.manager.WmsStockHistoryManager;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockHistory;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.StockCheckVo;
import com.branovik.stock.base.vo.TransOwnerVO;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stock rows: owner transfer, stock check, relocation and outbound quantity updates. Location and
 * container state is written through StockFeignUtil, and stock changes are recorded as
 * WmsStockHistory.
 */
@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {

    private static final Logger log = LoggerFactory.getLogger(WmsStockManagerImpl.class);

    @Resource
    RedisLock redisLock;

    @Resource
    WmsStockGhostManager wmsStockGhostManager;

    @Resource
    WmsStockHistoryManager wmsStockHistoryManager;

    @Resource
    private StockFeignUtil stockFeignUtil;

    @Override
    @Transactional
    public void transOwner(TransOwnerVO transOwnerVO) {
        List<String> stockIds = transOwnerVO.getStockIds();
        if (CollUtil.isEmpty(stockIds)) {
            throw new BaseException(I18nUtil.getMessage("WMS_571C15D9", LocaleContextHolder.getLocale()));
        }
        List<WmsStock> wmsStockList = listByIds(stockIds);
        Set<String> goodsCodes = wmsStockList.stream().map(WmsStock::getGoodsCode).collect(Collectors.toSet());
        // A transfer covers one goods code only, because a single goods record is resolved for the
        // new owner.
        if (goodsCodes.size() > 1) {
            throw new BaseException(I18nUtil.getMessage("WMS_515BAE89", LocaleContextHolder.getLocale()));
        }
        Log.get().info(I18nUtil.getMessage("WMS_56E0CFEC", LocaleContextHolder.getLocale()),
                stockIds, wmsStockList.get(0).getOwnerName(), wmsStockList.get(0).getGoodsCode());

        //校验
        // 新货主间也要存在这个货品
        String newOwnerId = transOwnerVO.getNewOwnerId();
        if (StringUtil.isEmpty(newOwnerId)) {
            throw new BaseException(I18nUtil.getMessage("WMS_50ABC76E", LocaleContextHolder.getLocale()));
        }
        // The current owner is taken from the first stock.
        if (Objects.equals(newOwnerId, wmsStockList.get(0).getOwnerId())) {
            throw new BaseException(I18nUtil.getMessage("WMS_D72D7218", LocaleContextHolder.getLocale()));
        }
        WmsPartnerDto wmsPartner = stockFeignUtil.getPartnerDetailById(newOwnerId);
        WmsGoodsOpenDto newOwnerGoods = stockFeignUtil
                .getGoodsByOwnerIdAndGoodsCode(wmsPartner.getId(), wmsStockList.get(0).getGoodsCode());
        if (newOwnerGoods == null) {
            throw new BaseException(I18nUtil.getMessage("WMS_F687D261", LocaleContextHolder.getLocale()) + wmsStockList.get(0).getGoodsCode() + I18nUtil.getMessage("WMS_591F7290", LocaleContextHolder.getLocale()));
        }
        wmsStockList.forEach(wmsStock -> {
            wmsStock.setOwnerId(wmsPartner.getId());
            wmsStock.setOwnerName(wmsPartner.getPartnerName());
            // Goods are looked up per owner, so the stock must point at the new owner's goods
            // record with the same code.
            wmsStock.setGoodsId(newOwnerGoods.getId());
        });
        updateBatchById(wmsStockList);
        Log.get().info(I18nUtil.getMessage("WMS_2F4CAA78", LocaleContextHolder.getLocale()),
                stockIds, newOwnerGoods.getPartnerName(), wmsStockList.get(0).getGoodsCode());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void releaseOutLocks(List<ReleaseOutLockDto> releaseOutLockDtos) {
        // All releases share one transaction: any exception rolls back those already released.
        releaseOutLockDtos.forEach(releaseOutLockDto ->
                releaseOutLock(releaseOutLockDto.getStockId(), releaseOutLockDto.getOutLockQty())
        );
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void stockCheck(StockCheckVo stockCheckVo) {
        log.info("库存盘点开始 >>> {}", JsonUtil.toJsonString(stockCheckVo));
        WmsCargoLocationsOpenDto newCargoLocation = stockFeignUtil.queryCargoLocationsByLocationPosition(stockCheckVo.getRoadwayId(),
                stockCheckVo.getLayerNum(), stockCheckVo.getFloorNum(), stockCheckVo.getColumnNum());
        Assert.isTrue(newCargoLocation != null, I18nUtil.getMessage("WMS_AC64E04A", LocaleContextHolder.getLocale()));
        // ①如果当前货位盘点后，如果当前货位的库存数据为0，那么修改货位为空闲货位
        WmsContainersOpenDto container = stockFeignUtil.getContainerByCode(stockCheckVo.getContainerCode());
        String sourceLocationId = container.getCargoLocationId();
        LambdaQueryWrapper<WmsStock> stockWrap = Wrappers.lambdaQuery(WmsStock.class)
                .eq(WmsStock::getLocationId, sourceLocationId);
        // 原货位库存
        List<WmsStock> oldCargoStockList = this.list(stockWrap);
        // Summed before any detail below rewrites location or quantity, so the source location is
        // freed on pre-check quantities only. Null quantities are skipped, so stocks of 0 and null
        // sum to 0.
        long sum = oldCargoStockList.stream().filter(m -> Objects.nonNull(m.getTotalQty())).mapToLong(WmsStock::getTotalQty).sum();
        if (sum == 0) {
            UpdateCargoLocationStatueOpenDto param = new UpdateCargoLocationStatueOpenDto().setLocationIds(Arrays.asList(sourceLocationId))
                    .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE).setLoadStatus(CargoLocationsStatus.LoadStatus.FREE);
            stockFeignUtil.updateLocationState(param);
        }
        for (StockCheckVo.StockDetail stockDetail : stockCheckVo.getStockDetailList()) {
            // The counted quantity arrives as a string and overwrites totalQty; each stock also
            // moves to the checked location.
            updateCheckResult(stockDetail.getId(), newCargoLocation, NumberUtil.parseInt(stockDetail.getTotalQty()));
        }
        // 目标货位为关联的货位,更改为非空闲货位
        UpdateCargoLocationStatueOpenDto param = new UpdateCargoLocationStatueOpenDto()
                .setLocationIds(Arrays.asList(newCargoLocation.getId())).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE)
                .setLoadStatus(CargoLocationsStatus.LoadStatus.USAGE);
        stockFeignUtil.updateLocationState(param);
        // 还需要更新容器表的货位
        List<ContainersLocationUpdateOpenDto> contains = Arrays.asList(new ContainersLocationUpdateOpenDto()
                .setCode(container.getCode()).setCargoLocationId(newCargoLocation.getId()));
        stockFeignUtil.updateContainersLocation(contains);
    }

    @Override
    public PageList<WmsStock> queryIgnoreProject(QueryFilter<WmsStock> queryFilter) {
        return super.query(queryFilter);
    }

    private void updateCheckResult(String id, WmsCargoLocationsOpenDto cargoLocation, int totalQty) {
        // 修改库存货位关联、总数量
        LambdaUpdateWrapper<WmsStock> updateWrapper = Wrappers.lambdaUpdate(WmsStock.class)
                .set(WmsStock::getLocationId, cargoLocation.getId())
                .set(WmsStock::getLocationCode, cargoLocation.getCode())
                .set(WmsStock::getTotalQty, totalQty)
                .set(AutoFillModel::getUpdateTime, LocalDateTime.now())
                .eq(WmsStock::getId, id);
        // An unknown id updates no row, and the result is not checked.
        update(updateWrapper);
    }

    @Override
    public void removePhysical(List<String> ids) {
        // Keeps each IN list to at most 1000 ids: 2500 ids run as 1000, 1000 and 500.
        List<List<String>> partition = Lists.partition(ids, 1000);
        partition.forEach(list -> baseMapper.removePhysical(list));
    }

    @Transactional
    @Override
    public void changeStockAndReleaseLocation(Set<String> stockIds) {
        List<WmsStock> wmsStocks = listByIds(stockIds);
        List<String> lpnNos = wmsStocks.stream().map(WmsStock::getLpnNo).collect(Collectors.toList());
        // 修改库存的货位与容器
        List<WmsStock> allWmsStocks = queryUseStockByLpnNos(lpnNos);
        Set<String> lpnNoSets = wmsStocks.stream().map(WmsStock::getLpnNo).collect(Collectors.toSet());
        UpdateCargoLocationStatueOpenDto updateCargoLocationStatueVo = new UpdateCargoLocationStatueOpenDto();
        updateCargoLocationStatueVo.setLocationIds(allWmsStocks.stream().map(WmsStock::getLocationId).collect(Collectors.toList()))
                .setUsageStatus(CargoLocationsStatus.UsageStatus.NO_GOODS)
                .setLoadStatus(CargoLocationsStatus.LoadStatus.USAGE);
        stockFeignUtil.updateLocationState(updateCargoLocationStatueVo);
        List<WmsCargoLocationsOpenDto> wmsCargoLocations = stockFeignUtil.getVirtualCargoLocationsFree(lpnNoSets.size());
        // One free virtual location is needed per distinct LPN. With 3 LPNs and 2 locations the
        // message reports a shortfall of 1, and the transaction rolls back the status change
        // above.
        if (wmsCargoLocations.size() != lpnNoSets.size()) {
            throw new BaseException(I18nUtil.getMessage("WMS_E3BBBFBD", LocaleContextHolder.getLocale()) + (lpnNoSets.size() - wmsCargoLocations.size()) + I18nUtil.getMessage("WMS_66943120", LocaleContextHolder.getLocale()));
        }
        List<WmsContainersOpenDto> wmsContainersList = stockFeignUtil.getContainerByCodes(lpnNos);
        // A duplicate container code makes toMap throw IllegalStateException.
        Map<String, WmsContainersOpenDto> wmsContainersMap = wmsContainersList.stream().collect(Collectors.toMap(WmsContainersOpenDto::getCode, Function.identity()));
        Iterator<WmsCargoLocationsOpenDto> iterator = wmsCargoLocations.iterator();
        Map<String, List<WmsStock>> wmsStocksMap = allWmsStocks.stream().collect(Collectors.groupingBy(WmsStock::getLpnNo));
        // Each LPN group takes exactly one virtual location. The groups are a subset of lpnNoSets,
        // whose size matched the location count, so next() cannot run out.
        wmsStocksMap.forEach((lpnNo, wmsStockList) -> {
            WmsCargoLocationsOpenDto locations = iterator.next();
            wmsStockList.forEach(wmsStock -> {
                wmsStock.setLocationId(locations.getId());
                wmsStock.setLocationCode(locations.getCode());
            });
            // A container not returned for this LPN keeps its old location, while its stocks still
            // move.
            if (wmsContainersMap.containsKey(lpnNo)) {
                WmsContainersOpenDto wmsContainers = wmsContainersMap.get(lpnNo);
                wmsContainers.setCargoLocationId(locations.getId());
                wmsContainers.setCargoLocationCode(locations.getCode());
            }
            // 虚拟货位加个锁
            redisLock.tryLockAndAutoUnLock(locations.getId(), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
        });
        // 更新库存与容器
        stockFeignUtil.updateBatchContainersById(wmsContainersList);
        updateBatchById(allWmsStocks);
        UpdateCargoLocationStatueOpenDto updateCargoLocationStatueVo2 = new UpdateCargoLocationStatueOpenDto();
        // Collected after the reassignment loop, so these are the new virtual location ids. The
        // list at 199 was built before it and holds the old ones; swapping the two steps would
        // mark the wrong locations.
        updateCargoLocationStatueVo2.setLocationIds(allWmsStocks.stream().map(WmsStock::getLocationId).collect(Collectors.toList()))
                .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE)
                .setLoadStatus(CargoLocationsStatus.LoadStatus.USAGE);
        stockFeignUtil.updateLocationState(updateCargoLocationStatueVo2);
    }

    @Override
    public List<WmsStock> queryUseStockByLpnNos(List<String> lpnNos) {
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper
                .eq(CollUtil.size(lpnNos) == 1, WmsStock::getLpnNo, CollUtil.getFirst(lpnNos))
                .in(CollUtil.size(lpnNos) > 1, WmsStock::getLpnNo, lpnNos)
                .gt(WmsStock::getTotalQty, 0);
        return this.list(lambdaQueryWrapper);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateStockLocation(UpdateStockLocationDto dto) {
        List<WmsStock> wmsStockList = queryUseStockByLpnNo(dto.getContainerNo());
        if (CollectionUtil.isEmpty(wmsStockList)) {
            // No stock on the container means no location change and no history.
            return;
        }
        WmsCargoLocationsOpenDto wmsCargoLocations = stockFeignUtil.getCargoLocationsByCode(dto.getPutLocationNo());
        Collection<WmsStockHistory> histories = new ArrayList<>();
        for (WmsStock wmsStock : wmsStockList) {
            StringBuilder remark = new StringBuilder();
            remark.append(I18nUtil.getMessage("WMS_52407AC5", LocaleContextHolder.getLocale())).append(wmsStock.getLocationCode());
            String lockKey = getLockKey(wmsStock);
            redisLock.tryLockAndAutoUnLock(lockKey, I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
            wmsStock.setRegionId(wmsCargoLocations.getRegionId());
            wmsStock.setLocationId(wmsCargoLocations.getId());
            wmsStock.setLocationCode(wmsCargoLocations.getCode());
            remark.append(I18nUtil.getMessage("WMS_AB32C43F", LocaleContextHolder.getLocale())).append(wmsStock.getLocationCode());
            // Second key is taken after the region and location fields change, so both the old and
            // the new location keys go through the lock.
            String newlockKey = getLockKey(wmsStock);
            redisLock.tryLockAndAutoUnLock(newlockKey, I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
            WmsStockHistoryTypeDict wmsStockHistoryTypeDict = IDict.getByValue(WmsStockHistoryTypeDict.class, dto.getWmsBizTypeCode());
            // Unknown or missing biz type codes fall back to CONTAINER_LOCATION_AUTO_REALLOCATE. A
            // relocation changes no quantity, so the change is 0 and before equals after.
            WmsStockHistory wmsStockHistory = getWmsStockHistory(wmsStock.getId(), wmsStock,
                    wmsStockHistoryTypeDict == null ? WmsStockHistoryTypeDict.CONTAINER_LOCATION_AUTO_REALLOCATE : wmsStockHistoryTypeDict,
                    wmsStock.getTotalQty(), 0L, wmsStock.getTotalQty(), StrUtil.blankToDefault(dto.getRemark(), remark.toString()));
            wmsStockHistory.setWmsTaskCode(dto.getWmsTaskCode());
            wmsStockHistory.setBizNo(dto.getWmsBizOrderNo());
            String wmsBizTypeCode = dto.getWmsBizTypeCode();
            String businessType = getBusinessType(wmsBizTypeCode);
            wmsStockHistory.setBusinessType(businessType);
            histories.add(wmsStockHistory);
        }
        updateBatchById(wmsStockList);
        wmsStockHistoryManager.saveBatch(histories);
    }

    private String getBusinessType(String wmsBizTypeCode) {
        if (WcsTaskBizTypeEnum.CLOUT_IN.getCode().equals(wmsBizTypeCode)) {
            return BusinessTypeEnum.T106.getCode();
        } else if (WcsTaskBizTypeEnum.ADMIN_IN.getCode().equals(wmsBizTypeCode)) {
            return BusinessTypeEnum.T208.getCode();
        } else if (WcsTaskBizTypeEnum.LOCATION_EXP.getCode().equals(wmsBizTypeCode)) {
            return BusinessTypeEnum.T401.getCode();
        }
        // Task types other than these three give an empty business type.
        return "";
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateOutMoveStockQtyBatch(List<WmsStock> wmsStocks) {
        if (CollectionUtil.isEmpty(wmsStocks)) {
            return;
        }
        // Collectors.toMap throws IllegalStateException if the same stock id appears twice in the
        // input.
        Map<String, WmsStock> wmsStockMap = wmsStocks.stream().collect(Collectors.toMap(WmsStock::getId, Function.identity()));
        List<String> stockIds = wmsStocks.stream().map(WmsStock::getId).collect(Collectors.toList());
        List<WmsStock> dbStockList = this.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getId, stockIds));
        if (CollectionUtil.isEmpty(dbStockList)) {
            return;
        }
        Collection<WmsStockHistory> histories = new ArrayList<>();
        for (WmsStock wmsStock : dbStockList) {
            // Never null, since dbStockList was queried by exactly these ids. Input ids with no
            // row are skipped without history.
            WmsStock fromStock = wmsStockMap.get(wmsStock.getId());
            long yqty = 0L;
            BigDecimal originalQty = fromStock.getOriginalQty();
            // Any fraction is dropped: an originalQty of 10.7 is recorded as 10.
            if (originalQty != null && originalQty.compareTo(BigDecimal.ZERO) > 0) {
                yqty = originalQty.longValue();
            }
            StringBuilder remark = new StringBuilder();
            remark.append(I18nUtil.getMessage("WMS_5376F47A", LocaleContextHolder.getLocale())).append(wmsStock.getTotalQty());
            String lockKey = getLockKey(wmsStock);
            redisLock.tryLockAndAutoUnLock(lockKey, I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
            wmsStock.setTotalQty(fromStock.getTotalQty());
            wmsStock.setOutLockQty(fromStock.getOutLockQty());
            remark.append(I18nUtil.getMessage("WMS_24FFC155", LocaleContextHolder.getLocale())).append(fromStock.getTotalQty());
            // History records original, change and result. Original 10 and new total 7 give 10, 3,
            // 7. With no positive originalQty the change is negative: 0, -7, 7.
            histories.add(getWmsStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.OUT_MOVE, yqty, yqty - fromStock.getTotalQty(), fromStock.getTotalQty(), remark.toString()));
        }
        updateBatchById(dbStockList);
        wmsStockHistoryManager.saveBatch(histories);
        // Checked only after the updated rows and their history are saved; rows at zero are then
        // ghosted with the current time in the reason.
        List<WmsStock> emptyList = dbStockList.stream().filter(wmsStock -> wmsStock.getTotalQty().longValue() == 0).collect(Collectors.toList());
        if (BeanUtils.isNotEmpty(emptyList)) {
            wmsStockGhostManager.ghostification(emptyList, I18nUtil.getMessage("WMS_CE27E3D3", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());
        }
    }

}
