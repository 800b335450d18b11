package com.branovik.stock.base.manager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.context.WmsContext;
import com.branovik.base.entity.WmsAutoFillModel;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.enums.store.LocationTypeDict;
import com.branovik.base.enums.store.RegionTypeEnum;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.ThreadMsgUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsContainersOpenDto;
import com.branovik.stock.base.dto.WmsStockDto;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.LockStockHistoryVO;
import com.branovik.stock.base.vo.WmsStockVO;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {

    @Autowired
    private WmsContext wmsContext;

    @Resource
    private StockFeignUtil stockFeignUtil;

    /**
     * 移动锁存货时，校验库存是否可以挂锁
     * @param whCenterId whCenterId
     * @param locationCode locationCode
     * @param moveStockIds moveStockIds
     * @return CommonResult
     */
    @Override
    public CommonResult<String> checkMoveStockByLocation(String whCenterId, String projectId, String locationCode, String moveStockIds) {
        // Codes are split on commas and used without trimming.
        List<String> locationCodes = Arrays.asList(locationCode.split(","));
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(WmsAutoFillModel::getWhcenterId, whCenterId)
                .eq(StringUtil.isNotEmpty(projectId), WmsAutoFillModel::getProjectId, projectId)
                .in(WmsStock::getLocationCode, locationCodes)
                .gt(WmsStock::getTotalQty, 0);
        // Only a single location is narrowed to its container. The container is looked up by the
        // location's code, and if there is none, only stock without an LPN is checked. With
        // several locations, all stock on them is checked regardless of LPN.
        if(CollUtil.size(locationCodes)==1){
            WmsCargoLocationsOpenDto cargoLocation = stockFeignUtil.getCargoLocationsByCode(locationCode);
            WmsContainersOpenDto container = stockFeignUtil.getContainerByCode(cargoLocation.getCode());
            if (BeanUtils.isNotEmpty(container)){
                // 有容器时，只查询该容器上的库存
                lambdaQueryWrapper.eq(WmsStock::getLpnNo, container.getCode());
            }else {
                // 无容器时，则查询无LPN号的库存
                lambdaQueryWrapper.isNull(WmsStock::getLpnNo);
            }
        }



        List<WmsStock> queryList = this.list(lambdaQueryWrapper);
        Map<String, List<WmsStock>> map = queryList.stream().collect(Collectors.groupingBy(WmsStock::getLocationCode));

        Set<String> StockIdsSet = new HashSet<>();
        if (StringUtil.isNotEmpty(moveStockIds)){
            // Duplicate ids collapse in the set; values are compared exactly as split, with no
            // trimming.
            StockIdsSet = new HashSet<>(Arrays.asList(moveStockIds.split(",")));
        }
        // Only locations holding stock above zero appear in the map, so a location without such
        // stock is not checked. If nothing is found at all, the method returns success.
        for (String key : map.keySet()){
            List<WmsStock> list = map.get(key);
            Assert.isTrue(BeanUtils.isNotEmpty(list), I18nUtil.getMessage("WMS_2F6FA2F0", LocaleContextHolder.getLocale()));
            if (StringUtil.isNotEmpty(moveStockIds)){
                // An effectively final copy is needed for the lambdas because StockIdsSet is
                // reassigned above.
                Set<String> finalStockIdsSet = StockIdsSet;
                long totalQty = list.stream().filter(m -> finalStockIdsSet.contains(m.getId())).mapToLong(WmsStock::getTotalQty).sum();
                // When stock ids are given, every location checked must hold at least one of them
                // with positive quantity. Ids on other locations are ignored.
                Assert.isTrue(totalQty > 0, I18nUtil.getMessage("WMS_2F6FA2F0", LocaleContextHolder.getLocale()));
                List<WmsStock> lockQty = list.stream().filter(m -> finalStockIdsSet.contains(m.getId()) && m.getOutLockQty() > 0).collect(Collectors.toList());
                // Rejects the move if any selected stock has an outbound lock. The offending goods
                // names are appended, joined by a full-width semicolon.
                Assert.isTrue(BeanUtils.isEmpty(lockQty), I18nUtil.getMessage("WMS_8B0409B5", LocaleContextHolder.getLocale()) + lockQty.stream().map(WmsStock::getGoodsName).collect(Collectors.joining("；")));
                List<WmsStock> stocktakeQty = list.stream().filter(m -> finalStockIdsSet.contains(m.getId()) && m.getStocktakeQty() > 0).collect(Collectors.toList());
                // Likewise rejects stock with a stocktake quantity in progress.
                Assert.isTrue(BeanUtils.isEmpty(stocktakeQty), I18nUtil.getMessage("WMS_9BDA258D", LocaleContextHolder.getLocale()) + stocktakeQty.stream().map(WmsStock::getGoodsName).collect(Collectors.joining("；")));
            }else {
                long totalQty = list.stream().mapToLong(WmsStock::getTotalQty).sum();
                Assert.isTrue(totalQty > 0, I18nUtil.getMessage("WMS_2F6FA2F0", LocaleContextHolder.getLocale()));
                List<WmsStock> lockQty = list.stream().filter(m -> m.getOutLockQty() > 0).collect(Collectors.toList());
                Assert.isTrue(BeanUtils.isEmpty(lockQty), I18nUtil.getMessage("WMS_8B0409B5", LocaleContextHolder.getLocale()) + lockQty.stream().map(WmsStock::getGoodsName).collect(Collectors.joining("；")));
                List<WmsStock> stocktakeQty = list.stream().filter(m -> m.getStocktakeQty() > 0).collect(Collectors.toList());
                Assert.isTrue(BeanUtils.isEmpty(stocktakeQty), I18nUtil.getMessage("WMS_9BDA258D", LocaleContextHolder.getLocale()) + stocktakeQty.stream().map(WmsStock::getGoodsName).collect(Collectors.joining("；")));
            }
        }

        return CommonResult.success(I18nUtil.getMessage("WMS_9BD552BE", LocaleContextHolder.getLocale()));
    }

    /**
     * 按货位加锁/解锁
     * @param type   lock|unlock
     * @param whCenterId whCenterId
     * @param projectId projectId
     * @param locationCode locationCode
     * @param historyType 操作历史枚举类型
     * @param businessType 业务类型
     * @param bizNo  bizNo
     * @return CommonResult
     */
    @Override
    @Transactional
    public CommonResult<String> moveLockStockByLocation(String type, String whCenterId, String projectId, String locationCode,
                                                        WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo) {
        Map<String, String> locationBizNoMap = new HashMap<>();
        List<String> locationCodes = Arrays.asList(locationCode.split(","));
        List<String> bizNos = StringUtil.isEmpty(bizNo) ? new ArrayList<>() : Arrays.asList(bizNo.split(","));
        for (int i = 0; i < locationCodes.size(); i++) {
            // bizNos are paired with locations by position only when both lists have the same
            // length. "A,B" with "X,Y" gives A→X and B→Y, while "A,B" with "X" gives "" for both.
            // A repeated location code keeps the last pairing.
            if (locationCodes.size() == bizNos.size()) {
                locationBizNoMap.put(locationCodes.get(i), bizNos.get(i));
            }else {
                locationBizNoMap.put(locationCodes.get(i), "");
            }
        }
        if (StringUtil.isEmpty(whCenterId)) {
            whCenterId = wmsContext.getCurrentWhcenterId(false);
        }

        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        // If whCenterId is still empty after the context fallback, the warehouse condition is
        // dropped and every warehouse is matched. Only rows with totalQty above zero are touched.
        lambdaQueryWrapper.eq(StringUtil.isNotEmpty(whCenterId), WmsAutoFillModel::getWhcenterId, whCenterId)
                .in(WmsStock::getLocationCode, locationCodes)
                .gt(WmsStock::getTotalQty, 0);

        List<WmsStock> list = this.list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                // Quantity written to history. For lock it is the full totalQty. For unlock it is
                // the outLockQty being released, but if nothing was locked it falls back to
                // totalQty. With total 10, a lock of 4 records 4 and a lock of 0 records 10.
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty() : wmsStock.getOutLockQty();
                if (!"lock".equals(type) && wmsStock.getTotalQty() > 0 && wmsStock.getOutLockQty() == 0) {
                    lockQty = wmsStock.getTotalQty();
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType,
                        businessType, locationBizNoMap.get(wmsStock.getLocationCode()), wmsStock.getTotalQty(),
                        lockQty, "");
                // This runs after lockQty and the history object are built, so history sees the
                // pre-change lock. Lock always overwrites any partial lock with the whole
                // totalQty. Any type other than "lock" counts as unlock and clears it to 0.
                wmsStock.setOutLockQty("lock".equals(type) ? wmsStock.getTotalQty() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            // The stock update and lock history share one transaction, so a runtime exception in
            // either rolls back both.
            super.updateBatchById(list);
            this.addStockLockHistory(lockStockHistoryVOList);
        }

        return CommonResult.ok();
    }

    /**
     * 按 LPN 加锁/解锁
     * @param type   lock|unlock
     * @param whCenterId whCenterId
     * @param projectId projectId
     * @param lpnNo lpnNo
     * @param historyType 操作历史枚举类型
     * @param businessType 业务类型
     * @param bizNo  bizNo
     * @return CommonResult
     */
    @Override
    @Transactional
    public CommonResult<String> moveLockStockByLpnNo(String type, String whCenterId, String projectId, String lpnNo,
                                                        WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo) {
        Map<String, String> lpnNoBizNoMap = new HashMap<>();
        List<String> lpnNos = Arrays.asList(lpnNo.split(","));
        List<String> bizNos = StringUtil.isEmpty(bizNo) ? new ArrayList<>() : Arrays.asList(bizNo.split(","));
        for (int i = 0; i < lpnNos.size(); i++) {
            if (lpnNos.size() == bizNos.size()) {
                lpnNoBizNoMap.put(lpnNos.get(i), bizNos.get(i));
            }else {
                lpnNoBizNoMap.put(lpnNos.get(i), "");
            }
        }
        if (StringUtil.isEmpty(whCenterId)) {
            whCenterId = wmsContext.getCurrentWhcenterId(false);
        }

        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StringUtil.isNotEmpty(whCenterId), WmsAutoFillModel::getWhcenterId, whCenterId)
                .in(WmsStock::getLpnNo, lpnNos)
                .gt(WmsStock::getTotalQty, 0L);

        List<WmsStock> list = this.list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty() : wmsStock.getOutLockQty();
                if (!"lock".equals(type) && wmsStock.getTotalQty() > 0 && wmsStock.getOutLockQty() == 0) {
                    lockQty = wmsStock.getTotalQty();
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType,
                        businessType, lpnNoBizNoMap.get(wmsStock.getLpnNo()), wmsStock.getTotalQty(),
                        lockQty, "");
                wmsStock.setOutLockQty("lock".equals(type) ? wmsStock.getTotalQty() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            super.updateBatchById(list);
            this.addStockLockHistory(lockStockHistoryVOList);
        }

        return CommonResult.ok();
    }

    /**
     * 加锁/解锁库存
     * @param type   lock|unlock
     * @param ids 库存id
     * @param historyType 操作历史枚举类型
     * @param businessType 业务类型
     * @param bizNo bizNo
     * @return CommonResult
     */
    @Override
    @Transactional
    public CommonResult<String> moveLockStockByIds(String type, List<String> ids, WmsStockHistoryTypeDict historyType,
                                                   BusinessTypeEnum businessType, String bizNo) {
        // Unlike the location and LPN variants, rows are not filtered by totalQty, and ids that
        // match no row are skipped without error.
        Assert.isTrue(BeanUtils.isNotEmpty(ids), I18nUtil.getMessage("WMS_C7A7D0AE", LocaleContextHolder.getLocale()));
        Assert.isTrue(StringUtil.isNotEmpty(type), I18nUtil.getMessage("WMS_5D222252", LocaleContextHolder.getLocale()));
        List<WmsStock> list = this.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getId, ids)
        );
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty() : wmsStock.getOutLockQty();
                if (!"lock".equals(type) && wmsStock.getTotalQty() > 0 && wmsStock.getOutLockQty() == 0) {
                    lockQty = wmsStock.getTotalQty();
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType,
                        businessType, bizNo, wmsStock.getTotalQty(), lockQty, "");
                wmsStock.setOutLockQty("lock".equals(type) ? wmsStock.getTotalQty() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            super.updateBatchById(list);
            this.addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    /**
     * Granularity is fetched per call for the stock's project and decides how the unique key is
     * formed.
     */
    private String getLockKey(WmsStock wmsStock) {
        Map<String, String> projectStockGranularity = stockFeignUtil.getProjectStockGranularity(wmsStock.getProjectId());
        return wmsStock.getUniqueKey(projectStockGranularity.get(wmsStock.getProjectId()));
    }

    /**
     * 查找可出库的库存，并按货位属性、区域优先级排序
     */
    private List<WmsStockVO> getWmsStocks(LambdaQueryWrapper<WmsStock> queryChainWrapper, WmsStockDto wmsStockDto) {
        // 查询所有物料
        List<WmsStock> allGoodsWmsStockList = baseMapper.selectList(queryChainWrapper);
        List<WmsStockVO> wmsStockList = this.checkStockLocationStatus(allGoodsWmsStockList);
        // Secondary key: ascending region priority, with a null priority treated as
        // Integer.MAX_VALUE so it sorts last. For example, priorities 2, null, 1 end as 1, 2,
        // null.
        wmsStockList.sort((o1, o2) -> {
            int o1Priority = (o1.getRegionPriority() != null) ? o1.getRegionPriority() : Integer.MAX_VALUE;
            int o2Priority = (o2.getRegionPriority() != null) ? o2.getRegionPriority() : Integer.MAX_VALUE;
            return Integer.compare(o1Priority, o2Priority);
        });
        // Two stable sorts are used, so this later sort is the primary key: location attribute in
        // descending order, with nulls last. Stock with equal attributes keeps the region-priority
        // order from the sort above, so swapping the two sorts changes the picking order.
        wmsStockList.sort((o1, o2) -> {
            int o1Priority = (o1.getLocationAttributes() != null) ? o1.getLocationAttributes() : Integer.MIN_VALUE;
            int o2Priority = (o2.getLocationAttributes() != null) ? o2.getLocationAttributes() : Integer.MIN_VALUE;
            return Integer.compare(o2Priority, o1Priority);
        });


        return wmsStockList;
    }

    /**
     * Converts stock to VOs carrying location attribute and region priority, keeping only stock
     * that may be picked for outbound. Empty input returns an empty list without remote calls.
     */
    private List<WmsStockVO> checkStockLocationStatus(List<WmsStock> allGoodsWmsStockList) {
        List<WmsStockVO> wmsStockList = new ArrayList<>();
        if (allGoodsWmsStockList.isEmpty()) {
            return wmsStockList;
        }
        List<String> locationCodes = allGoodsWmsStockList.stream().map(WmsStock::getLocationCode).collect(Collectors.toList());
        List<WmsCargoLocationsOpenDto> wmsCargoLocationsList = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
        // Collectors.toMap throws IllegalStateException if two returned locations share a code.
        Map<String, WmsCargoLocationsOpenDto> wmsCargoLocationsMap = wmsCargoLocationsList.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, Function.identity()));
        List<String> lpnNos = allGoodsWmsStockList.stream().map(WmsStock::getLpnNo).collect(Collectors.toList());
        List<WmsContainersOpenDto> wmsContainersList = stockFeignUtil.getContainerByCodes(lpnNos);
        // Same duplicate-key rule for containers. The LPN list passed to the lookup can contain
        // nulls for stock without a container.
        Map<String, WmsContainersOpenDto> wmsContainersMap = wmsContainersList.stream().collect(Collectors.toMap(WmsContainersOpenDto::getCode, Function.identity()));
        Collection<String> allowOutLocationAttrs = stockFeignUtil.getAllowOutLocationAttrs();
        for (WmsStock wmsStock : allGoodsWmsStockList) {
            String locationCode = wmsStock.getLocationCode();
            WmsCargoLocationsOpenDto wmsCargoLocations = wmsCargoLocationsMap.get(locationCode);

            // 货位属性是否允许出库
            if (wmsCargoLocations == null || !CollUtil.contains(allowOutLocationAttrs, wmsCargoLocations.getLocationAttributes())) {
                continue;
            }
            // 虚拟货位不出库
            if (LocationTypeDict.VIRTUAL.getCode().equals(wmsCargoLocations.getLocationType())) {
                continue;
            }
            WmsStockVO wmsStockVO = new WmsStockVO();
            BeanUtil.copyProperties(wmsStock, wmsStockVO);
            wmsStockVO.setLocationAttributes(Integer.valueOf(wmsCargoLocations.getLocationAttributes()));
            wmsStockVO.setRegionPriority(wmsCargoLocations.getRegionPriority());
            Integer regionType = wmsCargoLocations.getRegionType();
            WmsContainersOpenDto wmsContainers = null;
            // Stock whose LPN matches no container skips the enabled check and stays eligible.
            if (wmsContainersMap.containsKey(wmsStock.getLpnNo())){
                wmsContainers = wmsContainersMap.get(wmsStock.getLpnNo());
                Integer enabled = wmsContainers.getEnabled();
                // 停用的容器不出库
                if (Objects.equals(enabled, 0)) {
                    continue;
                }
            }
            // In STAND regions the container must be FREE or OUT_ORDER. Any other status drops the
            // stock and adds a per-thread message naming the goods, location, usage status and
            // load status.
            if (RegionTypeEnum.STAND.getCode().equals(regionType)) {
                assert wmsContainers != null;
                String usageStatus = wmsContainers.getUsageStatus();
                if (CargoLocationsStatus.UsageStatus.FREE.getCode().equals(usageStatus)
                        || CargoLocationsStatus.UsageStatus.OUT_ORDER.getCode().equals(usageStatus)) {
                    wmsStockVO.setUsageStatus(usageStatus);
                    wmsStockList.add(wmsStockVO);
                } else {
                    ThreadMsgUtil.addMsg(I18nUtil.getMessage("WMS_6F61F44E", LocaleContextHolder.getLocale()) + wmsStock.getGoodsCode()
                            + I18nUtil.getMessage("WMS_84853196", LocaleContextHolder.getLocale()) + locationCode
                            + I18nUtil.getMessage("WMS_5F34EC86", LocaleContextHolder.getLocale()) + CargoLocationsStatus.UsageStatus.fromCode(usageStatus).getDesc()
                            + I18nUtil.getMessage("WMS_B1B57411", LocaleContextHolder.getLocale()) + CargoLocationsStatus.LoadStatus.fromCode(wmsCargoLocations.getLoadStatus()).getDesc()
                            + I18nUtil.getMessage("WMS_4A49B7CA", LocaleContextHolder.getLocale()));
                }
            } else {
                BeanUtil.copyProperties(wmsStock, wmsStockVO);
                wmsStockList.add(wmsStockVO);
            }
        }
        return wmsStockList;
    }

}
