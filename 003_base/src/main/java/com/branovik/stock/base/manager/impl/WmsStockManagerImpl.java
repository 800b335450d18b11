package com.branovik.stock.base.manager.impl;
import cn.hutool.core.util.StrUtil;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.branovik.base.context.BaseContext;
import com.branovik.base.context.WmsContext;
import com.branovik.base.enums.stock.ProjectStockGranularityDict;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.GoodsStateEnum;
import com.branovik.base.generator.BatchNoGenerator;
import com.branovik.base.handler.WhcenterIdHandler;
import com.branovik.base.handler.WhcenterIdIgnoreResult;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.service.BarcodeParserService;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.MapUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.base.util.wms.ProjectQueryFilterUtil;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.WmsPartnerDto;
import com.branovik.stock.base.dto.WmsProjectDto;
import com.branovik.stock.base.dto.WmsRegionsOpenDto;
import com.branovik.stock.base.dto.WmsWhcenterDto;
import com.branovik.stock.base.feignclient.InPurchaseOrderFeignClient;
import com.branovik.stock.base.feignclient.InnerFreezeFeignClient;
import com.branovik.stock.base.feignclient.OutFeignClient;
import com.branovik.stock.base.feignclient.RegionsFeignClient;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.manager.WmsStockHistoryManager;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.model.WmsStockHistory;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.LocationStockVO;
import com.branovik.stock.base.vo.LockStockHistoryVO;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WmsStockManagerImpl extends ProjectBaseManagerImpl<WmsStockDao, WmsStock> implements WmsStockManager {

    private static final Logger log = LoggerFactory.getLogger(WmsStockManagerImpl.class);

    public static final String STOCK_MOVE_LOCK_KEY = "stock_move_lock";

    @Resource
    RedisLock redisLock;

    @Autowired
    private WmsContext wmsContext;

    @Resource
    private BaseContext baseContext;

    @Resource
    WmsStockGhostManager wmsStockGhostManager;

    @Resource
    WmsStockHistoryManager wmsStockHistoryManager;

    @Resource
    BatchNoGenerator batchNoGenerator;

    @Resource
    private BarcodeParserService barcodeParserService;

    @Resource
    private StockFeignUtil stockFeignUtil;

    @Resource
    OutFeignClient outFeignClient;

    @Resource
    InPurchaseOrderFeignClient inPurchaseOrderFeignClient;

    @Resource
    InnerFreezeFeignClient innerFreezeFeignClient;

    @Resource
    RegionsFeignClient wmsRegionsFeignClient;

    /**
     * When the containsSubWhcenterData flag is true, the filter is widened to sub-network data and
     * the query runs with network data-permission filtering turned off. Otherwise the plain
     * filtered query runs.
     */
    @Override
    public PageList<WmsStock> query(QueryFilter<WmsStock> queryFilter) {
        Map<String, Object> params = queryFilter.getParams();
        // The value is cast straight to Boolean, so callers must pass a boolean and not a string
        // such as "true".
        if (params.containsKey("containsSubWhcenterData") && (Boolean) params.get("containsSubWhcenterData")) {
            // 给行政网点id查询添加闭包查询字段
            ProjectQueryFilterUtil.addWhcenterIdQueryField(queryFilter);
            try {
                // 添加可支持后台查询的货品项目ID数据权限字段
                ProjectQueryFilterUtil.addSupportCompartmentProjectIdQueryField(queryFilter);
            } catch (Exception e) {
                // Checked exceptions from the filter helpers are rethrown unchecked so the method
                // signature stays free of them.
                throw new RuntimeException(e);
            }
            // 穿透网点数据权限过滤
            try (WhcenterIdIgnoreResult ignored = WhcenterIdHandler.setThreadLocalIgnore()) {
                PageList<WmsStock> pageList = super.query(queryFilter);
                hanRegionName(pageList.getRows());
                return pageList;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        PageList<WmsStock> pageList = super.query(queryFilter);
        hanRegionName(pageList.getRows());
        return pageList;
    }

    /**
     * Fills regionName on each row from one remote lookup by region ids. If the lookup returns
     * nothing, the rows keep their existing names.
     */
    private void hanRegionName(List<WmsStock> rows) {
        List<String> regionIds = rows.stream().map(WmsStock::getRegionId).toList();
        CommonResult<List<WmsRegionsOpenDto>> wmsRegions = wmsRegionsFeignClient.getByIds(regionIds);
        List<WmsRegionsOpenDto> list = wmsRegions.getValue();
        if (BeanUtils.isNotEmpty(list)) {
            // Collectors.toMap throws if the result repeats a region id or holds a null region
            // name.
            Map<String, Object> map = list.stream().collect(Collectors.toMap(WmsRegionsOpenDto::getId, WmsRegionsOpenDto::getRegionName));
            for (WmsStock row : rows) {
                row.setRegionName(MapUtil.getString(map, row.getRegionId()));
            }
        }
    }

    @Override
    public WmsStock getDetail(String id) {
        WmsStock wmsStock = get(id);
        return wmsStock;
    }

    /**
     * 根据库存数据要求，获取已存在的实际库存数据
     *
     * @param stock 查询条件
     * @return 符合条件数据，找不到返回null
     */
    @Override
    public WmsStock findExistingStock(WmsStock stock) {
        return getWmsStock(stock);
    }

    /**
     * Finds the stock row that matches the project's stock granularity, a comma-separated list of
     * dimension codes. Warehouse, project and owner always take part in the match. The other
     * dimensions take part only when their code is in the list.
     */
    private WmsStock getWmsStock(WmsStock stock) {
        Map<String, String> projectStockGranularity = stockFeignUtil.getProjectStockGranularity(stock.getProjectId());
        String stockGranularity = projectStockGranularity.get(stock.getProjectId());
        Set<String> granularitySet = Arrays.stream(stockGranularity.split(",")).collect(Collectors.toSet());
        LambdaQueryWrapper<WmsStock> wrap = Wrappers.lambdaQuery(WmsStock.class)
                .eq(WmsStock::getWhcenterId, stock.getWhcenterId())
                .eq(WmsStock::getProjectId, stock.getProjectId())
                .eq(WmsStock::getOwnerId, stock.getOwnerId());
        if (granularitySet.contains(ProjectStockGranularityDict.LOCATION_ID.getCode())) {
            wrap.eq(WmsStock::getLocationId, stock.getLocationId());
        }
        if (granularitySet.contains(ProjectStockGranularityDict.GOODS_ID.getCode())) {
            wrap.eq(WmsStock::getGoodsId, stock.getGoodsId());
        }
        if (granularitySet.contains(ProjectStockGranularityDict.SUB_INVENTORY.getCode())) {
            // A blank value matches only rows where the column IS NULL. So blank and non-blank
            // values always count as different stock rows.
            wrap.eq(StrUtil.isNotBlank(stock.getSubInventory()), WmsStock::getSubInventory, stock.getSubInventory()).
                    isNull(StrUtil.isBlank(stock.getSubInventory()), WmsStock::getSubInventory);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.LPN_NO.getCode())) {
            wrap.eq(StrUtil.isNotBlank(stock.getLpnNo()), WmsStock::getLpnNo, stock.getLpnNo())
                    .isNull(StrUtil.isBlank(stock.getLpnNo()), WmsStock::getLpnNo);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.OWNER_BATCH_NO.getCode())) {
            wrap.eq(StrUtil.isNotBlank(stock.getOwnerBatchNo()), WmsStock::getOwnerBatchNo, stock.getOwnerBatchNo())
                    .isNull(StrUtil.isBlank(stock.getOwnerBatchNo()), WmsStock::getOwnerBatchNo);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.SYSTEM_BATCH_NO.getCode())) {
            wrap.eq(StrUtil.isNotBlank(stock.getSystemBatchNo()), WmsStock::getSystemBatchNo, stock.getSystemBatchNo()).isNull(StrUtil.isBlank(stock.getSystemBatchNo()), WmsStock::getSystemBatchNo);
        }
        if (granularitySet.contains(ProjectStockGranularityDict.GOODS_STATE.getCode())) {
            wrap.eq(WmsStock::getGoodsState, stock.getGoodsState());
        }
        if (granularitySet.contains(ProjectStockGranularityDict.BOX_NO.getCode())) {
            wrap.eq(StrUtil.isNotBlank(stock.getBoxNo()), WmsStock::getBoxNo, stock.getBoxNo())
                    .isNull(StrUtil.isBlank(stock.getBoxNo()), WmsStock::getBoxNo);
        }
        // With false, getOne does not throw when several rows match; it returns one of them.
        return getOne(wrap, false);
    }

    /**
     * 库存表添加库存数据，如果存在，则库存总数相加
     *
     * @param wmsStock 库存数据
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createWmsStock(WmsStock wmsStock) {
        if (wmsStock.getInTime() == null) {
            wmsStock.setInTime(LocalDateTime.now());
        }

        setNameAttribute(wmsStock);

        // The key comes from the stock dimensions, so concurrent writes to the same stock share
        // one lock.
        redisLock.tryLock(getLockKey(wmsStock), 100L);

        // 查询待写入数据是否存在
        WmsStock existingStock = (StrUtil.isNotBlank(wmsStock.getId())) ? getById(wmsStock.getId()) : getWmsStock(wmsStock);
        if (existingStock == null) {
            existingStock = getWmsStock(wmsStock);
        }
        Long originQty = existingStock == null ? 0L : existingStock.getTotalQty().longValue();
        Long qty = wmsStock.getTotalQty();

        // A deduction with no matching stock row writes nothing and only logs a warning.
        if (existingStock == null && qty < 0) {
            log.warn("扣减库存失败,{}无库存", wmsStock.getLocationCode());
            return;
        }

        String stockId;
        if (existingStock == null) {
            // 不存在时，直接新增库存数据
            super.save(wmsStock);
            stockId = wmsStock.getId();
        } else {
            // The in time is reset only when an existing row was empty. For example, origin 0 plus
            // 5 takes the new in time, while origin 3 plus 5 keeps the old one.
            boolean updateInTime = originQty.equals(0L);
            baseMapper.addTotalQty(existingStock.getId(), wmsStock.getTotalQty(), wmsStock.getFrozenQty(), updateInTime, wmsStock.getInTime(), wmsStock.getLpnNo());
            stockId = existingStock.getId();
        }

        // 更新库存历史数据
        addStockHistory(stockId, wmsStock, wmsStock.getWmsStockHistoryTypeDict(), originQty, qty, originQty + qty, null, wmsStock.getWmsTaskCode());
        if (existingStock != null) {
            // A row brought to zero or below is moved to the ghost store, with a localized reason
            // followed by the current time. The snapshot passed in was read before the quantity
            // update.
            if (originQty + qty <= 0) {
                wmsStockGhostManager.ghostification(Collections.singletonList(existingStock), I18nUtil.getMessage("WMS_A63292F3", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());
            }
        }

        // Runs after the main history entry, so any freeze history is written second.
        insertInnerFreeze(stockId, wmsStock, existingStock);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createWmsStockBatch(List<WmsStock> wmsStocks) {
        if (BeanUtils.isEmpty(wmsStocks)) {
            return;
        }
        for (WmsStock wmsStock : wmsStocks) {
            createWmsStock(wmsStock);
        }
    }

    /**
     * Fills only the names that are blank. The project lookup may supply both project and
     * warehouse names before the warehouse lookup is tried.
     */
    private void setNameAttribute(WmsStock wmsStock) {
        if (StrUtil.isBlank(wmsStock.getProjectName())) {
            WmsProjectDto wmsProject = stockFeignUtil.getProjectById(wmsStock.getProjectId());
            if (BeanUtils.isNotEmpty(wmsProject)) {
                wmsStock.setProjectName(wmsProject.getProjectName());
                wmsStock.setWhcenterName(wmsProject.getWhcenterName());
            }
        }
        if (StrUtil.isBlank(wmsStock.getWhcenterName()) && wmsStock.getWhcenterId() != null) {
            WmsWhcenterDto whcenter = stockFeignUtil.getWhcenterById(wmsStock.getWhcenterId());
            wmsStock.setWhcenterName(whcenter.getWhName());
        }
        if (StrUtil.isBlank(wmsStock.getOwnerName()) && wmsStock.getOwnerId() != null) {
            WmsPartnerDto wmsPartner = stockFeignUtil.getPartnerDetailById(wmsStock.getOwnerId());
            if (BeanUtils.isNotEmpty(wmsPartner)) {
                wmsStock.setOwnerName(wmsPartner.getPartnerName());
            }
        }
    }

    private void insertInnerFreeze(String stockId, WmsStock wmsStock, WmsStock stockInDb) {
        // Freezing applies only to inbound stock in BAD goods state that carries an in-order id.
        if (WmsStockHistoryTypeDict.IN_STOCK.equals(wmsStock.getWmsStockHistoryTypeDict())
                && GoodsStateEnum.BAD.getState().equals(wmsStock.getGoodsState())
                && StrUtil.isNotBlank(wmsStock.getInOrderId())) {
            // The incoming object gets the stock row id so the freeze call refers to the row that
            // was written or updated.
            wmsStock.setId(stockId);
            innerFreezeFeignClient.insertInnerFreezeDetail(wmsStock);
            // 增加库存历史
            Long originQty = stockInDb == null ? 0L : stockInDb.getFrozenQty().longValue();
            Long qty = wmsStock.getFrozenQty();
            addStockHistory(stockId, wmsStock, WmsStockHistoryTypeDict.IN_STOCK_FREEZE, originQty, qty, originQty + qty, null, null);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createContainerWmsStock(WmsStock wmsStock) {
        // Project id and owner batch number are fixed to "-1" before the lookup, so container
        // stock matches only other rows carrying those same values.
        wmsStock.setId(UniqueIdUtil.getSuid());
        wmsStock.setProjectId("-1");
        wmsStock.setOwnerBatchNo("-1");
        WmsStock existingStock = getWmsStock(wmsStock);
        Long originalQty = 0l;
        if (existingStock != null) {
            originalQty = existingStock.getTotalQty();
            // For an existing row the total is overwritten, not added to. History then records the
            // new total as both the change and the after value.
            existingStock.setTotalQty(wmsStock.getTotalQty());
            existingStock.setLpnNo(wmsStock.getLpnNo());
            updateById(existingStock);
        } else {
            super.save(wmsStock);
        }
        addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.IN_STOCK, originalQty, wmsStock.getTotalQty(), wmsStock.getTotalQty(), null, wmsStock.getWmsTaskCode());
    }

    private void addStockHistory(String stockId, WmsStock wmsStock, WmsStockHistoryTypeDict historyTypeDict, Long originalQty, Long qty, Long afterQty, String remark, String bizNo) {
        WmsStockHistory wmsStockHistory = getWmsStockHistory(stockId, wmsStock, historyTypeDict, originalQty, qty, afterQty, remark);
        wmsStockHistory.setWmsTaskCode(wmsStock.getWmsTaskCode());
        // bizNo replaces the task code set just above only when it is not empty.
        if (StringUtil.isNotEmpty(bizNo)) {
            wmsStockHistory.setBizNo(bizNo);
        }
        wmsStockHistoryManager.save(wmsStockHistory);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addStockLockHistory(List<LockStockHistoryVO> lockStockHistoryVOList) {
        // A null or empty list writes nothing. Otherwise all entries are saved in one batch.
        if (BeanUtils.isNotEmpty(lockStockHistoryVOList)) {
            List<WmsStockHistory> wmsStockHistoryList = new ArrayList<>();
            for (LockStockHistoryVO lockStockHistoryVO : lockStockHistoryVOList) {
                WmsStockHistory addStockLockHistory = getAddStockLockHistory(lockStockHistoryVO.getWmsStock(), lockStockHistoryVO.getHistoryTypeDict(), lockStockHistoryVO.getBusinessTypeEnum(),
                        lockStockHistoryVO.getBizNo(), lockStockHistoryVO.getTotalQty(), lockStockHistoryVO.getLockQty(), lockStockHistoryVO.getRemark());
                wmsStockHistoryList.add(addStockLockHistory);
            }
            wmsStockHistoryManager.saveBatch(wmsStockHistoryList);
        }
    }

    @Override
    public PageList<LocationStockVO> queryInventoryPage(QueryFilter<WmsStock> queryFilter) {
        String lpnNo = null;
        String locationCode = null;
        String locationName = null;
        if (BeanUtils.isNotEmpty(queryFilter.getQuerys())) {
            for (QueryField queryField : queryFilter.getQuerys()) {
                if ("lpnNo".equals(queryField.getProperty())) {
                    // Values are wrapped in % so the query matches them as substrings.
                    lpnNo = String.format("%s%s%s", "%", queryField.getValue(), "%");
                } else if ("locationCode".equals(queryField.getProperty())) {
                    locationCode = String.format("%s%s%s", "%", queryField.getValue(), "%");
                } else if ("locationName".equals(queryField.getProperty())) {
                    // The property is renamed to the joined column so the generic filter
                    // references the locations table.
                    queryField.setProperty("LOCATIONS.NAME_");
                    locationName = String.format("%s%s%s", "%", queryField.getValue(), "%");
                }
            }
        }
        // Only rows with a positive total quantity are listed.
        queryFilter.addFilter("STOCK.TOTAL_QTY_", 0, QueryOP.GREAT, FieldRelation.AND);
        IPage<WmsStock> result = baseMapper.queryInventoryPage(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter, WmsStock.class), lpnNo, locationCode, locationName);


        // Paging figures come from the database result. Only the records are regrouped.
        IPage<LocationStockVO> pageList = new Page<>(result.getCurrent(), result.getSize(), result.getTotal());
        List<WmsStock> records = result.getRecords();
        List<WmsStock> lpnNoStock = records.stream().filter(wmsStock -> StringUtil.isNotEmpty(wmsStock.getLpnNo())).collect(Collectors.toList());
        List<WmsStock> locationStock = records.stream().filter(wmsStock -> StringUtil.isEmpty(wmsStock.getLpnNo())).collect(Collectors.toList());
        List<LocationStockVO> locationStockVOS = convert2LocationStockVO(locationStock);
        List<LocationStockVO> lpnNoStockVOS = convert2ContainerStockVO(lpnNoStock);
        if (BeanUtils.isNotEmpty(lpnNoStockVOS)) {
            // Rows without an LPN come first, then container rows, so the database order within a
            // page is not kept.
            locationStockVOS.addAll(lpnNoStockVOS);
        }
        pageList.setRecords(locationStockVOS);
        return new PageList<>(pageList);
    }

}
