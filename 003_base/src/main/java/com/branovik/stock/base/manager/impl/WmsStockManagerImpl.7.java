package com.branovik.stock.base.manager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.context.WmsContext;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.GoodsTypeDict;
import com.branovik.base.exception.BaseException;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.LambdaQueryWrapperUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;
import com.branovik.stock.base.dto.WmsPartnerDto;
import com.branovik.stock.base.dto.WmsWhcenterDto;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.manager.WmsStockHistoryManager;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockHistory;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.WmsStockImportVO;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stock manager for imported stock rows. The empty-container import here checks each row against
 * partners, goods and locations, then merges it with matching stock rows before saving.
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
    WmsStockHistoryManager wmsStockHistoryManager;

    @Resource
    private StockFeignUtil stockFeignUtil;

    /**
     * 检测持久层是否存在相同采购单号
     */
    private Map<String, String> checkImportPoNoAndPlanNo(List<WmsStockImportVO> importDatas) {
        // Rejects any purchase order number (prop2) that is tied to more than one plan number
        // (prop1), first within the import and then against stored stock. A failed check throws
        // from Assert with the message given. Returns the purchase order to plan number map, with
        // a blank plan stored as "".
        Map<String, String> poNoToPlanNoMap = new HashMap<>();
        for (int i = 0; i < importDatas.size(); i++) {
            WmsStockImportVO importVo = importDatas.get(i);
            String poNo = importVo.getProp2();
            String planNo = importVo.getProp1();
            // List index 0 is reported as row 2 in messages.
            int rowIndex = i + 2;
            if (StrUtil.isBlank(poNo) && StrUtil.isBlank(planNo)) {
                continue;
            }
            if (StrUtil.isNotBlank(poNo)) {
                // A blank plan is stored as "" so that a missing plan and a blank plan count as
                // the same value, and equals never sees null.
                String planNoKey = StrUtil.isNotBlank(planNo) ? planNo : "";
                if (poNoToPlanNoMap.containsKey(poNo)) {
                    String existingPlanNo = poNoToPlanNoMap.get(poNo);
                    // The first plan seen for a purchase order wins. A later row with any other
                    // plan fails, including a blank plan against a non-blank one.
                    Assert.isTrue(existingPlanNo.equals(planNoKey),
                            String.format("第%d行%s", rowIndex, "采购单号[" + poNo + "]已被计划号[" + (StrUtil.isNotBlank(existingPlanNo) ? existingPlanNo : "空") + "]使用，不能被计划号[" + (StrUtil.isNotBlank(planNo) ? planNo : "空") + "]重复使用"));
                } else {
                    poNoToPlanNoMap.put(poNo, planNoKey);
                }
            }
        }
        if (!poNoToPlanNoMap.isEmpty()) {
            List<String> importPoNos = poNoToPlanNoMap.keySet().stream()
                    .filter(CharSequenceUtil::isNotBlank)
                    .collect(Collectors.toList());
            if (BeanUtils.isNotEmpty(importPoNos)) {
                LambdaQueryWrapper<WmsStock> queryWrapper = new LambdaQueryWrapper<>();
                queryWrapper.in(WmsStock::getProp2, importPoNos);
                queryWrapper.isNotNull(WmsStock::getProp2);
                List<WmsStock> dbStocks = list(queryWrapper);
                if (BeanUtils.isNotEmpty(dbStocks)) {
                    // If several stored rows share a purchase order, the first one read is kept,
                    // so only its plan number is compared.
                    Map<String, String> dbPoNoToPlanNoMap = dbStocks.stream()
                            .filter(stock -> StrUtil.isNotBlank(stock.getProp2()))
                            .collect(Collectors.toMap(
                                    WmsStock::getProp2,
                                    stock -> StrUtil.isNotBlank(stock.getProp1()) ? stock.getProp1() : "",
                                    (k1, k2) -> k1
                            ));
                    for (Map.Entry<String, String> entry : poNoToPlanNoMap.entrySet()) {
                        String poNo = entry.getKey();
                        String importPlanNo = entry.getValue();
                        if (dbPoNoToPlanNoMap.containsKey(poNo)) {
                            String dbPlanNo = dbPoNoToPlanNoMap.get(poNo);
                            Assert.isTrue(dbPlanNo.equals(importPlanNo),
                                    "采购单号[" + poNo + "]已被计划号[" + (StrUtil.isNotBlank(dbPlanNo) ? dbPlanNo : "空") + "]使用，不能被计划号["
                                            + (StrUtil.isNotBlank(importPlanNo) ? importPlanNo : "空") + "]重复使用");
                        }
                    }
                }
            }
        }
        return poNoToPlanNoMap;
    }

    /**
     * 增加导入历史记录
     */
    // 库存历史
    private void addImportStockHistory(List<WmsStock> saveOrUpdateList, Map<String, WmsStock> stringWmsStockMap, Map<String, String> projectStockGranularity) {
        // Writes one IMPORT history row per saved stock. A key found in stringWmsStockMap with a
        // non-empty stock records the move from that stock's quantity, for example 10 plus 5 gives
        // 15. Otherwise the history starts from 0.
        if (BeanUtils.isNotEmpty(saveOrUpdateList)) {
            List<WmsStockHistory> wmsStockHistories = new ArrayList<>();
            saveOrUpdateList.forEach(
                    item -> {
                        // The project's stock granularity decides which fields make up the unique
                        // key, so it must match how stringWmsStockMap was keyed.
                        String stockGranularity = projectStockGranularity.get(item.getProjectId());
                        String key = item.getUniqueKey(stockGranularity);
                        WmsStockHistory wmsStockHistory = null;
                        if (stringWmsStockMap.containsKey(key)) {
                            WmsStock existingStock = stringWmsStockMap.get(key);
                            if (BeanUtils.isNotEmpty(existingStock)) {
                                Long originQty = existingStock == null ? 0L : existingStock.getTotalQty();
                                Long qty = item.getTotalQty();
                                wmsStockHistory = getWmsStockHistory(existingStock.getId(), item, WmsStockHistoryTypeDict.IMPORT, originQty, qty, originQty + qty, "");

                                // A stock whose total reaches zero or below, for example 10 plus
                                // -10, is ghostified with a timestamped reason. Its history row is
                                // still saved.
                                if (existingStock != null && (originQty + qty) <= 0) {
                                    wmsStockGhostManager.ghostification(Collections.singletonList(existingStock), I18nUtil.getMessage("WMS_A63292F3", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());
                                }
                            } else {
                                wmsStockHistory = getWmsStockHistory(item.getId(), item, WmsStockHistoryTypeDict.IMPORT, 0L, item.getTotalQty(), item.getTotalQty(), "");
                            }
                        } else {
                            wmsStockHistory = getWmsStockHistory(item.getId(), item, WmsStockHistoryTypeDict.IMPORT, 0L, item.getTotalQty(), item.getTotalQty(), "");
                        }
                        wmsStockHistories.add(wmsStockHistory);

                    }

            );
            wmsStockHistoryManager.saveOrUpdateBatch(wmsStockHistories);
        }
    }

    /**
     * 空器具导入
     */
    @Override
    public String emptyContainerImport(List<WmsStockImportVO> data) {
        // Empty-container import. Every row must belong to the current centre's default partner
        // and name a CONTAINER goods type. Row errors are collected, and nothing is saved if any
        // row failed. Returns "" on success.
        String currentWhcenterId = wmsContext.getCurrentWhcenterId(false);
        //1。 数据校验
        //校验货主
        List<String> ownerCodeList = data.stream()
                .map(WmsStockImportVO::getOwnerCode)
                .distinct()
                .collect(Collectors.toList());

        List<WmsPartnerDto> wmsOwnerList = stockFeignUtil.queryPartnerListByCodes(ownerCodeList);
        WmsPartnerDto centerDefault = stockFeignUtil.getCurrentCenterDefault(currentWhcenterId);
        // The centre default partner is required because it becomes the owner of every imported
        // stock.
        Assert.isTrue(BeanUtils.isNotEmpty(centerDefault), I18nUtil.getMessage("WMS_927C6774", LocaleContextHolder.getLocale()));

        //伙伴类型是不是货主
        Set<String> errorPartnerCodes = wmsOwnerList
                .stream()
                .filter(item -> !centerDefault.getPartnerCode().equals(item.getPartnerCode()))
                .map(WmsPartnerDto::getPartnerCode)
                .collect(Collectors.toSet());

        // Any owner code that resolves to a partner other than the centre default aborts the whole
        // import. Codes that resolve to no partner are not caught by this check.
        Assert.isTrue(BeanUtils.isEmpty(errorPartnerCodes), I18nUtil.getMessage("WMS_DD3DDD33", LocaleContextHolder.getLocale())
                + String.join("，", errorPartnerCodes)
                + I18nUtil.getMessage("WMS_D181F126", LocaleContextHolder.getLocale()));

        //查询库位
        List<String> locationCodes = data.stream().map(WmsStockImportVO::getLocationCode).distinct().collect(Collectors.toList());


        List<WmsCargoLocationsOpenDto> wmsLocationList = stockFeignUtil.getCargoLocationsByCodes(locationCodes);


        Map<String, WmsCargoLocationsOpenDto> locationMap = wmsLocationList.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, Function.identity(), (oldValue, newValue) -> oldValue));
        StringBuilder errorMsg = new StringBuilder();

        WmsWhcenterDto wmsWhcenter = stockFeignUtil.getWhcenterById(currentWhcenterId);
        //检查商品是不是空器具
        Set<String> goodsCodeList = data.stream().map(WmsStockImportVO::getGoodsCode).collect(Collectors.toSet());
        // Goods are looked up under the default partner, which matches the ownerId_goodsCode key
        // used at the later lookup.
        List<WmsGoodsOpenDto> wmsGoodsList = stockFeignUtil.queryGoodsListByCodes(centerDefault.getId(), goodsCodeList);

        Set<String> errorGoodsCodes = wmsGoodsList.stream().filter(item -> !GoodsTypeDict.CONTAINER.getCode().equals(item.getGoodsTypeId()))
                .map(WmsGoodsOpenDto::getGoodsCode).collect(Collectors.toSet());
        Assert.isTrue(BeanUtils.isEmpty(errorGoodsCodes), I18nUtil.getMessage("WMS_D854AD37", LocaleContextHolder.getLocale()) + String.join("，", errorGoodsCodes) + I18nUtil.getMessage("WMS_18219BEE", LocaleContextHolder.getLocale()));


        Map<String, WmsGoodsOpenDto> goodsMap = wmsGoodsList.stream().collect(Collectors.toMap(item -> item.getOwnerId() + "_" + item.getGoodsCode(), Function.identity(), (oldValue, newValue) -> oldValue));


        //过滤出所有商品编码，库位编码，状态，货主都不能为空的
        List<WmsStockImportVO> stockImportVOList = data.stream().filter(item -> StringUtil.isNotEmpty(item.getGoodsCode()) && StringUtil.isNotEmpty(item.getOwnerCode()) && StringUtil.isNotEmpty(item.getGoodsState()) && StringUtil.isNotEmpty(item.getLocationCode())).collect(Collectors.toList());
        //将数据进行分组   将所有相同商品编码， 库位编码  ， 货主都相同的进行汇总
        Map<String, List<WmsStockImportVO>> calRepeatStockMap = stockImportVOList.stream().collect(Collectors.groupingBy(item -> item.getGoodsCode() + "_" + item.getLocationCode() + "_" + item.getGoodsState() + "_" + item.getOwnerCode()));
        // 准备处理后的数据
        List<WmsStockImportVO> prepareData = new ArrayList<>();
        // Alias so the list can be used inside the lambda below.
        List<WmsStockImportVO> finalPrepareData = prepareData;
        // 遍历分组后的数据,对相同的库存进行数量相加   将所有数量相加，存入一条数据中
        calRepeatStockMap.forEach((key, value) -> {
            if (value.size() == 1) {
                // 如果只有一条记录，无需处理，直接添加到准备好的数据中
                finalPrepareData.addAll(value);
            } else {
                // The first row of a group is changed in place to carry the group's sums. For
                // example, totals 5, 3 and 2 give a summary of 5 and a merged total of 10.
                WmsStockImportVO wmsStockImportVO = value.get(0);
                // The reduce seed is a new WmsStockImportVO, so this relies on its quantities
                // starting at zero.
                WmsStockImportVO summary = value.subList(1, value.size()).stream().reduce(new WmsStockImportVO(), (acc, item) -> {// 累加每个库存对象的各个数量
                    acc.setTotalQty(acc.getTotalQty() + item.getTotalQty());
                    acc.setOutLockQty(acc.getOutLockQty() + item.getOutLockQty());
                    acc.setFrozenQty(acc.getFrozenQty() + item.getFrozenQty());
                    acc.setStocktakeQty(acc.getStocktakeQty() + item.getStocktakeQty());
                    return acc;
                });
                wmsStockImportVO.setTotalQty(wmsStockImportVO.getTotalQty() + summary.getTotalQty());
                wmsStockImportVO.setOutLockQty(wmsStockImportVO.getOutLockQty() + summary.getOutLockQty());
                wmsStockImportVO.setFrozenQty(wmsStockImportVO.getFrozenQty() + summary.getFrozenQty());
                wmsStockImportVO.setStocktakeQty(wmsStockImportVO.getStocktakeQty() + summary.getStocktakeQty());
                finalPrepareData.add(wmsStockImportVO);
            }
        });

        List<WmsStock> list = new ArrayList<>();
        for (WmsStockImportVO vo : finalPrepareData) {
            //商品编码或货主编码为空的直接跳过
            if (StringUtil.isEmpty(vo.getGoodsCode()) || StringUtil.isEmpty(vo.getOwnerCode())) {
                continue;
            }
            //库存状态为空
            if (StringUtil.isEmpty(vo.getGoodsState())) {
                errorMsg.append(I18nUtil.getMessage("WMS_77C3EE0E", LocaleContextHolder.getLocale())).append(vo.getGoodsState()).append(I18nUtil.getMessage("WMS_281BADA7", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            // Owner name and id are then overwritten with the centre default, whatever owner code
            // the row gave.
            WmsStock wmsStock = new WmsStock();
            //将对应的字段进行拷贝
            BeanUtil.copyProperties(vo, wmsStock);

            //查询货主，补充货主名称，id
            wmsStock.setOwnerId(centerDefault.getId());
            wmsStock.setOwnerName(centerDefault.getPartnerName());
            // 中心
            wmsStock.setWhcenterId(wmsWhcenter.getId());
            wmsStock.setWhcenterName(wmsWhcenter.getWhName());
            WmsCargoLocationsOpenDto wmsCargoLocations = locationMap.get(vo.getLocationCode());
            // A missing location is recorded and the row skipped, so every bad row is reported in
            // one message.
            if (wmsCargoLocations == null) {
                errorMsg.append(I18nUtil.getMessage("WMS_C60C66C9", LocaleContextHolder.getLocale())).append(vo.getLocationCode()).append(I18nUtil.getMessage("WMS_64992CD1", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            wmsStock.setLocationId(wmsCargoLocations.getId());
            wmsStock.setLocationCode(wmsCargoLocations.getCode());
            WmsGoodsOpenDto wmsGoods = goodsMap.get(wmsStock.getOwnerId() + "_" + wmsStock.getGoodsCode());
            if (wmsGoods == null) {
                errorMsg.append(I18nUtil.getMessage("WMS_F23EC17F", LocaleContextHolder.getLocale())).append(wmsStock.getOwnerName()).append("_").append(I18nUtil.getMessage("WMS_7A0AE730", LocaleContextHolder.getLocale())).append(vo.getGoodsName()).append("_").append(I18nUtil.getMessage("WMS_D854AD37", LocaleContextHolder.getLocale())).append(vo.getGoodsCode()).append(I18nUtil.getMessage("WMS_D7D11654", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            wmsStock.setGoodsId(wmsGoods.getId());
            wmsStock.setGoodsName(wmsGoods.getGoodsName());
            wmsStock.setMeasure(wmsGoods.getMeasure());
            // 根据库位设置区域
            String regionId = locationMap.get(vo.getLocationCode()).getRegionId();
            wmsStock.setRegionId(regionId);
            // In-time applies only to new stock. Existing stock matched below keeps its own
            // in-time.
            wmsStock.setInTime(LocalDateTime.now());
            list.add(wmsStock);
        }
        // 2.数据存储
        //查询数据库是否有进行过汇总统计的数据
        Set<String> goodsCode = list.stream().map(WmsStock::getGoodsCode).collect(Collectors.toSet());
        // Candidates are fetched by goods code only. The finer match happens on the composite key
        // below.
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = LambdaQueryWrapperUtil.handleInWrapper(Wrappers.lambdaQuery(WmsStock.class), WmsStock::getGoodsCode, goodsCode);
        List<WmsStock> wmsStocks = list(lambdaQueryWrapper);

        //遍历将查询出来的数据key  项目id+库位id+商品id+货主批次+得到商品状态
        Map<String, WmsStock> stockByKey = new HashMap<>();
        for (WmsStock item : wmsStocks) {
            // The key joins project, location, goods, owner batch and state with no separator, and
            // a null part becomes the text "null". If two stored rows share a key, the later one
            // wins.
            stockByKey.put(item.getProjectId() + item.getLocationId() + item.getGoodsId() + item.getOwnerBatchNo() + item.getGoodsState(), item);
        }
        List<WmsStock> saveOrUpdateList = new ArrayList<>();//需要进行数据库保存更新的对象
        list.forEach(item -> {
            String projectId = item.getProjectId();
            String locationId = item.getLocationId();
            String goodsId = item.getGoodsId();
            String ownerBatchNo = item.getOwnerBatchNo();
            String goodsState = item.getGoodsState();
            String key = projectId + locationId + goodsId + ownerBatchNo + goodsState;
            if (stockByKey.containsKey(key)) {
                WmsStock existingStock = stockByKey.get(key);
                // Imported quantities are added to the stored row rather than replacing it.
                existingStock.setTotalQty(existingStock.getTotalQty() + item.getTotalQty());
                existingStock.setOutLockQty(existingStock.getOutLockQty() + item.getOutLockQty());
                existingStock.setFrozenQty(existingStock.getFrozenQty() + item.getFrozenQty());
                existingStock.setStocktakeQty(existingStock.getStocktakeQty() + item.getStocktakeQty());
                saveOrUpdateList.add(existingStock);
            } else {
                saveOrUpdateList.add(item);
            }
        });
        // Errors are thrown before any save, so one bad row stops the whole batch.
        if (errorMsg.length() > 0) {
            throw new BaseException(errorMsg.toString());
        }
        saveOrUpdateBatch(saveOrUpdateList);
        return "";
    }


    /**
     * 释放在库商品 释放出库锁定数量
     *
     * @param stockId    在库商品id
     * @param outLockQty 出库锁定
     */
    @Transactional
    @Override
    public void releaseOutLock(String stockId, long outLockQty) {
        // Lowers the out-lock quantity of one stock by the released amount, never below 0.
        WmsStock wmsStock = get(stockId);
        // Locks on the stock's key so concurrent changes to the same stock are serialised.
        redisLock.tryLockAndAutoUnLock(getLockKey(wmsStock), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100L);
        Long oldOutLockQty = wmsStock.getOutLockQty();
        //扣减出库锁定数量，最小为0
        LambdaUpdateWrapper<WmsStock> wmsStockLambdaUpdateWrapper = Wrappers.lambdaUpdate(WmsStock.class);
        // The result is clamped at zero. For example, old 3 released by 5 is stored as 0. Only
        // this column is updated, by id.
        wmsStockLambdaUpdateWrapper.set(WmsStock::getOutLockQty, Math.max((oldOutLockQty - outLockQty), 0));
        wmsStockLambdaUpdateWrapper.eq(WmsStock::getId, stockId);
        update(wmsStockLambdaUpdateWrapper);
    }

}
