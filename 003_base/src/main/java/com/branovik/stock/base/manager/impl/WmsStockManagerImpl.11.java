package com.branovik.stock.base.manager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.branovik.base.context.WmsContext;
import com.branovik.base.entity.WmsAutoFillModel;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.UpdateStockIdOpenDto;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsOutPickTaskOpenDto;
import com.branovik.stock.base.feignclient.OutFeignClient;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.QueryStocksVO;
import com.branovik.stock.base.vo.StockCacheVO;
import com.branovik.stock.base.vo.StockOutVO;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 基础管理 - 库存 接口实现
 *
 */
@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {

    @Resource
    RedisLock redisLock;
    @Autowired
    private WmsContext wmsContext;

    @Resource
    private StockFeignUtil stockFeignUtil;

    @Resource
    OutFeignClient outFeignClient;

	@Override
	@Transactional
    public void moveStock2Cache(StockCacheVO stockCacheVO) {
        List<WmsStock> wmsStockList = queryUseStockByLpnNo(stockCacheVO.getLpnNo());
        //获取缓存库位
        WmsCargoLocationsOpenDto cacheCargoLocation = stockFeignUtil.getCacheCargoLocationByAttributes(stockCacheVO.getLocationAttributes());
        for (WmsStock wmsStock : wmsStockList) {
            wmsStock.setWmsTaskCode(stockCacheVO.getWmsTaskCode());
            // Each stock row is locked by its lock key before it is changed.
            redisLock.tryLockAndAutoUnLock(this.getLockKey(wmsStock), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100L);
            // 操作日志信息
            String msg = I18nUtil.getMessage("WMS_D69A846D", LocaleContextHolder.getLocale()) + wmsStock.getLocationCode() + I18nUtil.getMessage("WMS_0C996211", LocaleContextHolder.getLocale()) + cacheCargoLocation.getCode();
            // The log message above is built before these setters run, so it still names the old
            // location code.
            wmsStock.setLocationId(cacheCargoLocation.getId());
            wmsStock.setRegionId(cacheCargoLocation.getRegionId());
            wmsStock.setLocationCode(cacheCargoLocation.getCode());
            wmsStock.setLocationName(cacheCargoLocation.getName());
            // With no history type given, this is recorded as OUT_STOCK, with change 0 and an
            // unchanged total.
            addStockHistory(wmsStock.getId(), wmsStock,
                    stockCacheVO.getWmsStockHistoryTypeDict() != null ? stockCacheVO.getWmsStockHistoryTypeDict() : WmsStockHistoryTypeDict.OUT_STOCK,
                    wmsStock.getTotalQty(), 0L, wmsStock.getTotalQty(), msg, stockCacheVO.getBizNo());
        }
        this.updateBatchById(wmsStockList);
        //更新容器位置
        ContainersStatusOpenDto containersStatusVo = new ContainersStatusOpenDto();
        // The container's own location is updated only after all of its stock rows point at the
        // cache location.
        containersStatusVo.setLpnNos(Collections.singletonList(stockCacheVO.getLpnNo()))
                .setUpdateLocation(true).setLocationId(cacheCargoLocation.getId())
                .setWmsTaskCode(stockCacheVO.getWmsTaskCode());
        stockFeignUtil.updateContainerStatus(containersStatusVo);
    }

    @Override
    public String queryContainerLockStatus(String containerCode) {
        // An empty string means the container has no lock reason. This includes a container with
        // no stock.
        List<WmsStock> wmsStocks = queryUseStockByLpnNo(containerCode);
        if (CollectionUtil.isEmpty(wmsStocks)) {
            return "";
        }
        // The checks run in a fixed order: pick tasks first, then out-lock, then stocktake. Only
        // the first reason found is returned.
        List<WmsOutPickTaskOpenDto> wmsOutPickTasks = outFeignClient.queryByLpnNo(containerCode).getValue();
        if (CollectionUtil.isNotEmpty(wmsOutPickTasks)) {
            return I18nUtil.getMessage("WMS_3DA5E90A", LocaleContextHolder.getLocale());
        }
        // A null quantity counts as non-zero here, because Objects.equals(null, 0L) is false.
        long count = wmsStocks.stream().filter(f -> !Objects.equals(f.getOutLockQty(), 0L)).count();
        if (count > 0) {
            return I18nUtil.getMessage("WMS_68AA227A", LocaleContextHolder.getLocale());
        }
        count = wmsStocks.stream().filter(f -> !Objects.equals(f.getStocktakeQty(), 0L)).count();
        if (count > 0) {
            return I18nUtil.getMessage("WMS_3750B70F", LocaleContextHolder.getLocale());
        }
        return "";
    }

    @Override
    public List<Map<String, Object>> queryStockQtyAndWeightStat(String whCenterId) {
        return this.baseMapper.queryStockQtyAndWeightStat(whCenterId);
    }

	@Override
	public PageList<WmsStock> partnerQuery(QueryFilter<WmsStock> queryFilter) {
		return super.query(queryFilter);
	}

	@Override
    @Transactional(rollbackFor = Exception.class)
    public void merge(String sourceContainerCode, String targetContainerCode, String bizNo) {
        //合起始容器库存
        List<WmsStock> sourceStocks = queryCurrentProjectByLpnNo(sourceContainerCode);
        //合并目标容器库存
        List<WmsStock> targetStocks = queryCurrentProjectByLpnNo(targetContainerCode);
        List<WmsStock> updateList = new ArrayList<>();
        List<String> deleteList = new ArrayList<>();
        List<UpdateStockIdOpenDto> updateStockIdVOS = new ArrayList<>();
        //项目id
        Set<String> projectIds = sourceStocks.stream().map(WmsAutoFillModel::getProjectId).collect(Collectors.toSet());
        Set<String> targetProjectIds = targetStocks.stream().map(WmsAutoFillModel::getProjectId).collect(Collectors.toSet());
        projectIds.addAll(targetProjectIds);
        //查询项目库存粒度策略
        Map<String, String> stockGrainStrategyMap = stockFeignUtil.getProjectStockGranularity(projectIds);
        // A copy is taken before lpnNo and location are overwritten, so the source history below
        // still records the original container and quantity.
        for (WmsStock sourceStock : sourceStocks) {
            //复制字段信息
            WmsStock sourceStock_back = BeanUtil.copyProperties(sourceStock, WmsStock.class);
            //设置容器编号
            sourceStock.setLpnNo(targetContainerCode);
            // Every moved row takes the region and location of the first target row. The target
            // container must hold at least one stock row, or get(0) throws.
            sourceStock.setRegionId(targetStocks.get(0).getRegionId());
            sourceStock.setLocationId(targetStocks.get(0).getLocationId());
            sourceStock.setLocationCode(targetStocks.get(0).getLocationCode());
            String stockGrainStrategy = stockGrainStrategyMap.get(sourceStock.getProjectId());
            String uniqueKey = sourceStock.getUniqueKey(stockGrainStrategy);
            // Rows match only when their unique keys are equal. Each row builds its key with its
            // own project's granularity strategy, so rows of different projects can be compared.
            Optional<WmsStock> first = targetStocks.stream().filter(f -> {
                String fStockGrainStrategy = stockGrainStrategyMap.get(f.getProjectId());
                return f.getUniqueKey(fStockGrainStrategy).equals(uniqueKey);
            }).findFirst();
            if (first.isPresent()) {
                // 相同批次
                WmsStock target = first.get();
                // 更新目标单据总数量
                Long originalQty = target.getTotalQty();
                // All four quantities are summed into the target row. For example, a target total
                // of 10 plus a source total of 4 gives 14, and the history records 10, change 4,
                // result 14.
                target.setTotalQty(target.getTotalQty() + sourceStock.getTotalQty());
                target.setOutLockQty(target.getOutLockQty() + sourceStock.getOutLockQty());
                target.setFrozenQty(target.getFrozenQty() + sourceStock.getFrozenQty());
                target.setStocktakeQty(target.getStocktakeQty() + sourceStock.getStocktakeQty());
                //更新拣货任务等信息
                UpdateStockIdOpenDto updateStockIdVO = new UpdateStockIdOpenDto();
                updateStockIdVO.setSourceStockId(sourceStock.getId());
                updateStockIdVO.setTargetStockId(target.getId());
                updateStockIdVOS.add(updateStockIdVO);
                updateList.add(target);
                // The merged source row is physically deleted. Its id is sent below so pick tasks
                // that point at it are moved to the target row.
                deleteList.add(sourceStock.getId());
                // 记录历史（目的容器）
                String remark = String.format(I18nUtil.getMessage("WMS_5AF8D45B",LocaleContextHolder.getLocale()), sourceContainerCode, sourceStock_back.getTotalQty());
                addStockHistory(target.getId(), target, WmsStockHistoryTypeDict.CONTAINER_MERGE, originalQty, sourceStock_back.getTotalQty(), target.getTotalQty(), remark, bizNo);
                // 记录历史（源容器）
                String remark2 = String.format(I18nUtil.getMessage("WMS_96191163",LocaleContextHolder.getLocale()), targetContainerCode);
                // The source side is recorded as fully emptied. For a total of 4 this is 4, change
                // 4, result 0.
                addStockHistory(sourceStock_back.getId(), sourceStock_back, WmsStockHistoryTypeDict.CONTAINER_MERGE, sourceStock_back.getTotalQty(), sourceStock_back.getTotalQty(), 0L, remark2, bizNo);
            } else {
                //不同批次
                updateList.add(sourceStock);
                String remark = String.format(I18nUtil.getMessage("WMS_2D3C6838",LocaleContextHolder.getLocale()), sourceContainerCode, targetContainerCode);
                addStockHistory(sourceStock.getId(), sourceStock, WmsStockHistoryTypeDict.CONTAINER_MERGE, sourceStock.getTotalQty(), sourceStock.getTotalQty(), sourceStock.getTotalQty(), remark, bizNo);
            }
        }
        this.updateBatchById(updateList);
        removePhysical(deleteList);
        // The remote stock id update runs only when at least one row was merged into an existing
        // target row.
        if (!updateStockIdVOS.isEmpty()) {
            outFeignClient.updateStockId(updateStockIdVOS);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void stockOut(List<StockOutVO> stockOutVOList) {
        stockOutVOList.forEach(stockOutVO -> {
            //根据id查询库存
            WmsStock wmsStock = get(stockOutVO.getId());
            Assert.notNull(wmsStock);
            redisLock.tryLock(this.getLockKey(wmsStock), 100L);
            //校验本次出库数量是否大于可用数量
            if (NumberUtil.compare(stockOutVO.getQty(), wmsStock.getUsageQty()) > 0) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_E70890F8",LocaleContextHolder.getLocale()));
            }
            Long totalQty = wmsStock.getTotalQty();
            wmsStock.setTotalQty(totalQty - stockOutVO.getQty());
            // A row whose total reaches zero is deleted rather than kept at zero. For example, a
            // total of 5 with qty 5 is removed.
            if (NumberUtil.equals(wmsStock.getTotalQty(), Long.valueOf(0L))) {
                removePhysical(Lists.newArrayList(wmsStock.getId()));
            } else {
                update(wmsStock);
            }
            // History is still written after a delete, using the in-memory row with its new total.
            addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.OUT_STOCK, totalQty, stockOutVO.getQty(), wmsStock.getTotalQty(), I18nUtil.getMessage("WMS_2D835DF9",LocaleContextHolder.getLocale()), "");
        });
    }

    @Override
    public List<WmsStock> queryCurrentProjectByBoxNo(String boxNo) {
        if (StringUtil.isEmpty(boxNo)) {
            return new ArrayList<>();
        }
        // The input is a comma-separated list of box numbers.
        String[] boxNos = boxNo.split(",");
        String currentProjectId = this.wmsContext.getCurrentProjectId(false);
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        // When no current project is set, the project filter is skipped and all projects match.
        lambdaQueryWrapper.eq(StrUtil.isNotBlank(currentProjectId), WmsStock::getProjectId, currentProjectId);
        lambdaQueryWrapper.in(WmsStock::getBoxNo, Arrays.asList(boxNos));
        // Only rows with a positive total are returned.
        lambdaQueryWrapper.gt(WmsStock::getTotalQty, 0);
        return this.list(lambdaQueryWrapper);
    }

	@Override
    public List<WmsStock> getStockTakeLockByLpnNos(List<String> lpnNos) {
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.in(WmsStock::getLpnNo, lpnNos);
        //加入总数量 > 0
        lambdaQueryWrapper.gt(WmsStock::getTotalQty, 0);
        //加入盘点锁定数量 > 0
        lambdaQueryWrapper.gt(WmsStock::getStocktakeQty, 0);
        return this.list(lambdaQueryWrapper);
    }

    @Override
    public PageList<WmsStock> queryStocks(QueryStocksVO queryStocksVO) {
        LambdaQueryWrapper<WmsStock> wrapper = Wrappers.lambdaQuery(WmsStock.class)
                .and(CollUtil.isNotEmpty(queryStocksVO.getContainerCodes()), w -> {
                    // A single value uses eq. Larger lists are split into IN lists of at most 1000
                    // entries joined by OR. For example, 2500 codes give IN lists of 1000, 1000
                    // and 500.
                    if (CollUtil.size(queryStocksVO.getContainerCodes()) == 1) {
                        w.eq(WmsStock::getLpnNo, CollUtil.getFirst(queryStocksVO.getContainerCodes()));
                    } else {
                        for (List<String> containerCodeList : CollUtil.split(queryStocksVO.getContainerCodes(), 1000)) {
                            w.or().in(WmsStock::getLpnNo, containerCodeList);
                        }
                    }
                })
                .and(CollUtil.isNotEmpty(queryStocksVO.getWhcenterIds()), w -> {
                    if (CollUtil.size(queryStocksVO.getWhcenterIds()) == 1) {
                        w.eq(WmsStock::getWhcenterId, CollUtil.getFirst(queryStocksVO.getWhcenterIds()));
                    } else {
                        for (List<String> whcenterIdList : CollUtil.split(queryStocksVO.getWhcenterIds(), 1000)) {
                            w.or().in(WmsStock::getWhcenterId, whcenterIdList);
                        }
                    }
                })
                .and(CollUtil.isNotEmpty(queryStocksVO.getProjectIds()), w -> {
                    if (CollUtil.size(queryStocksVO.getProjectIds()) == 1) {
                        w.eq(WmsStock::getProjectId, CollUtil.getFirst(queryStocksVO.getProjectIds()));
                    } else {
                        for (List<String> projectIdList : CollUtil.split(queryStocksVO.getProjectIds(), 1000)) {
                            w.or().in(WmsStock::getProjectId, projectIdList);
                        }
                    }
                })
                .gt(WmsStock::getTotalQty, 0);
        Page<WmsStock> page = this.selectPageWithXml(this.getBaseMapper(), new Page(queryStocksVO.getPage(), queryStocksVO.getPageSize()), wrapper);
        return new PageList<>(page);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addStockHistories(List<WmsStock> wmsStocks, WmsStockHistoryTypeDict historyTypeDict, String remark, String bizNo) {
        if (BeanUtils.isNotEmpty(wmsStocks)) {
            wmsStocks.forEach(wmsStock -> {
                // Every stock is recorded as removed in full: its total is both the before value
                // and the change, and the result is 0.
                addStockHistory(wmsStock.getId(), wmsStock, historyTypeDict, wmsStock.getTotalQty(), wmsStock.getTotalQty(), 0L, remark, bizNo);
            });
        }
    }
}
