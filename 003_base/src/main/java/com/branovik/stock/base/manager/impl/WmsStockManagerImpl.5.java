package com.branovik.stock.base.manager.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.branovik.base.context.BaseContext;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.exception.BaseException;
import com.branovik.base.handler.WhcenterIdHandler;
import com.branovik.base.handler.WhcenterIdIgnoreResult;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.base.util.wms.ProjectQueryFilterUtil;
import com.branovik.base.util.wms.ProjectUtils;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.StockAdjustDataDto;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.uc.api.impl.util.ContextUtil;

import jakarta.annotation.Resource;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {

    @Resource
    RedisLock redisLock;

    @Resource
    private BaseContext baseContext;

    @Resource
    WmsStockGhostManager wmsStockGhostManager;

	@Resource
	private StockFeignUtil stockFeignUtil;

	@Override
    public PageList<WmsStock> queryStockSummary(QueryFilter<WmsStock> queryFilter) {
        Map<String, Object> params = queryFilter.getParams();
        // If the flag is present it must be a Boolean, or the cast fails.
        if (params.containsKey("containsSubWhcenterData") && (Boolean) params.get("containsSubWhcenterData")) {
            //包含下级仓库
            ProjectQueryFilterUtil.addWhcenterIdQueryField(queryFilter);
            try {
                ProjectQueryFilterUtil.addSupportCompartmentProjectIdQueryField(queryFilter);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            //排除租户id字段进行查询
            try (WhcenterIdIgnoreResult ignored = WhcenterIdHandler.setThreadLocalIgnore()) {
                PageBean pageBean = queryFilter.getPageBean();
                IPage<WmsStock> result = this.baseMapper.queryStockSummary(convert2IPage(pageBean), convert2Wrapper(queryFilter, WmsStock.class));
                return new PageList<>(result);
            } catch (Exception e) {
                // This also wraps runtime exceptions thrown by the query.
                throw new RuntimeException(e);
            }
        } else { //不包含下级仓库
            //非管理员用户按项目进行数据隔离查询
            if (!ContextUtil.getCurrentUser().isAdmin()) {
                //按登录用户查询其所属项目信息
                String currentUserId = ProjectQueryFilterUtil.getCurrentFromSystemUserId();
                //查询当前用户所属所有project项目id
                List<String> projectIdsByUserId = ProjectUtils.getProjectIdsByUserId(currentUserId);
                // A non-admin user with no projects gets an error instead of an unfiltered result.
                if (CollUtil.isEmpty(projectIdsByUserId)) {
                    throw new RuntimeException(I18nUtil.getMessage("WMS_B596D6D3", LocaleContextHolder.getLocale()));
                }
                //向条件中添加上项目id固定参数查询条件
                queryFilter.addFilter("PROJECT_ID_", projectIdsByUserId, QueryOP.IN, FieldRelation.AND, "inner");
            }
            IPage<WmsStock> result = this.baseMapper.queryStockSummary(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter, WmsStock.class));
            return new PageList<>(result);
        }
    }

    @Override
    public List<String> getLocationCodesByProjectIdAndBatchNo(String projectId, String batchNo) {
        LambdaQueryWrapper<WmsStock> queryWrapper = Wrappers.lambdaQuery(WmsStock.class);
        queryWrapper.eq(WmsStock::getProjectId, projectId);
        // The batch filter applies only when a batch number is given.
        queryWrapper.eq(StrUtil.isNotBlank(batchNo), WmsStock::getOwnerBatchNo, batchNo);
        queryWrapper.ne(WmsStock::getTotalQty, 0);
        queryWrapper.select(WmsStock::getLocationCode);
        // Rows with zero quantity are excluded. Because distinct keeps the first occurrence, codes
        // appear in order of their largest stock.
        queryWrapper.orderByDesc(WmsStock::getTotalQty);
        List<WmsStock> list = this.list(queryWrapper);
        return list.stream().filter(f -> StrUtil.isNotBlank(f.getLocationCode()))
                .map(WmsStock::getLocationCode)
                .distinct()
                .collect(Collectors.toList());
    }

    @Override
    public List<String> getLocationCodesByGoodsId(String goodsId) {
        LambdaQueryWrapper<WmsStock> queryWrapper = Wrappers.lambdaQuery(WmsStock.class);
        queryWrapper.eq(WmsStock::getGoodsId, goodsId);
        queryWrapper.ne(WmsStock::getTotalQty, 0);
        queryWrapper.select(WmsStock::getLocationCode);
        queryWrapper.orderByDesc(WmsStock::getTotalQty);
        List<WmsStock> list = this.list(queryWrapper);
        return list.stream().filter(f -> StrUtil.isNotBlank(f.getLocationCode()))
                .map(WmsStock::getLocationCode)
                .distinct()
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long adjust(StockAdjustDataDto stockAdjustData) {
        String id = stockAdjustData.getStockId();
        Long targetQty = stockAdjustData.getTargetQty();
        // Zero is a valid target. It takes the ghost path below instead of an update.
        Assert.isTrue(targetQty != null && targetQty >= 0, I18nUtil.getMessage("WMS_22699C47", LocaleContextHolder.getLocale()));
        //带有redis锁查询校验
        WmsStock wmsStock = this.get(id);
        redisLock.tryLock(this.getLockKey(wmsStock), 100L);
        Long totalQty = wmsStock.getTotalQty().longValue();
        Long occupyQty = wmsStock.getOccupyQty();
        // The target must still cover the occupied quantity. With 4 occupied, a target of 3 fails.
        if (targetQty < occupyQty) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_C6C1806A", LocaleContextHolder.getLocale()));
        }
        // A stock row whose total is already zero cannot be adjusted.
        if (totalQty == 0L) {
            throw new BaseException(I18nUtil.getMessage("WMS_B0343414", LocaleContextHolder.getLocale()));
        }
        // The remark is rewritten only when a different batch is supplied. The "；" separator is
        // added only when a remark already exists.
        if (StringUtil.isNotEmpty(stockAdjustData.getOwnerBatchNo()) && !wmsStock.getOwnerBatchNo().equals(stockAdjustData.getOwnerBatchNo())) {
            //批次不相同，需要在备注中记录批次的变化情况
            String remark = String.format(I18nUtil.getMessage("WMS_555A4ED6", LocaleContextHolder.getLocale()), StringUtil.isNotEmpty(stockAdjustData.getRemark()) ? stockAdjustData.getRemark() : "", StringUtil.isNotEmpty(stockAdjustData.getRemark()) ? "；" : "", wmsStock.getOwnerBatchNo(), stockAdjustData.getOwnerBatchNo());
            stockAdjustData.setRemark(remark);
        }
        //添加库存历史
        addStockHistory(id, wmsStock, WmsStockHistoryTypeDict.ADJUST, totalQty, Math.abs(totalQty - targetQty), targetQty, stockAdjustData.getRemark(), null);
        // A zero target does not write zero to the row. The stock is ghostified instead, and its
        // container and location may then be freed.
        if (targetQty == 0L) {
            //如果目标数量为 0，则应该使该库存幽灵化
            wmsStockGhostManager.ghostification(Collections.singletonList(wmsStock), I18nUtil.getMessage("WMS_AF167B88", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());

            //如果容器查不到库存，则将容器设置为空闲闲置状态
            String lpnNo = wmsStock.getLpnNo();
            // The container check runs only for stock that has an LPN number, and only after
            // ghostification.
            if (StrUtil.isNotBlank(lpnNo)) {
                //先查当前容器下的库存
                List<WmsStock> list = this.queryUseStockByLpnNo(lpnNo);
                //如果容器下库存为空，则需要将容器设置为空闲闲置
                if (CollUtil.isEmpty(list)) {
                    //设置容器为空闲，且不占用
                    ContainersStatusOpenDto containersStatusVo = new ContainersStatusOpenDto();
                    // Setting updateLocation with a null location id detaches the container from
                    // its location and marks it free.
                    containersStatusVo.setLpnNos(Collections.singletonList(lpnNo))
                            .setUpdateLocation(true)
                            .setLocationId(null)
                            .setLoadStatus(CargoLocationsStatus.LoadStatus.FREE.getCode())
                            .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE.getCode());
                    stockFeignUtil.updateContainerStatus(containersStatusVo);
                }
            }

            //如果货位数据为空，则货位设置为空闲闲置
            String locationCode = wmsStock.getLocationCode();
            // The location check runs whether or not the stock had a container.
            List<WmsStock> list = this.queryUseStockByLocationCode(locationCode);
            if (CollUtil.isEmpty(list)) {
                //设置货位为空闲，且不占用
                UpdateCargoLocationStatueOpenDto updateCargoLocationStatueVo = new UpdateCargoLocationStatueOpenDto();
                updateCargoLocationStatueVo.setLocationCodes(Collections.singletonList(locationCode))
                        .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE)
                        .setLoadStatus(CargoLocationsStatus.LoadStatus.FREE);
				stockFeignUtil.updateLocationState(updateCargoLocationStatueVo);
            }
        } else {
            //更新库存数量
            LambdaUpdateWrapper<WmsStock> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.eq(WmsStock::getId, id);
            updateWrapper.set(WmsStock::getTotalQty, targetQty);
            // The batch is overwritten only when a non-empty batch is supplied.
            updateWrapper.set(StringUtil.isNotEmpty(stockAdjustData.getOwnerBatchNo()), WmsStock::getOwnerBatchNo, stockAdjustData.getOwnerBatchNo());
            this.update(updateWrapper);
        }
        // Returns the total quantity before adjustment.
        return totalQty;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long freeze(String id, Long frozenQty) {
        Assert.isTrue(frozenQty != null && frozenQty > 0, I18nUtil.getMessage("WMS_DBF37A9E", LocaleContextHolder.getLocale()));
        WmsStock wmsStock = this.get(id);
        // The record is read once outside the lock only to build the lock key; it is read again
        // inside so the checks use values no other holder can change. The lock wait is 5000.
        return (Long) redisLock.executeWithLock(this.getLockKey(wmsStock), () -> {
            WmsStock wmsStockLock = this.get(id);
            Long originFrozenQty = wmsStockLock.getFrozenQty().longValue();
            //FIXME 待确认，冻结时是否需要考虑在途和占用数量(占用数量高于总数量排除的情况)
            Long canFreezeQty = wmsStockLock.getUsageQty().longValue();
            if (frozenQty > canFreezeQty) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_807B8998", LocaleContextHolder.getLocale()));
            }
            LambdaUpdateWrapper<WmsStock> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.eq(WmsStock::getId, id);
            // The increment is done in SQL against the stored column, not written back from the
            // value read here.
            updateWrapper.setSql("FROZEN_QTY_ = FROZEN_QTY_ + " + frozenQty);
            this.update(updateWrapper);
            // The history records before, change and after. With 10 frozen and 5 more frozen, the
            // entry is 10, 5, 15.
            this.addStockHistory(id, wmsStockLock, WmsStockHistoryTypeDict.INNER_FREEZE, originFrozenQty, frozenQty, originFrozenQty + frozenQty, null, null);
            // Returns the usage quantity read before freezing, not the remaining freezable amount.
            return canFreezeQty;
        }, 5000L);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long thaw(String id, Long thawQty) {
        Assert.isTrue(thawQty != null && thawQty > 0, I18nUtil.getMessage("WMS_4DDED85A", LocaleContextHolder.getLocale()));
        WmsStock wmsStock = this.get(id);
        // Same pattern as freeze: the lock key comes from the first read, and the checks use the
        // fresh read inside the lock.
        return (Long) redisLock.executeWithLock(this.getLockKey(wmsStock), () -> {
            WmsStock wmsStockLock = this.get(id);
            Long frozenQty = wmsStockLock.getFrozenQty().longValue();
            // Thawing exactly the frozen amount is allowed and brings it to zero. Anything more is
            // rejected.
            if (thawQty > wmsStockLock.getFrozenQty()) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_38035672", LocaleContextHolder.getLocale()));
            }
            LambdaUpdateWrapper<WmsStock> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.eq(WmsStock::getId, id);
            updateWrapper.setSql("FROZEN_QTY_ = FROZEN_QTY_ - " + thawQty);
            this.update(updateWrapper);
            // With 8 frozen and 3 thawed, the entry is 8, 3, 5. The return value is the frozen
            // quantity before thawing.
            this.addStockHistory(id, wmsStockLock, WmsStockHistoryTypeDict.THAW, frozenQty, thawQty, frozenQty - thawQty, null, null);
            return frozenQty;
        }, 5000L);
    }

    @Override
    public PageList<WmsStock> queryMovePage(QueryFilter<WmsStock> queryFilter, String ownerId) {
        String tenantId = baseContext.getCurrentTenantId();
        // An empty owner id is passed to the mapper as null.
        if (StringUtil.isEmpty(ownerId)) {
            ownerId = null;
        }
        IPage<WmsStock> result = this.baseMapper.queryMovePage(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter, WmsStock.class), ownerId, tenantId);
        return new PageList<>(result);
    }
}
