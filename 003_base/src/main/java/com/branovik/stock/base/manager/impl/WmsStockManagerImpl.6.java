package com.branovik.stock.base.manager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.exception.BaseException;
import com.branovik.base.generator.BatchNoGenerator;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.LambdaQueryWrapperUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;
import com.branovik.stock.base.dto.WmsPartnerDto;
import com.branovik.stock.base.dto.WmsProjectDto;
import com.branovik.stock.base.dto.WmsProjectOwnerOpenDto;
import com.branovik.stock.base.dto.WmsPurchaseOrderDetailDto;
import com.branovik.stock.base.feignclient.InPurchaseOrderFeignClient;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.WmsStockImportVO;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Imports stock rows from a file in one transaction; any failure after validation starts rolls
 * back the whole import.
 */
@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {
    @Resource
    BatchNoGenerator batchNoGenerator;
    @Resource
    private StockFeignUtil stockFeignUtil;
    @Resource
    InPurchaseOrderFeignClient inPurchaseOrderFeignClient;

    /**
     * Returns an empty string on success. Any validation problem throws instead, so no rows are
     * saved. Rows in the file are merged by unique key first, then merged into existing stock rows
     * with the same key.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public String importData(List<WmsStockImportVO> data) {
        this.checkImportPoNoAndPlanNo(data);
        StringBuilder errorMsg = new StringBuilder();
        List<String> boxNoList = data.stream().filter(item -> StringUtil.isNotEmpty(item.getBoxNo())).map(WmsStockImportVO::getBoxNo).collect(Collectors.toList());
        if (BeanUtils.isNotEmpty(boxNoList)) {
            // Non-empty box numbers must be unique within the import. Rows without a box number
            // are not checked.
            Assert.isTrue(boxNoList.size() == boxNoList.stream().distinct().count(), I18nUtil.getMessage("WMS_8709EF81", LocaleContextHolder.getLocale()));
            //已入库检测
            List<WmsStock> list = this.list(new LambdaQueryWrapper<WmsStock>().gt(WmsStock::getTotalQty, 0).and(w -> {
                // Box numbers are queried in chunks of 1000, each chunk joined with OR, to keep
                // every IN list bounded. For example, 2500 boxes give three IN clauses of 1000,
                // 1000 and 500.
                CollUtil.split(boxNoList, 1000).forEach(boxNoListPart -> {
                    w.or().in(WmsStock::getBoxNo, boxNoListPart);
                });
            }));
            // A box that already holds stock with a total above zero blocks the whole import.
            Assert.isTrue(BeanUtils.isEmpty(list), I18nUtil.getMessage("WMS_636F18C1", LocaleContextHolder.getLocale()) + list.stream().map(WmsStock::getBoxNo).collect(Collectors.joining(",")));
            // 上架检测
            List<WmsPurchaseOrderDetailDto> putawayDetails = inPurchaseOrderFeignClient.getByBoxNo(String.join(",", boxNoList)).getValue();
            // A box that already appears in purchase order details blocks the import as well.
            org.springframework.util.Assert.isTrue(BeanUtils.isEmpty(putawayDetails), I18nUtil.getMessage("WMS_2549C720", LocaleContextHolder.getLocale()) + putawayDetails.stream().map(WmsPurchaseOrderDetailDto::getBoxNo).collect(Collectors.joining(",")));
        }
        //遍历出筛选出的项目编码
        List<String> projectCodeList = data.stream().map(WmsStockImportVO::getProjectCode).distinct().collect(Collectors.toList());
        List<WmsProjectDto> wmsProjectList = stockFeignUtil.queryProjectListByCodes(projectCodeList);
        Set<String> projectIdList = wmsProjectList.stream().map(WmsProjectDto::getId).collect(Collectors.toSet());
        // If a project code appears twice in the master data, the first entry is kept.
        Map<String, WmsProjectDto> projectMap = wmsProjectList.stream().collect(Collectors.toMap(WmsProjectDto::getProjectCode, Function.identity(), (oldValue, newValue) -> oldValue));
        Map<String, String> projectStockGranularity = stockFeignUtil.getProjectStockGranularity(new ArrayList<>(projectIdList));

        List<String> ownerCodeList = data.stream().map(WmsStockImportVO::getOwnerCode).distinct().collect(Collectors.toList());
        List<WmsPartnerDto> wmsOwnerList = stockFeignUtil.queryPartnerListByCodes(ownerCodeList);
        Map<String, WmsPartnerDto> ownerMap = wmsOwnerList.stream().collect(Collectors.toMap(WmsPartnerDto::getPartnerCode, Function.identity(), (oldValue, newValue) -> oldValue));

        List<String> locationCodes = data.stream().map(WmsStockImportVO::getLocationCode).distinct().collect(Collectors.toList());
        List<WmsCargoLocationsOpenDto> wmsLocationList = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
        Map<String, WmsCargoLocationsOpenDto> locationMap = wmsLocationList.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, Function.identity(), (oldValue, newValue) -> oldValue));

        // One batch number is generated per import and shared by every row that has no owner batch
        // number.
        String batchNo = batchNoGenerator.generate();
        List<WmsProjectOwnerOpenDto> wmsProjectOwners = stockFeignUtil.queryProjectOwnerListByProjectIds(projectIdList);

        Set<String> goodsCodeList = data.stream().map(WmsStockImportVO::getGoodsCode).collect(Collectors.toSet());
        List<WmsGoodsOpenDto> wmsGoodsList = stockFeignUtil.queryGoodsListByCodes(null, goodsCodeList);
        // Goods are keyed as ownerId_goodsCode. The lookup below builds the same key from the
        // resolved owner id.
        Map<String, WmsGoodsOpenDto> goodsMap = wmsGoodsList.stream().collect(Collectors.toMap(item -> item.getOwnerId() + "_" + item.getGoodsCode(), Function.identity(), (oldValue, newValue) -> oldValue));

        // Rows missing any of these five fields are dropped without a per-row message. Only the
        // case where every row is dropped is reported.
        List<WmsStockImportVO> stockImportVOList = data.stream().filter(item -> StringUtil.isNotEmpty(item.getGoodsCode()) && StringUtil.isNotEmpty(item.getOwnerCode()) && StringUtil.isNotEmpty(item.getGoodsState()) && StringUtil.isNotEmpty(item.getProjectCode()) && StringUtil.isNotEmpty(item.getLocationCode())).collect(Collectors.toList());
        if (stockImportVOList.isEmpty()) {
            errorMsg.append(I18nUtil.getMessage("WMS_332994D2", LocaleContextHolder.getLocale()));
        }

        Map<String, List<WmsStockImportVO>> calRepeatStockMap = stockImportVOList.stream()
                .collect(Collectors.groupingBy(item -> {
                    WmsProjectDto wmsProject1 = projectMap.get(item.getProjectCode());
                    // An unknown project code aborts the whole import here, before the per-row
                    // checks below run.
                    Assert.isTrue(BeanUtils.isNotEmpty(wmsProject1), String.format(I18nUtil.getMessage("WMS_EAC52F66", LocaleContextHolder.getLocale()), item.getProjectCode()));
                    String stockGranularity = projectStockGranularity.get(wmsProject1.getId());
                    return item.getUniqueKey(stockGranularity);
                }));
        List<WmsStockImportVO> prepareData = new ArrayList<>();
        // An effectively final alias is needed so the lambda below can add to the list.
        List<WmsStockImportVO> finalPrepareData = prepareData;
        calRepeatStockMap.forEach((key, value) -> {
            // Rows sharing a key collapse into the first row. Only the four quantities are summed,
            // and other fields of later rows are dropped. For example, totals of 5, 3 and 2 become
            // one row with 10.
            if (value.size() == 1) {
                finalPrepareData.addAll(value);
            } else {
                WmsStockImportVO wmsStockImportVO = value.get(0);
                // The reduction starts from a fresh VO, so its quantities must start at zero for
                // the sums to be right.
                WmsStockImportVO summary = value.subList(1, value.size()).stream().reduce(new WmsStockImportVO(), (acc, item) -> {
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
            if (StringUtil.isEmpty(vo.getGoodsCode()) || StringUtil.isEmpty(vo.getOwnerCode())) continue;
            if (StringUtil.isEmpty(vo.getGoodsState())) {
                errorMsg.append(I18nUtil.getMessage("WMS_77C3EE0E", LocaleContextHolder.getLocale())).append(vo.getGoodsState()).append(I18nUtil.getMessage("WMS_281BADA7", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            // Only a null owner batch number is replaced. An empty one is kept as given.
            if (vo.getOwnerBatchNo() == null) {
                vo.setOwnerBatchNo(batchNo);
            }
            WmsStock wmsStock = new WmsStock();
            // Properties are copied first, then ids and names are overwritten from master data.
            BeanUtil.copyProperties(vo, wmsStock);
            WmsPartnerDto wmsPartner = ownerMap.get(vo.getOwnerCode());
            if (wmsPartner == null) {
                errorMsg.append(I18nUtil.getMessage("WMS_DD3DDD33", LocaleContextHolder.getLocale())).append(vo.getOwnerCode()).append(I18nUtil.getMessage("WMS_D7D11654", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            if (!projectMap.containsKey(vo.getProjectCode())) {
                errorMsg.append(I18nUtil.getMessage("WMS_DD837E5E", LocaleContextHolder.getLocale())).append(vo.getProjectCode()).append(I18nUtil.getMessage("WMS_D7D11654", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            wmsStock.setOwnerId(wmsPartner.getId());
            wmsStock.setOwnerName(wmsPartner.getPartnerName());

            // The owner must be linked to at least one of the imported projects.
            List<WmsProjectOwnerOpenDto> wmsProjectOwners1 = wmsProjectOwners.stream().filter(item -> item.getOwnerId().equals(wmsPartner.getId())).collect(Collectors.toList());
            if (wmsProjectOwners1.isEmpty()) {
                errorMsg.append(I18nUtil.getMessage("WMS_DD3DDD33", LocaleContextHolder.getLocale())).append(vo.getOwnerCode()).append(I18nUtil.getMessage("WMS_D7D11654", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            Set<String> projectIdSet = wmsProjectOwners1.stream().map(WmsProjectOwnerOpenDto::getProjectId).collect(Collectors.toSet());
            List<WmsProjectDto> collect = wmsProjectList.stream().filter(item -> projectIdSet.contains(item.getId()) && item.getProjectCode().equals(vo.getProjectCode())).collect(Collectors.toList());
            // This error does not skip the row, but the final error check still blocks the save.
            if (collect.isEmpty()) {
                errorMsg.append(I18nUtil.getMessage("WMS_7285F79E", LocaleContextHolder.getLocale())).append(vo.getProjectCode()).append(I18nUtil.getMessage("WMS_136BCDFC", LocaleContextHolder.getLocale())).append(vo.getOwnerCode()).append("<br/>");
            } else {
                WmsProjectDto wmsProject = collect.get(0);
                wmsStock.setProjectId(wmsProject.getId());
                wmsStock.setProjectName(wmsProject.getProjectName());
                wmsStock.setWhcenterId(wmsProject.getWhcenterId());
                wmsStock.setWhcenterName(wmsProject.getWhcenterName());
            }
            WmsCargoLocationsOpenDto wmsCargoLocations = locationMap.get(vo.getLocationCode());
            if (wmsCargoLocations == null) {
                errorMsg.append(I18nUtil.getMessage("WMS_C60C66C9", LocaleContextHolder.getLocale())).append(vo.getLocationCode()).append(I18nUtil.getMessage("WMS_64992CD1", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            wmsStock.setLocationId(wmsCargoLocations.getId());
            wmsStock.setLocationCode(wmsCargoLocations.getCode());
            WmsGoodsOpenDto wmsGoods = goodsMap.get(wmsStock.getOwnerId() + "_" + wmsStock.getGoodsCode());
            if (wmsGoods == null) {
                errorMsg.append(I18nUtil.getMessage("WMS_F23EC17F", LocaleContextHolder.getLocale())).append(wmsStock.getOwnerName()).append("_").append(I18nUtil.getMessage("WMS_43C77947", LocaleContextHolder.getLocale())).append(wmsStock.getProjectName()).append("_").append(I18nUtil.getMessage("WMS_7A0AE730", LocaleContextHolder.getLocale())).append(vo.getGoodsName()).append("_").append(I18nUtil.getMessage("WMS_D854AD37", LocaleContextHolder.getLocale())).append(vo.getGoodsCode()).append(I18nUtil.getMessage("WMS_D7D11654", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            wmsStock.setGoodsId(wmsGoods.getId());
            wmsStock.setGoodsName(wmsGoods.getGoodsName());
            wmsStock.setMeasure(wmsGoods.getMeasure());
            String regionId = locationMap.get(vo.getLocationCode()).getRegionId();
            wmsStock.setRegionId(regionId);
            // 设置入库时间
            wmsStock.setInTime(LocalDateTime.now());
            list.add(wmsStock);
        }

        // If no row is valid, fail now. Otherwise keep going so LPN conflicts are reported
        // together with the row errors.
        if (list.isEmpty() && errorMsg.length() > 0) {
            throw new BaseException(errorMsg.toString());
        }
        Set<String> goodsCode = list.stream().map(WmsStock::getGoodsCode).collect(Collectors.toSet());
        // Candidate existing rows share a goods code, and are further restricted by LPN number
        // when any imported row has one.
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = LambdaQueryWrapperUtil.handleInWrapper(Wrappers.lambdaQuery(WmsStock.class), WmsStock::getGoodsCode, goodsCode);
        Set<String> lpnNos = list.stream().map(WmsStock::getLpnNo).filter(StringUtil::isNotEmpty).collect(Collectors.toSet());
        if (!lpnNos.isEmpty()) {
            LambdaQueryWrapperUtil.handleInWrapper(lambdaQueryWrapper, WmsStock::getLpnNo, lpnNos);
        }
        List<WmsStock> wmsStocks = this.list(lambdaQueryWrapper);
        // No merge function is given, so two existing rows with the same unique key make this
        // throw.
        Map<String, WmsStock> stringWmsStockMap = wmsStocks.stream().collect(Collectors.toMap(item -> {
            String stockGranularity = projectStockGranularity.get(item.getProjectId());
            return item.getUniqueKey(stockGranularity);
        }, item -> item));
        List<WmsStock> saveOrUpdateList = new ArrayList<>();
        // Holds existing rows plus new rows, so the LPN check sees the stock as it would look
        // after saving.
        List<WmsStock> checkStockList = new ArrayList<>(wmsStocks);
        list.forEach(item -> {
            String stockGranularity = projectStockGranularity.get(item.getProjectId());
            String key = item.getUniqueKey(stockGranularity);
            // The import is added onto the existing row. Its LPN number is replaced, even with an
            // empty one. Its box number is replaced only by a non-empty value.
            if (stringWmsStockMap.containsKey(key)) {
                WmsStock wmsStock = stringWmsStockMap.get(key);
                wmsStock.setTotalQty(wmsStock.getTotalQty() + item.getTotalQty());
                wmsStock.setOutLockQty(wmsStock.getOutLockQty() + item.getOutLockQty());
                wmsStock.setFrozenQty(wmsStock.getFrozenQty() + item.getFrozenQty());
                wmsStock.setStocktakeQty(wmsStock.getStocktakeQty() + item.getStocktakeQty());
                wmsStock.setLpnNo(item.getLpnNo());
                if (StringUtil.isNotEmpty(item.getBoxNo())) wmsStock.setBoxNo(item.getBoxNo());
                saveOrUpdateList.add(wmsStock);
            } else {
                saveOrUpdateList.add(item);
                checkStockList.add(item);
            }
        });
        // Each LPN number with usable quantity must sit in one location. For example, an LPN found
        // in two locations is reported with both codes.
        Map<String, List<WmsStock>> lpnNoStock = checkStockList.stream()
                .filter(item -> item.getUsageQty() > 0 && StringUtil.isNotEmpty(item.getLpnNo()))
                .collect(Collectors.groupingBy(WmsStock::getLpnNo));
        lpnNoStock.forEach((lpnNo, wmsStockList) -> {
            Set<String> locationCodeSet = wmsStockList.stream().map(WmsStock::getLocationCode).collect(Collectors.toSet());
            if (locationCodeSet.size() > 1) {
                errorMsg.append(I18nUtil.getMessage("WMS_90262FD8", LocaleContextHolder.getLocale())).append(lpnNo).append(I18nUtil.getMessage("WMS_726A042A", LocaleContextHolder.getLocale())).append(locationCodeSet.toString());
            }
        });
        // Any error collected so far aborts the import before anything is written.
        if (errorMsg.length() > 0) {
            throw new BaseException(errorMsg.toString());
        }
        this.saveOrUpdateBatch(saveOrUpdateList);
        // Entries in the map were updated in place by the merge above, so they already hold the
        // new quantities.
        this.addImportStockHistory(saveOrUpdateList, stringWmsStockMap, projectStockGranularity);
        return "";
    }
}
