package com.branovik.stock.base.manager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.google.common.collect.Lists;
import com.branovik.base.context.WmsContext;
import com.branovik.base.entity.WmsAutoFillModel;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.enums.store.RegionTypeEnum;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.model.BarcodeInfo;
import com.branovik.base.model.CommonResult;
import com.branovik.base.model.OrderGoodsInfo;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.service.BarcodeParserService;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.StockByBarcodeStatVO;
import com.branovik.stock.base.vo.StockMoveVO;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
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
    WmsStockGhostManager wmsStockGhostManager;

    @Resource
    private BarcodeParserService barcodeParserService;

    @Resource
    private StockFeignUtil stockFeignUtil;

    @Override
    public List<OrderGoodsInfo> getCloutInInfoByWmsTaskNo(String containerNo){
        //根据托盘码条码
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        // The query drops rows with no total, and the stream also drops rows with no usable
        // quantity. The result is null when no rows match, and an empty list when rows match but
        // none are usable.
        lambdaQueryWrapper.eq(WmsStock::getLpnNo, containerNo).gt(WmsStock::getTotalQty, 0);
        List<WmsStock> list = this.list(lambdaQueryWrapper);
        if (CollUtil.isNotEmpty(list)) {
            return list.stream().filter(item->item.getUsageQty() > 0).map(item -> {
                OrderGoodsInfo orderGoodsInfo = new OrderGoodsInfo();
                orderGoodsInfo.setGoodsId(item.getGoodsId());
                orderGoodsInfo.setGoodsName(item.getGoodsName());
                orderGoodsInfo.setGoodsCode(item.getGoodsCode());
                orderGoodsInfo.setGoodsState(item.getGoodsState());
                orderGoodsInfo.setUnit(item.getMeasure());
                orderGoodsInfo.setOwnerBatchNo(item.getOwnerBatchNo());
                orderGoodsInfo.setQty(item.getUsageQty());
                orderGoodsInfo.setOwnerId(item.getOwnerId());
                orderGoodsInfo.setOwnerName(item.getOwnerName());
                orderGoodsInfo.setTotalQty(item.getTotalQty());
                orderGoodsInfo.setOutLockQty(item.getOutLockQty());
                orderGoodsInfo.setUsageQty(item.getUsageQty());
                return orderGoodsInfo;
            }).collect(Collectors.toList());
        }
        return null;
    }

    @Override
    public List<WmsStock> listByBarcode(String barcode) {
        List<BarcodeInfo> barcodeInfoList = barcodeParserService.parseList(barcode);
        // Parsing that yields nothing is an error, not an empty result.
        if (CollUtil.isEmpty(barcodeInfoList)) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_862387C3", LocaleContextHolder.getLocale()));
        }
        return baseMapper.listByBarcodeInfos(barcodeInfoList,null,null);
    }

    /**
     * The location code must be non-blank, exist, lie in a flat region and have the storage-goods
     * attribute. Each failure appends the expected type or attribute description to its message.
     */
    public WmsCargoLocationsOpenDto checkFlatLocation(String locationCode) {
        Assert.notBlank(locationCode, I18nUtil.getMessage("WMS_9FA6425A", LocaleContextHolder.getLocale()));
        // 查询货位是否存在
        WmsCargoLocationsOpenDto cargoLocation = this.stockFeignUtil.getCargoLocationsByCode(locationCode);
        Assert.notNull(cargoLocation, I18nUtil.getMessage("WMS_2BE28DC3", LocaleContextHolder.getLocale()));
        // 查询是否为平库货位
        Assert.isTrue(Objects.equals(RegionTypeEnum.FLAT.getType(), cargoLocation.getRegionType()), I18nUtil.getMessage("WMS_BD824EA7", LocaleContextHolder.getLocale())+RegionTypeEnum.FLAT.getDescription());
        // 查询货位属性是否为储存货位
        Assert.isTrue(CargoLocationsStatus.LocationAttributes.STORAGE_GOODS.getCode().equals(cargoLocation.getLocationAttributes()), I18nUtil.getMessage("WMS_891069FD", LocaleContextHolder.getLocale())+CargoLocationsStatus.LocationAttributes.STORAGE_GOODS.getDesc());

        return cargoLocation;
    }

    /**
     * rollbackFor Exception makes checked exceptions roll back the move too, not only runtime
     * ones.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public void stockMove(StockMoveVO stockMoveVO) {
        // Every move uses the same lock key, whatever the target location is.
        redisLock.tryLockAndAutoUnLock("stock_move_lock", I18nUtil.getMessage("WMS_51A816C7", LocaleContextHolder.getLocale()), 100L);
        String locationCode = stockMoveVO.getLocationCode();
        WmsCargoLocationsOpenDto cargoLocations = this.checkFlatLocation(locationCode);
        List<String> stockIds = stockMoveVO.getStockIds();
        if (CollUtil.isEmpty(stockIds)) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_4AA16E9C", LocaleContextHolder.getLocale()));
        }
        // Ids that match no row are dropped without an error. Only the rows that are found get
        // moved.
        List<WmsStock> wmsStockList = this.listByIds(stockIds);
        // Any row with outbound-locked or stocktake quantity blocks the whole move. The check runs
        // before any row is written.
        List<WmsStock> lockStocks = wmsStockList.stream().filter(item-> item.getOutLockQty() > 0 || item.getStocktakeQty() > 0).collect(Collectors.toList());
        Assert.isTrue(CollUtil.isEmpty(lockStocks), I18nUtil.getMessage("WMS_1EB8D0B4", LocaleContextHolder.getLocale()));
        Set<String> oldLocationCodes = new HashSet<>();
        // Rows without a location id are skipped here. Every other source location must have the
        // storage-goods attribute, and the message lists the codes that fail.
        List<String> oldLocations = wmsStockList.stream().filter(item -> StringUtil.isNotEmpty(item.getLocationId())).map(item -> item.getLocationId()).distinct().collect(Collectors.toList());
        if (BeanUtils.isNotEmpty(oldLocations)) {
            List<WmsCargoLocationsOpenDto> oldLocationList = this.stockFeignUtil.queryCargoLocationsByIds(oldLocations);
            String errorLocationCodes = oldLocationList.stream().filter(item -> !CargoLocationsStatus.LocationAttributes.STORAGE_GOODS.getCode().equals(item.getLocationAttributes()))
                    .map(WmsCargoLocationsOpenDto::getCode).collect(Collectors.joining(","));
            Assert.isTrue(StringUtil.isEmpty(errorLocationCodes), String.format(I18nUtil.getMessage("WMS_F9A6A522", LocaleContextHolder.getLocale()), errorLocationCodes, I18nUtil.getMessage("location_attr."+CargoLocationsStatus.LocationAttributes.STORAGE_GOODS.getCode(), LocaleContextHolder.getLocale())));
        }
        // 遍历库存集合进行移库
        wmsStockList.forEach(oldStock -> {
            // A throw here, inside the loop, rolls back rows already moved in earlier iterations.
            // No remote location or container update has been sent yet, because those calls only
            // come after the loop.
            if (Objects.equals(oldStock.getLocationId(), cargoLocations.getId())) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_45EE26E0", LocaleContextHolder.getLocale()));
            }
            // The quantity is read before the old row is zeroed further down, so the OUT_MOVE
            // history keeps the moved amount. For example, a row with 40 units is logged as 40,
            // 40, 0. A zero total is rejected so that no empty row gets copied.
            Long totalQty = oldStock.getTotalQty().longValue();
            if (Objects.equals(totalQty, 0L)) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_5EC7A522", LocaleContextHolder.getLocale()));
            }
            if (StrUtil.isNotBlank(oldStock.getLocationCode())) {
                oldLocationCodes.add(oldStock.getLocationCode());
            }
            // The stock is copied into a new row, not relocated in place. The id is cleared so the
            // save inserts a new row. The container number is cleared so the new row is tied to no
            // container.
            WmsStock newStock = BeanUtil.copyProperties(oldStock, WmsStock.class);
            newStock.setId(null);
            newStock.setLpnNo(null);
            newStock.setRegionId(cargoLocations.getRegionId());
            newStock.setLocationId(cargoLocations.getId());
            newStock.setLocationCode(cargoLocations.getCode());
            newStock.setWmsStockHistoryTypeDict(WmsStockHistoryTypeDict.IN_MOVE);
            newStock.setCreateTime(LocalDateTime.now());
            newStock.setUpdateTime(LocalDateTime.now());
            this.createWmsStock(newStock);

            // 后处理
            oldStock.setTotalQty(0L);
            oldStock.setOutLockQty(0L);
            oldStock.setFrozenQty(0L);
            oldStock.setStocktakeQty(0L);
            this.update(oldStock);
            this.wmsStockGhostManager.ghostification(Collections.singletonList(oldStock), I18nUtil.getMessage("WMS_26D13449", LocaleContextHolder.getLocale())+TimeUtil.getCurrentTime());
            this.addStockHistory(oldStock.getId(), oldStock, WmsStockHistoryTypeDict.OUT_MOVE, totalQty, totalQty, 0L, null, null);
        });

        // 回写货位状态
        if (CollUtil.isNotEmpty(oldLocationCodes)) {
            // This runs after the loop, so the zeroed old rows no longer count as stock at their
            // locations.
            List<String> freeLocationCodes = this.getFreeLocationCodes(oldLocationCodes);
            if (BeanUtils.isNotEmpty(freeLocationCodes)) {
                UpdateCargoLocationStatueOpenDto paramVo = new UpdateCargoLocationStatueOpenDto().setLocationCodes(freeLocationCodes).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE).setLoadStatus(CargoLocationsStatus.LoadStatus.FREE);
                stockFeignUtil.updateLocationState(paramVo);
            }
        }

        // 释放托盘状态
        List<String> containerCodes = wmsStockList.stream().map(WmsStock::getLpnNo).filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
        ContainersStatusOpenDto containersStatusVo = new ContainersStatusOpenDto().setLpnNos(containerCodes).setUpdateLocation(true).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE.getCode()).setLoadStatus(CargoLocationsStatus.LoadStatus.FREE.getCode());
        stockFeignUtil.updateContainerStatus(containersStatusVo);
        // 更新目标货位状态为占用
        UpdateCargoLocationStatueOpenDto paramVo = new UpdateCargoLocationStatueOpenDto().setLocationCodes(Lists.newArrayList(locationCode)).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE).setLoadStatus(CargoLocationsStatus.LoadStatus.USAGE);
        stockFeignUtil.updateLocationState(paramVo);
    }

    /**
     * Looks up which of the given location codes still hold stock with a positive total. removeAll
     * changes the caller's set, not a copy.
     */
    private List<String> getFreeLocationCodes(Set<String> oldLocationCodes) {
        List<String> freeLocationCodes = new ArrayList<>();
        if (BeanUtils.isNotEmpty(oldLocationCodes)) {
            List<WmsStock> list = this.list(new LambdaQueryWrapper<WmsStock>().in(WmsStock::getLocationCode, new ArrayList<>(oldLocationCodes)).gt(WmsStock::getTotalQty, 0));
            if (BeanUtils.isNotEmpty(list)) {
                Set<String> loadLocationCodes = list.stream().map(WmsStock::getLocationCode).collect(Collectors.toSet());
                // 找出差集,为空货位
                oldLocationCodes.removeAll(loadLocationCodes);
                freeLocationCodes = new ArrayList<>(oldLocationCodes);
            }
        }
        return freeLocationCodes;
    }

    @Override
    public List<WmsStock> queryCurrentProjectByLocation(String locationCode) {
        if(StringUtil.isEmpty(locationCode)){
            return new ArrayList<>();
        }
        // The input is split on commas with no trimming, so "A, B" searches for " B". A blank
        // project id turns off the project filter and searches every project.
        String[] locationCodes = locationCode.split(",");
        String currentProjectId = this.wmsContext.getCurrentProjectId(false);
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StrUtil.isNotBlank(currentProjectId), WmsAutoFillModel::getProjectId, currentProjectId);
        lambdaQueryWrapper.in(WmsStock::getLocationCode, Arrays.asList(locationCodes));
        lambdaQueryWrapper.gt(WmsStock::getTotalQty, 0);
        return this.list(lambdaQueryWrapper);
    }

    @Override
    public PageList<WmsStock> queryCurrentProjectByLocationPage(QueryFilter<WmsStock> queryFilter, String locationCode) {
        if(StringUtil.isEmpty(locationCode)){
            return new PageList<>();
        }
        // The input is split on commas with no trimming. The project filter is added only when a
        // project id is present.
        String[] locationCodes = locationCode.split(",");
        String currentProjectId = this.wmsContext.getCurrentProjectId(false);

        if(StringUtil.isNotEmpty(currentProjectId)){
            queryFilter.addFilter("projectId",currentProjectId, QueryOP.EQUAL,FieldRelation.AND,"projectId");
        }
        queryFilter.addFilter("locationCode", Arrays.asList(locationCodes), QueryOP.IN,FieldRelation.AND,"locationCode");
        queryFilter.addFilter("totalQty", 0, QueryOP.GREAT_EQUAL,FieldRelation.AND,"totalQty");

        PageList<WmsStock> query = query(queryFilter);
        return query;
    }

    @Override
    public CommonResult<StockByBarcodeStatVO> queryCurrentProjectByLocationStat(String locationCode) {
        StockByBarcodeStatVO stockByBarcodeStatVO = new StockByBarcodeStatVO();
        if(StringUtil.isEmpty(locationCode)){
            return CommonResult.success(stockByBarcodeStatVO);
        }
        String[] locationCodes = locationCode.split(",");

        List<Map<String, Object>> maps = this.baseMapper.queryCurrentProjectByLocationStat(Arrays.asList(locationCodes),
                this.wmsContext.getCurrentProjectId(false));

        // Only the first result row is mapped. An empty result returns a default stat object.
        if(BeanUtils.isNotEmpty(maps) && BeanUtils.isNotEmpty(maps.get(0))){
            stockByBarcodeStatVO = JsonUtil.toBean(JsonUtil.toJsonNode(maps.get(0)), StockByBarcodeStatVO.class);
        }
        return CommonResult.success(stockByBarcodeStatVO);
    }

    @Override
    public List<WmsStock> queryCurrentProjectByLpnNo(String containerCode) {
        if(StringUtil.isEmpty(containerCode)){
            return new ArrayList<>();
        }
        // The input is split on commas with no trimming. A blank project id searches every
        // project.
        String[] containerCodes = containerCode.split(",");
        String currentProjectId = this.wmsContext.getCurrentProjectId(false);
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StrUtil.isNotBlank(currentProjectId), WmsAutoFillModel::getProjectId, currentProjectId);
        lambdaQueryWrapper.in(WmsStock::getLpnNo, Arrays.asList(containerCodes));
        lambdaQueryWrapper.gt(WmsStock::getTotalQty, 0);
        return this.list(lambdaQueryWrapper);
    }

    @Override
    public List<WmsStock> queryCurrentProjectByBarcode(String barcode, String ownerCode,String boxNo) {
        // Either a barcode or a box number is required. With only a box number, the barcode list
        // passed to the mapper is null.
        Assert.isTrue(StringUtil.isNotEmpty(barcode) || StringUtil.isNotEmpty(boxNo),"请扫描条码或填写箱子号");
        List<BarcodeInfo> barcodeInfoList = null;
        if (StringUtil.isNotEmpty(barcode)){
            barcodeInfoList = barcodeParserService.parseList(barcode);
            if (CollUtil.isEmpty(barcodeInfoList)) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_862387C3", LocaleContextHolder.getLocale()));
            }
            // A non-blank owner code replaces the owner on every parsed barcode entry.
            if(StrUtil.isNotBlank(ownerCode)){
                barcodeInfoList.forEach(e -> e.setOwnerCode(ownerCode));
            }
        }
        return baseMapper.listByBarcodeInfos(barcodeInfoList,this.wmsContext.getCurrentProjectId(false),boxNo);
    }

    @Override
    public PageList<WmsStock> queryCurrentProjectByBarcodePage(QueryFilter<WmsStock> queryFilter,String barcode, String ownerCode){
        List<BarcodeInfo> barcodeInfoList = barcodeParserService.parseList(barcode);
        if (CollUtil.isEmpty(barcodeInfoList)) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_862387C3", LocaleContextHolder.getLocale()));
        }
        if(StrUtil.isNotBlank(ownerCode)){
            barcodeInfoList.forEach(e -> e.setOwnerCode(ownerCode));
        }
        IPage<WmsStock> result = baseMapper.listByBarcodeInfosPage(convert2IPage(queryFilter.getPageBean()),
                convert2Wrapper(queryFilter, WmsStock.class),barcodeInfoList, this.wmsContext.getCurrentProjectId(false));
        return new PageList<>(result);
    }

    @Override
    public CommonResult<StockByBarcodeStatVO> queryCurrentProjectByBarcodeStat(String barcode, String ownerCode) {
        List<BarcodeInfo> barcodeInfoList = barcodeParserService.parseList(barcode);
        if (CollUtil.isEmpty(barcodeInfoList)) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_862387C3", LocaleContextHolder.getLocale()));
        }
        if(StrUtil.isNotBlank(ownerCode)){
            barcodeInfoList.forEach(e -> e.setOwnerCode(ownerCode));
        }

        List<Map<String, Object>> maps = this.baseMapper.listByBarcodeInfosStat(barcodeInfoList, this.wmsContext.getCurrentProjectId(false));
        StockByBarcodeStatVO stockByBarcodeStatVO = new StockByBarcodeStatVO();
        // Only the first result row is mapped. An empty result returns a default stat object.
        if(CollUtil.isNotEmpty(maps) && BeanUtils.isNotEmpty(maps.get(0))) {
            stockByBarcodeStatVO = JsonUtil.toBean(JsonUtil.toJsonNode(maps.get(0)), StockByBarcodeStatVO.class);
        }
        return CommonResult.success(stockByBarcodeStatVO);
    }

}
