package com.branovik.stock.base.manager.impl;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.branovik.base.entity.WmsAutoFillModel;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;
import com.branovik.stock.base.dto.WmsStockDto;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.LockStockHistoryVO;
import com.branovik.stock.base.vo.WmsStockVO;

import jakarta.annotation.Resource;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stock rows for one project: allocating and locking outbound stock by strategy, and locking,
 * unlocking and removing whole containers. Goods and location data come through stockFeignUtil.
 */
@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {

    @Resource
    private StockFeignUtil stockFeignUtil;

    /**
     * 按小包装数分配可用库存
     * 
     * 1. 按小包装数匹配到合适的库存
     * 
     * 2. 只改变 锁定库存，未更改锁定历史
     * 
     * @param wmsStockDto 上架/下架规则dto
     */
    private List<WmsStockVO> getStockVOList(Long orderQty, List<WmsStockVO> wmsStock, WmsStockDto wmsStockDto) {
        List<WmsStockVO> wmsStockVOList = new ArrayList<>();
        List<WmsStock> wmsStocksList = new ArrayList<>();
        AtomicLong totalQtySum = new AtomicLong(0L);
        Integer snp;
        if (!wmsStock.isEmpty()) {
            // The snp is read from the goods of the first row only. That works because
            // lockOutStockByStrategy filters the rows to a single goodsId.
            List<WmsGoodsOpenDto> wmsGoods = stockFeignUtil.queryGoodsListByIds(CollUtil.toList(wmsStock.get(0).getGoodsId()));
            snp = CollUtil.getFirst(wmsGoods).getSnp();
            if (snp == null) {
                snp = 1;
            }
        } else {
            snp = 1;
        }
        if (snp == null) {
            snp = 1;
        }
        // Remainders matter only when goods come in packs larger than one. For example, snp 12 and
        // usage 30 give remainder 6. If every usable row divides evenly, the database order is
        // kept and no re-sort happens.
        if (snp > 1) {
            Integer finalSnp = snp;
            // 遍历列表并设置余数
            wmsStock.stream().filter(item -> item.getUsageQty() > 0).forEach(item -> item.setRemainder(getRemainder(item.getUsageQty(), finalSnp)));
            // 检查是否所有对象的 remainder 都等于 0
            long count = wmsStock.stream().filter(item -> item.getUsageQty() > 0 && item.getRemainder() > 0).count();
            if (count > 0) {
                sortStockList(wmsStock, wmsStockDto.getStrategy());
            }
        }
        // The snp affects only the order of the rows. Each row still gives its whole usable
        // quantity, and only the last row is capped.
        calAssignStockBySnp(orderQty, wmsStock, wmsStockDto, totalQtySum, wmsStockVOList, wmsStocksList);

        // A check-only run returns the planned rows without saving. assignedNum is still set on
        // them, but outLockQty is left unchanged.
        if (wmsStockDto.getOnlyCheckStock()) {
            return wmsStockVOList;
        }
        // 对这些库存汇总锁定
        this.saveOrUpdateBatch(wmsStocksList);
        // This saves the raised outLockQty of the assigned rows. No lock history is written here,
        // so callers that need history must add it themselves.
        return wmsStockVOList;
    }

    /**
     * 对库存进行排序
     */
    public static void sortStockList(List<WmsStockVO> stockList, String strategy) {
        // 使用 Comparator 对 stock 按照多个字段进行排序
        stockList.sort((o1, o2) -> {
            // 1.优先按分区优先级 降序排序
            int regionPriorityCompare = o2.getRegionPriority().compareTo(o1.getRegionPriority());
            // Order of comparisons: region priority (highest first), then batch number or in-time,
            // then remainder, then usable quantity, then assignedNum (highest first).
            if (regionPriorityCompare != 0) {
                return regionPriorityCompare;
            }
            // 2. 如果 策略为 批号/父批号 ，则按照批号比较;否则按照入库时间升序比较
            if ("11".equals(strategy)) {
                String batchNo1 = o1.getOwnerBatchNo() != null ? o1.getOwnerBatchNo() : "";
                String batchNo2 = o2.getOwnerBatchNo() != null ? o2.getOwnerBatchNo() : "";
                int batchCompare = batchNo1.compareTo(batchNo2);
                if (batchCompare != 0) {
                    return batchCompare;
                }
            } else {
                // Both times use the same offset, so only their relative order counts. A missing
                // in-time counts as 0 and sorts first.
                Long inTime1 = o1.getInTime() != null ? o1.getInTime().toEpochSecond(ZoneOffset.UTC) : 0L;
                Long inTime2 = o2.getInTime() != null ? o2.getInTime().toEpochSecond(ZoneOffset.UTC) : 0L;
                int inTimeCompare = inTime1.compareTo(inTime2);
                if (inTimeCompare != 0) {
                    return inTimeCompare;
                }
            }
            // 3.有余数的优先，按余数升序排序；都没有余数时按数量升序
            boolean o1HasRemainder = o1.getRemainder() != 0;
            boolean o2HasRemainder = o2.getRemainder() != 0;
            // Rows with a partial pack come first, smallest remainder first. This uses up broken
            // packs before full ones.
            if (o1HasRemainder && !o2HasRemainder) {
                return -1;
            }
            if (!o1HasRemainder && o2HasRemainder) {
                return 1;
            }
            if (o1HasRemainder && o2HasRemainder) {
                int remainderCompare = o1.getRemainder().compareTo(o2.getRemainder());
                if (remainderCompare != 0) {
                    return remainderCompare;
                }
            } else {
                int usageQtyCompare = o1.getUsageQty().compareTo(o2.getUsageQty());
                if (usageQtyCompare != 0) {
                    return usageQtyCompare;
                }
            }

            // 4.按分配数量降序排序
            BigDecimal a1 = o1.getAssignedNum() == null ? BigDecimal.ZERO : o1.getAssignedNum();
            BigDecimal a2 = o2.getAssignedNum() == null ? BigDecimal.ZERO : o2.getAssignedNum();
            return a2.compareTo(a1);
        });
    }

    /**
     * 按顺序分配库存，直至累计到订单数量
     */
    private static void calAssignStockBySnp(Long orderQty, List<WmsStockVO> wmsStock, WmsStockDto wmsStockDto, AtomicLong totalQtySum, List<WmsStockVO> wmsStockVOList,
        List<WmsStock> wmsStocksList) {
        // A zero order assigns nothing. The caller then saves an empty batch.
        if (orderQty == 0) {
            return;
        }

        for (WmsStockVO wmsStockVO : wmsStock) {
            if (totalQtySum.get() >= orderQty) {
                break;
            }
            Long outLockQty = wmsStockVO.getOutLockQty();
            long usableQty = wmsStockVO.getUsageQty();
            if (usableQty <= 0) {
                continue;
            }
            long actualAssign = usableQty;
            // The last row gives only what is still missing. For example, an order of 100 with
            // rows of 60 and 60 takes 60 and then 40.
            if (totalQtySum.get() + usableQty > orderQty) {
                actualAssign = orderQty - totalQtySum.get();
            }
            if (actualAssign <= 0) {
                continue;
            }
            // 累计分配数量
            BigDecimal newAssigned = (wmsStockVO.getAssignedNum() == null ? BigDecimal.ZERO : wmsStockVO.getAssignedNum())
                .add(BigDecimal.valueOf(actualAssign));
            wmsStockVO.setAssignedNum(newAssigned);
            // 设置锁定数量 =原锁定 + 实际分配量
            if (!wmsStockDto.getOnlyCheckStock()) {
                wmsStockVO.setOutLockQty(outLockQty + actualAssign);
            }
            // The same object goes into both lists. The rows saved later are these VOs, carrying
            // the raised outLockQty.
            wmsStockVOList.add(wmsStockVO);
            wmsStocksList.add(wmsStockVO);
            totalQtySum.addAndGet(actualAssign);
        }
    }

    private static long findMaxQty(long qty, int snp) {
        return ((qty / snp) * snp);
    }

    private static Long getRemainder(Long orderQty, int snp) {
        return (orderQty % snp);
    }

    @Override
    public List<WmsStockVO> lockOutStockByStrategy(WmsStockDto wmsStockDto) {
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();

        String projectId = wmsStockDto.getProjectId();
        // 商品ID
        String goodsId = wmsStockDto.getGoodsId();
        // 商品状态
        String goodsState = wmsStockDto.getGoodsState();
        // 指定容器编码
        String specifyContainer = wmsStockDto.getContainerCode();
        // 指定库位编码
        String specifyLocation = wmsStockDto.getLocationCode();
        // 批次号
        String ownerBathNo = wmsStockDto.getOwnerBathNo();
        // 排序策略：10 按入库时间，11 按批次号
        String strategy = wmsStockDto.getStrategy();
        // 数量排序策略：20 按可用数量降序，其余按可用数量升序
        String strategy2 = wmsStockDto.getStrategy2();
        // 订单数量
        BigDecimal orderQty = wmsStockDto.getOrderQty();
        // 子库存
        String subInventory = wmsStockDto.getSubInventory();
        // projectId, goodsId and goodsState are always applied. The conditions below are applied
        // only when their value is not empty.
        lambdaQueryWrapper
            // 项目id
            .eq(WmsAutoFillModel::getProjectId, projectId)
            // 商品id
            .eq(WmsStock::getGoodsId, goodsId)
            // 商品状态
            .eq(WmsStock::getGoodsState, goodsState)
            // 批次号
            .eq(StringUtil.isNotEmpty(ownerBathNo), WmsStock::getOwnerBatchNo, ownerBathNo)
            // 指定库位编码
            .eq(StringUtil.isNotEmpty(specifyLocation), WmsStock::getLocationCode, specifyLocation)
            // 指定容器编码
            .eq(StringUtil.isNotEmpty(specifyContainer), WmsStock::getLpnNo, specifyContainer)
            // 子库
            .eq(StringUtil.isNotEmpty(subInventory), WmsStock::getSubInventory, subInventory)
            // 供应商
            .eq(StringUtil.isNotEmpty(wmsStockDto.getSupplierId()), WmsStock::getSupplierId, wmsStockDto.getSupplierId())
            // 总库存大于0
            .gt(WmsStock::getTotalQty, 0)
            // 排除库位
            .ne(StringUtil.isNotEmpty(wmsStockDto.getExcludeLocationId()), WmsStock::getLocationId, wmsStockDto.getExcludeLocationId());
        // 按策略设置排序规则
        if ("10".equals(strategy)) {
            lambdaQueryWrapper.orderByAsc(WmsStock::getInTime);
        } else if ("11".equals(strategy)) {
            lambdaQueryWrapper.orderByAsc(WmsStock::getOwnerBatchNo);
        } else {
            // Any strategy other than "11" sorts by in-time.
            lambdaQueryWrapper.orderByAsc(WmsStock::getInTime);
        }

        // 再按可用数量 (TOTAL_QTY_ - OUT_LOCK_QTY_ - FROZEN_QTY_ - STOCKTAKE_QTY_ ) 排序
        if ("20".equals(strategy2)) {
            // last() adds raw SQL at the end of the query. The leading comma continues the ORDER
            // BY set just above, so an orderBy must always come before it. The column names must
            // match the table.
            lambdaQueryWrapper.last(", (TOTAL_QTY_ - OUT_LOCK_QTY_ - FROZEN_QTY_ - STOCKTAKE_QTY_ ) DESC ");
        } else if ("21".equals(strategy2)) {
            lambdaQueryWrapper.last(", (TOTAL_QTY_ - OUT_LOCK_QTY_ - FROZEN_QTY_ - STOCKTAKE_QTY_ ) ASC ");
        } else {
            lambdaQueryWrapper.last(", (TOTAL_QTY_ - OUT_LOCK_QTY_ - FROZEN_QTY_ - STOCKTAKE_QTY_ ) ASC ");
        }
        List<WmsStockVO> wmsStockList = this.getWmsStocks(lambdaQueryWrapper, wmsStockDto);
        // The order quantity is cut to a whole number, so 10.7 becomes 10.
        return getStockVOList(orderQty.longValue(), wmsStockList, wmsStockDto);
    }

    @Override
    public List<WmsStock> queryOutStock(List<WmsStockDto> wmsStockDtoList) {
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery(WmsStock.class);
        for (int i = 0; i < wmsStockDtoList.size(); i++) {
            WmsStockDto task = wmsStockDtoList.get(i);
            // Each DTO's conditions are joined by AND, and the DTOs are joined by OR. SQL applies
            // AND before OR, so each DTO stays a group. An empty list adds no condition and
            // returns every row.
            if (i > 0) {
                lambdaQueryWrapper.or();
            }
            lambdaQueryWrapper
                // 项目ID
                .eq(StringUtil.isNotEmpty(task.getProjectId()), WmsStock::getProjectId, task.getProjectId())
                // 商品ID
                .eq(StringUtil.isNotEmpty(task.getGoodsId()), WmsStock::getGoodsId, task.getGoodsId())
                // 商品状态
                .eq(StringUtil.isNotEmpty(task.getGoodsState()), WmsStock::getGoodsState, task.getGoodsState())
                // 指定容器编码
                .eq(StringUtil.isNotEmpty(task.getContainerCode()), WmsStock::getLpnNo, task.getContainerCode())
                // 指定库位编码
                .eq(StringUtil.isNotEmpty(task.getLocationCode()), WmsStock::getLocationCode, task.getLocationCode())
                // 批次号
                .eq(StringUtil.isNotEmpty(task.getOwnerBathNo()), WmsStock::getOwnerBatchNo, task.getOwnerBathNo())
                // 供应商
                .eq(StringUtil.isNotEmpty(task.getSupplierId()), WmsStock::getSupplierId, task.getSupplierId())
                // 总库存大于0
                .gt(WmsStock::getTotalQty, 0);
        }
        return this.list(lambdaQueryWrapper);
    }

    @Override
    public CommonResult<List<WmsStock>> verifyContainerWmsStock(WmsStock wmsStock) {
        // Only rows with no out-lock and positive stock count. Here wmsStock's totalQty is the
        // number of rows wanted, not a quantity.
        LambdaQueryWrapper<WmsStock> wrap = Wrappers.lambdaQuery(WmsStock.class).eq(WmsStock::getWhcenterId, wmsStock.getWhcenterId())
            .eq(WmsStock::getGoodsCode, wmsStock.getGoodsCode()).lt(WmsStock::getOutLockQty, 1).gt(WmsStock::getTotalQty, 0);
        List<WmsStock> wmsStocks = this.list(wrap);

        // 过滤上架虚拟库位
        if (BeanUtils.isNotEmpty(wmsStocks)) {
            // 筛选出虚拟库位
            List<String> locationCodes = wmsStocks.stream().map(WmsStock::getLocationCode).collect(Collectors.toList());
            // A code that the location lookup does not return is not in the set, so its row is
            // kept.
            Set<String> virtualLocationCodes = getVirtualLocationCodes(locationCodes);
            wmsStocks = wmsStocks.stream().filter(item -> !virtualLocationCodes.contains(item.getLocationCode())).collect(Collectors.toList());
        }

        // 过滤禁用容器
        if (BeanUtils.isNotEmpty(wmsStocks)) {
            // Disabled containers are matched against the row's lpnNo.
            Collection<String> disabledContainerCodes = stockFeignUtil.getDisabledContainerCodes();
            wmsStocks = wmsStocks.stream().filter(item -> !disabledContainerCodes.contains(item.getLpnNo())).collect(Collectors.toList());
        }

        // This fails when fewer rows are left than were asked for.
        if (wmsStocks.size() < wmsStock.getTotalQty()) {
            return CommonResult.error(I18nUtil.getMessage("WMS_11752407", LocaleContextHolder.getLocale()));
        }
        // Up to 20 rows beyond the number requested are returned. For example, asking for 5 with
        // 30 available returns 25 rows.
        long surplus = wmsStocks.size() - wmsStock.getTotalQty();
        if (surplus > 20) {
            surplus = 20;
        }
        return new CommonResult<>(true, I18nUtil.getMessage("WMS_D321C1FF", LocaleContextHolder.getLocale()),
            wmsStocks.subList(0, Math.toIntExact(wmsStock.getTotalQty() + surplus)));
    }

    /**
     *  获取库位中的虚拟库位编码
     * @param locationCodes 库位编码列表
     */
    private Set<String> getVirtualLocationCodes(List<String> locationCodes){
        Set<String> virtualLocationCodes = new HashSet<>();
        if(BeanUtils.isNotEmpty(locationCodes)){
            List<WmsCargoLocationsOpenDto> list = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
            if(BeanUtils.isNotEmpty(list)){
                virtualLocationCodes = list.stream()
                    // 筛选出虚拟库位
                    .filter(item -> StrUtil.equals(item.getLocationType(), "0") || !StrUtil.equals(item.getLocationAttributes(), "1"))
                    .map(WmsCargoLocationsOpenDto::getCode)
                    .collect(Collectors.toSet());
            }
        }
        return virtualLocationCodes;
    }

    @Override
    @Transactional
    public CommonResult<String> lockContainerOutWmsStock(List<String> stockIds, String bizNo) {
        List<WmsStock> list = this.list(new LambdaUpdateWrapper<WmsStock>().in(WmsStock::getId, stockIds));
        if (BeanUtils.isNotEmpty(list)) {
            // 锁定库存历史
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                // 锁定数量设为总库存
                wmsStock.setOutLockQty(wmsStock.getTotalQty());
                LockStockHistoryVO lockStockHistoryVO =
                    new LockStockHistoryVO(wmsStock, WmsStockHistoryTypeDict.OUT_LOCK, BusinessTypeEnum.T202, bizNo, wmsStock.getTotalQty(),
                        wmsStock.getOutLockQty(), "");
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            // The lock update and its history are written in the same transaction.
            super.updateBatchById(list);
            this.addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    @Override
    @Transactional
    public CommonResult<String> unLockContainerOutWmsStock(List<String> stockIds,String bizNo) {
        List<WmsStock> list = this.list(new LambdaUpdateWrapper<WmsStock>().in(WmsStock::getId, stockIds));
        if(BeanUtils.isNotEmpty(list)){
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                // The history is built before the lock is cleared, so it records the quantity
                // being released.
                LockStockHistoryVO lockStockHistoryVO =
                    new LockStockHistoryVO(wmsStock, WmsStockHistoryTypeDict.OUT_UNLOCK, BusinessTypeEnum.T202, bizNo, wmsStock.getTotalQty(),
                        wmsStock.getOutLockQty(), "");
                // 锁定数量清零
                wmsStock.setOutLockQty(0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            super.updateBatchById(list);
            this.addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    @Override
    @Transactional
    public CommonResult<String> outContainerWmsStock(List<WmsStock> wmsStocks) {
        List<String> ids = wmsStocks.stream().map(WmsStock::getId).collect(Collectors.toList());
        // 清空库存
        this.update(new LambdaUpdateWrapper<WmsStock>().set(WmsStock::getTotalQty,0).in(WmsStock::getId,ids));
        // 添加库存历史
        wmsStocks.forEach(wmsStock -> {
            this.addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.OUT_STOCK, wmsStock.getTotalQty(), wmsStock.getTotalQty(),0L, null, wmsStock.getWmsTaskCode());
        });
        // 物理删除库存
        this.removePhysical(ids);
        return CommonResult.ok();
    }

    @Override
    public List<WmsStock> queryUseStockByLpnNo(String containerCode){
        // Several container codes may be passed, separated by commas. Surrounding spaces are kept
        // as part of each code.
        List<String> lpnNos = Arrays.asList(containerCode.split(","));
        return this.queryUseStockByLpnNos(lpnNos);
    }

    @Override
    public List<WmsStock> queryUseStockByLocationCode(String locationCode) {
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        // Several location codes may be passed, separated by commas. Only rows with positive total
        // stock are returned.
        lambdaQueryWrapper.in(WmsStock::getLocationCode, Arrays.asList(locationCode.split(",")))
                .gt(WmsStock::getTotalQty, 0);
        return list(lambdaQueryWrapper);
    }
}
