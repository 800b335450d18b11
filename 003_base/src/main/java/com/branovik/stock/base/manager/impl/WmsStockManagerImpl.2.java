package com.branovik.stock.base.manager.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.context.WmsContext;
import com.branovik.base.entity.AutoFillModel;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.InventoryFormEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.IoTypeStrategyEnum;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.AuthenticationUtil;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsProjectDto;
import com.branovik.stock.base.dto.WmsStockDto;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockHistory;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.LocationStockVO;
import com.branovik.stock.base.vo.WmsStockVO;

import jakarta.annotation.Resource;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {

    @Resource
    RedisLock redisLock;
    @Autowired
    private WmsContext wmsContext;
    @Resource
    private StockFeignUtil stockFeignUtil;

    @Override
    public PageList<WmsStock> queryGoodsInventoryPage(QueryFilter<WmsStock> queryFilter) {
        PageList<WmsStock> query = super.query(queryFilter);
        // Both the page and its rows must be non-empty; otherwise the page is returned untouched.
        if (BeanUtils.isNotEmpty(query) && BeanUtils.isNotEmpty(query.getRows())) {
            List<WmsStock> queryRows = query.getRows();
            // 获取货物库存项目Id
            Set<String> goodsStrategyProjectIds = this.getGoodsStrategyProjectIds(queryRows);
            Map<String, List<WmsStock>> inventoryStockListMap = new HashMap<>();
            Map<String, String> locationNameMap = new HashMap<>();
            // 非货物策略的数据
            List<WmsStock> rows = queryRows.stream().filter(item -> !goodsStrategyProjectIds.contains(item.getProjectId())).collect(Collectors.toList());
            if (BeanUtils.isNotEmpty(rows)) {
                // 判断是库位库存还是容器
                // 容器
                List<WmsStock> lpnNoStock = rows.stream().filter(wmsStock -> StringUtil.isNotEmpty(wmsStock.getLpnNo())).collect(Collectors.toList());
                // 库位
                List<WmsStock> locationStock = rows.stream().filter(wmsStock -> StringUtil.isEmpty(wmsStock.getLpnNo())).collect(Collectors.toList());
                List<LocationStockVO> locationStockVOS = this.convert2LocationStockVO(locationStock);
                List<LocationStockVO> lpnNoStockVOS = this.convert2ContainerStockVO(lpnNoStock);
                if (BeanUtils.isNotEmpty(lpnNoStockVOS)) {
                    locationStockVOS.addAll(lpnNoStockVOS);
                }
                Map<String, List<WmsStock>> locationStockMap = new HashMap<>();
                // Container VOs are appended after location VOs, so when both share a location
                // code, the container's stock list wins here.
                for (LocationStockVO vo : locationStockVOS) {
                    locationStockMap.put(vo.getLocationCode(), vo.getStockList());
                    locationNameMap.put(vo.getLocationCode(), vo.getLocationName());
                }
                queryRows.forEach(wmsStock -> {
                    List<WmsStock> wmsStocks = locationStockMap.get(wmsStock.getLocationCode());
                    inventoryStockListMap.put(wmsStock.getId(), wmsStocks);
                });
            }
            //货物库存子项
            List<WmsStock> goodsRows = queryRows.stream().filter(item ->
                goodsStrategyProjectIds.contains(item.getProjectId())).collect(Collectors.toList());
            Map<String, List<WmsStock>> locationGoodsStockMap = new HashMap<>();
            if (BeanUtils.isNotEmpty(goodsRows)) {
                List<String> locationCodes = goodsRows.stream().map(WmsStock::getLocationCode).distinct().collect(Collectors.toList());
                List<WmsCargoLocationsOpenDto> locations = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
                locations.forEach(location -> locationNameMap.put(location.getCode(), location.getName()));
                locationGoodsStockMap = goodsRows.stream().collect(Collectors.groupingBy(WmsStock::getLocationCode));
            }
            // Effectively final alias, needed because locationGoodsStockMap is reassigned above
            // but is read inside the lambda below.
            Map<String, List<WmsStock>> flocationGoodsStockMap = locationGoodsStockMap;
            //返回列表
            List<WmsStock> newRows = new ArrayList<>();
            // Only the first row per location code is kept, so the returned page can hold fewer
            // rows than the page size. Later rows at the same location appear only inside the
            // first row's inventory list.
            Set<String> locationCodes = new HashSet<>();
            query.getRows().forEach(stock -> {
                if (!locationCodes.contains(stock.getLocationCode())) {
                    stock.setLocationName(locationNameMap.get(stock.getLocationCode()));
                    if (inventoryStockListMap.containsKey(stock.getId())) {
                        stock.setInventoryStockList(inventoryStockListMap.get(stock.getId()));
                    } else {
                        List<WmsStock> wmsStocks = flocationGoodsStockMap.get(stock.getLocationCode());
                        if (BeanUtils.isNotEmpty(wmsStocks)) {
                            List<WmsStock> inventoryStockList = new ArrayList<>();
                            for (WmsStock wmsStock : wmsStocks) {
                                // The location group also holds this very row, so copies are added
                                // instead; otherwise the row would contain itself in its own
                                // inventory list. The copy is shallow.
                                WmsStock copyStock = new WmsStock();
                                BeanUtil.copyProperties(wmsStock, copyStock);
                                inventoryStockList.add(copyStock);
                            }
                            stock.setInventoryStockList(inventoryStockList);
                        }
                    }
                    locationCodes.add(stock.getLocationCode());
                    newRows.add(stock);
                }
            });
            query.setRows(newRows);
        }
        return query;
    }

    /**
     * 获取货物库存项目Id
     */
    private Set<String> getGoodsStrategyProjectIds(List<WmsStock> stocks) {
        List<String> projectIds = stocks.stream().map(WmsStock::getProjectId).distinct().collect(Collectors.toList());
        // A project counts as goods strategy only if its stock-take strategy list contains the
        // GOODS code; projects absent from the map or with an empty list do not.
        Map<String, List<String>> projectStrategyMap = stockFeignUtil.getProjectStrategyMap(projectIds, IoTypeStrategyEnum.IO_STOCK_TAKE);
        Set<String> projectIdSet = new HashSet<>();
        for (String projectId : projectStrategyMap.keySet()) {
            List<String> strategys = projectStrategyMap.get(projectId);
            if (BeanUtils.isNotEmpty(strategys) && strategys.contains(InventoryFormEnum.GOODS.getCode())) {
                projectIdSet.add(projectId);
            }
        }
        return projectIdSet;
    }

    /**
     * 生成库存列表
     */
    private List<LocationStockVO> convert2ContainerStockVO(List<WmsStock> wmsStockList) {
        List<LocationStockVO> locationStockVOList = new ArrayList<>();
        if (BeanUtils.isNotEmpty(wmsStockList)) {
            List<String> lpnNos = wmsStockList.stream().map(WmsStock::getLpnNo).collect(Collectors.toList());
            // Loads every positive-quantity stock row on the given containers, newest first and
            // then by id descending. groupingBy keeps this order inside each container's list.
            List<WmsStock> stocks = this.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getLpnNo, lpnNos)
                .gt(WmsStock::getTotalQty, 0)
                .orderByDesc(AutoFillModel::getCreateTime)
                .orderByDesc(WmsStock::getId));
            List<String> locationCodes = stocks.stream().map(WmsStock::getLocationCode).collect(Collectors.toList());
            BeanUtils.removeDuplicate(locationCodes);
            String whCenterId = wmsContext.getCurrentWhcenterId(false);
            List<WmsProjectDto> projects = stockFeignUtil.queryProjectListByWhcenterId(whCenterId);
            // Collectors.toMap throws IllegalStateException on a duplicate key, so project ids and
            // location codes must each be unique in these results.
            Map<String, WmsProjectDto> projectsMap = projects.stream().collect(Collectors.toMap(WmsProjectDto::getId, (WmsProjectDto) -> WmsProjectDto));
            List<WmsCargoLocationsOpenDto> list = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
            Map<String, WmsCargoLocationsOpenDto> locationsMap = list.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, (WmsCargoLocationsOpenDto) -> WmsCargoLocationsOpenDto));
            Map<String, List<WmsStock>> lpnStockMap = stocks.stream().collect(Collectors.groupingBy(WmsStock::getLpnNo));
            for (WmsStock stock : wmsStockList) {
                LocationStockVO vo = new LocationStockVO();
                WmsCargoLocationsOpenDto location = locationsMap.get(stock.getLocationCode());
                // A container row whose location is not returned by the lookup is dropped from the
                // result.
                if (BeanUtils.isEmpty(location)) { continue;}
                BeanUtil.copyProperties(stock, vo);
                vo.setLocationName(location.getName());
                // The location name is also written onto the caller's page row, not only onto the
                // VO.
                stock.setLocationName(location.getName());
                List<WmsStock> wmsStocks = lpnStockMap.get(stock.getLpnNo());
                if (BeanUtils.isNotEmpty(wmsStocks)) {
                    wmsStocks.forEach(wmsStock -> {
                        if (StringUtil.isNotEmpty(wmsStock.getProjectId())) {
                            // A project id of "-1" gets no project name lookup.
                            if (!"-1".equals(wmsStock.getProjectId())) {
                                WmsProjectDto project = projectsMap.get(wmsStock.getProjectId());
                                if (project != null) {
                                    wmsStock.setProjectName(project.getName());
                                }
                            }
                        }
                    });
                }
                // Only rows with a goods code count. For example, goods A with 5 and 3, B with 2,
                // and a row with no code holding 4 give kindsNum 2 and totalQty 10.
                if (BeanUtils.isNotEmpty(wmsStocks)) {
                    // 获取货物数量
                    Set<String> goodsCode = wmsStocks.stream().filter(wmsStock -> StringUtil.isNotEmpty(wmsStock.getGoodsCode())).map(WmsStock::getGoodsCode).collect(Collectors.toSet());
                    vo.setKindsNum(goodsCode.size());
                    // 计算总数量
                    long totalQty = wmsStocks.stream().filter(wmsStock -> StringUtil.isNotEmpty(wmsStock.getGoodsCode())).mapToLong(WmsStock::getTotalQty).sum();
                    vo.setTotalQty(totalQty);
                    // VOs for the same container or location share this list instance, and the
                    // project names set above are written onto these fetched rows.
                    vo.setStockList(wmsStocks);
                }
                locationStockVOList.add(vo);
            }
        }
        return locationStockVOList;
    }

    private List<LocationStockVO> convert2LocationStockVO(List<WmsStock> wmsStockList) {
        List<LocationStockVO> locationStockVOList = new ArrayList<>();
        if (BeanUtils.isNotEmpty(wmsStockList)) {
            // Duplicate location codes are passed as they are; grouping below still yields one
            // list per code.
            List<String> locationCodes = wmsStockList.stream().map(WmsStock::getLocationCode).collect(Collectors.toList());
            List<WmsStock> stocks = this.list(new LambdaQueryWrapper<WmsStock>().in(WmsStock::getLocationCode, locationCodes).gt(WmsStock::getTotalQty, 0).orderByDesc(AutoFillModel::getCreateTime).orderByDesc(WmsStock::getId));
            String whCenterId = wmsContext.getCurrentWhcenterId(false);
            List<WmsProjectDto> projects = stockFeignUtil.queryProjectListByWhcenterId(whCenterId);
            Map<String, WmsProjectDto> projectsMap = projects.stream().collect(Collectors.toMap(WmsProjectDto::getId, (WmsProjectDto) -> WmsProjectDto));
            List<WmsCargoLocationsOpenDto> list = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
            Map<String, WmsCargoLocationsOpenDto> locationsMap = list.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, (WmsCargoLocationsOpenDto) -> WmsCargoLocationsOpenDto));
            Map<String, List<WmsStock>> locationStockMap = stocks.stream().collect(Collectors.groupingBy(WmsStock::getLocationCode));
            for (WmsStock stock : wmsStockList) {
                LocationStockVO vo = new LocationStockVO();
                WmsCargoLocationsOpenDto location = locationsMap.get(stock.getLocationCode());
                // stock复制到vo
                BeanUtil.copyProperties(stock, vo);
                vo.setLocationName(location.getName());
                stock.setLocationName(location.getName());

                List<WmsStock> wmsStocks = locationStockMap.get(stock.getLocationCode());
                if (BeanUtils.isNotEmpty(wmsStocks)) {
                    wmsStocks.forEach(wmsStock -> {
                        if (StringUtil.isNotEmpty(wmsStock.getProjectId())) {
                            if (!"-1".equals(wmsStock.getProjectId())) {
                                WmsProjectDto project = projectsMap.get(wmsStock.getProjectId());
                                if (project != null) {
                                    wmsStock.setProjectName(project.getName());
                                }
                            }
                        }
                    });
                }

                if (BeanUtils.isNotEmpty(wmsStocks)) {
                    // 获取货物数量
                    Set<String> goodsCode = wmsStocks.stream().filter(wmsStock -> StringUtil.isNotEmpty(wmsStock.getGoodsCode())).map(WmsStock::getGoodsCode).collect(Collectors.toSet());
                    vo.setKindsNum(goodsCode.size());
                    // 计算总数量
                    long totalQty = wmsStocks.stream().filter(wmsStock -> StringUtil.isNotEmpty(wmsStock.getGoodsCode())).mapToLong(WmsStock::getTotalQty).sum();
                    vo.setTotalQty(totalQty);
                    vo.setStockList(wmsStocks);
                }
                locationStockVOList.add(vo);
            }
        }
        return locationStockVOList;
    }


    public WmsStockHistory getAddStockLockHistory(WmsStock wmsStock, WmsStockHistoryTypeDict historyTypeDict, BusinessTypeEnum businessTypeEnum, String bizNo, Long totalQty, Long lockQty, String remark) {
        if (StringUtil.isEmpty(remark)) {
            // When no remark is given, it is built from one message for OUT_LOCK, STOCKTAKE_LOCK
            // and MOVE_LOCK and another for every other type, followed by lockQty.
            String typeDesc = (!WmsStockHistoryTypeDict.OUT_LOCK.equals(historyTypeDict) && !WmsStockHistoryTypeDict.STOCKTAKE_LOCK.equals(historyTypeDict) && !WmsStockHistoryTypeDict.MOVE_LOCK.equals(historyTypeDict))
                ? I18nUtil.getMessage("WMS_B651D443", LocaleContextHolder.getLocale()) : I18nUtil.getMessage("WMS_C1C00484", LocaleContextHolder.getLocale());
            remark = typeDesc + lockQty;
        }
        // A lock leaves the total unchanged, so the history records qty 0 with original and after
        // quantity both equal to totalQty.
        WmsStockHistory wmsStockHistory = getWmsStockHistory(wmsStock.getId(), wmsStock, historyTypeDict, totalQty, 0L, totalQty, remark);
        // These setters run after the builder, so they override business type and bizNo taken from
        // bizAttr; bizNo is overwritten even when null.
        if (businessTypeEnum != null) {wmsStockHistory.setBusinessType(businessTypeEnum.getCode());}
        wmsStockHistory.setBizNo(bizNo);
        wmsStockHistory.setWmsTaskCode(wmsStock.getWmsTaskCode());
        return wmsStockHistory;
    }

    private static WmsStockHistory getWmsStockHistory(String stockId, WmsStock wmsStock, WmsStockHistoryTypeDict historyTypeDict, Long originalQty, Long qty, Long afterQty, String remark) {
        WmsStockHistory wmsStockHistory = new WmsStockHistory();
        wmsStockHistory.setType(historyTypeDict.getCode());
        wmsStockHistory.setWhcenterId(wmsStock.getWhcenterId());
        wmsStockHistory.setWarehouseName(wmsStock.getWhcenterName());
        wmsStockHistory.setOwnerId(wmsStock.getOwnerId());
        wmsStockHistory.setOwnerName(wmsStock.getOwnerName());
        wmsStockHistory.setProjectId(wmsStock.getProjectId());
        wmsStockHistory.setProjectName(wmsStock.getProjectName());
        wmsStockHistory.setGoodsId(wmsStock.getGoodsId());
        wmsStockHistory.setGoodsCode(wmsStock.getGoodsCode());
        wmsStockHistory.setGoodsName(wmsStock.getGoodsName());
        wmsStockHistory.setBatchNo(wmsStock.getOwnerBatchNo());
        wmsStockHistory.setCargoLocationsCode(wmsStock.getLocationCode());
        // The quantity is stored as an absolute value, so the direction of the change is carried
        // only by the history type.
        wmsStockHistory.setQty(new BigDecimal(qty).abs());
        wmsStockHistory.setContainerCode(wmsStock.getLpnNo());
        wmsStockHistory.setRemark(remark);
        wmsStockHistory.setBoxNo(wmsStock.getBoxNo());
        wmsStockHistory.setProp1(wmsStock.getProp1());
        wmsStockHistory.setProp2(wmsStock.getProp2());
        wmsStockHistory.setProp3(wmsStock.getProp3());
        wmsStockHistory.setProp4(wmsStock.getProp4());
        wmsStockHistory.setProp5(wmsStock.getProp5());
        wmsStockHistory.setProp6(wmsStock.getProp6());
        wmsStockHistory.setSupplierId(wmsStock.getSupplierId());
        wmsStockHistory.setSupplierCode(wmsStock.getSupplierCode());
        wmsStockHistory.setSupplierName(wmsStock.getSupplierName());
        wmsStockHistory.setOriginalQty(BigDecimal.valueOf(originalQty));
        wmsStockHistory.setAfterQty(BigDecimal.valueOf(afterQty));
        wmsStockHistory.setUnits(wmsStock.getMeasure());
        // When bizAttr is present, its bizType must be non-null, or the getCode call fails.
        if (wmsStock.getBizAttr() != null) {
            WmsStock.BizAttr bizAttr = wmsStock.getBizAttr();
            wmsStockHistory.setBizNo(bizAttr.getBizNo());
            wmsStockHistory.setBusinessType(bizAttr.getBizType().getCode());
        }
        wmsStockHistory.setStockId(stockId);
        // Creator and updater are copied from the stock only when no user is authenticated.
        if (AuthenticationUtil.authenticationEmpty()) {
            wmsStockHistory.setCreateBy(wmsStock.getCreateBy());
            wmsStockHistory.setCreatorName(wmsStock.getCreatorName());
            wmsStockHistory.setUpdateBy(wmsStock.getCreateBy());
            wmsStockHistory.setUpdaterName(wmsStock.getCreatorName());
        }
        return wmsStockHistory;
    }


    @Override
    @Transactional
    public List<WmsStockVO> lockOutStock(WmsStockDto wmsStockDto) {
        List<WmsStockVO> wmsStocks = this.lockOutStockByStrategy(wmsStockDto);
        // A check-only call returns the matched stock without taking any Redis locks.
        if (wmsStockDto.getOnlyCheckStock()) { return wmsStocks; }
        wmsStocks.forEach(wmsStock -> {
            String key = this.getLockKey(wmsStock);
            redisLock.tryLock(key, 100L);
        });
        return wmsStocks;
    }


    @Override
    @Transactional
    public void updateBatchAndReleaseLocation(List<WmsStock> wmsStockList) {
        // All keys are locked before any row is written.
        for (WmsStock wmsStock : wmsStockList) {
            String key = this.getLockKey(wmsStock);
            redisLock.tryLock(key, 100L);
        }
        this.updateBatchById(wmsStockList);
        // Rows whose quantity fell to zero or below are deleted physically, after the batch update
        // has run. An empty input updates and deletes nothing.
        List<WmsStock> stockList = wmsStockList.stream().filter(predicate -> predicate.getTotalQty() <= 0).collect(Collectors.toList());
        List<String> stockIds = stockList.stream().map(WmsStock::getId).collect(Collectors.toList());
        if (!stockIds.isEmpty()) {
            this.removePhysical(stockIds);
        }
    }

    @Override
    public List<WmsStock> queryByLocation(String locationCode) {
        // A null or empty code returns a new empty list without querying.
        if (StringUtil.isEmpty(locationCode)) { return new ArrayList<>(); }
        String[] locationCodes = locationCode.split(",");
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        // The OR is wrapped in and() so it stays in parentheses; without that, the totalQty > 0
        // filter below would bind only to the location-id branch. Each comma-separated token is
        // matched against both location code and location id.
        lambdaQueryWrapper.and(wrap -> wrap.in(WmsStock::getLocationCode, Arrays.asList(locationCodes))
            .or().in(WmsStock::getLocationId, Arrays.asList(locationCodes)));
        lambdaQueryWrapper.gt(WmsStock::getTotalQty, 0);
        return this.list(lambdaQueryWrapper);
    }

}
