/*
 * Keeps the warehouse stock table and its history for inbound, outbound, move, stocktake,
 * adjustment, freezing, container merge and spreadsheet import. Most writers follow one pattern:
 * read the row, take a Redis lock on its key from getLockKey, re-read it with getForUpdate, change
 * quantities, then record the change through addStockHistory or getWmsStockHistory. A project's
 * stock granularity string, fetched remotely, decides both which fields identify a row in
 * getWmsStock and which key the lock uses. Rows whose total drops to zero are passed to the ghost
 * manager or removed with removePhysical. Location, container, goods, partner and project data
 * come from remote services through StockFeignUtil and the feign clients.
 */
package com.branovik.stock.base.manager.impl;
import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.log.Log;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.branovik.base.constants.IDict;
import com.branovik.base.context.BaseContext;
import com.branovik.base.context.WmsContext;
import com.branovik.base.entity.AutoFillModel;
import com.branovik.base.entity.WmsAutoFillModel;
import com.branovik.base.enums.device.WcsTaskBizTypeEnum;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.InventoryFormEnum;
import com.branovik.base.enums.stock.ProjectStockGranularityDict;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.enums.store.GoodsStateEnum;
import com.branovik.base.enums.store.GoodsTypeDict;
import com.branovik.base.enums.store.IoTypeStrategyEnum;
import com.branovik.base.enums.store.LocationTypeDict;
import com.branovik.base.enums.store.RegionTypeEnum;
import com.branovik.base.exception.BaseException;
import com.branovik.base.generator.BatchNoGenerator;
import com.branovik.base.handler.WhcenterIdHandler;
import com.branovik.base.handler.WhcenterIdIgnoreResult;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.ProjectBaseManagerImpl;
import com.branovik.base.model.BarcodeInfo;
import com.branovik.base.model.CommonResult;
import com.branovik.base.model.OrderGoodsInfo;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.service.BarcodeParserService;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.AuthenticationUtil;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.JsonUtil;
import com.branovik.base.util.LambdaQueryWrapperUtil;
import com.branovik.base.util.MapUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.ThreadMsgUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.base.util.wms.ProjectQueryFilterUtil;
import com.branovik.base.util.wms.ProjectUtils;
import com.branovik.stock.base.constant.OutStrategyDict;
import com.branovik.stock.base.dao.WmsStockDao;
import com.branovik.stock.base.dto.ContainersLocationUpdateOpenDto;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.ReleaseOutLockDto;
import com.branovik.stock.base.dto.StockAdjustDataDto;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.dto.UpdateStockIdOpenDto;
import com.branovik.stock.base.dto.UpdateStockLocationDto;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsContainersOpenDto;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;
import com.branovik.stock.base.dto.WmsOutPickTaskOpenDto;
import com.branovik.stock.base.dto.WmsPartnerDto;
import com.branovik.stock.base.dto.WmsProjectDto;
import com.branovik.stock.base.dto.WmsProjectOwnerOpenDto;
import com.branovik.stock.base.dto.WmsPurchaseOrderDetailDto;
import com.branovik.stock.base.dto.WmsRegionsOpenDto;
import com.branovik.stock.base.dto.WmsStockDto;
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
import com.branovik.stock.base.vo.BatchStockAdjustData;
import com.branovik.stock.base.vo.BatchStockRealseOutOfLockData;
import com.branovik.stock.base.vo.LocationStockVO;
import com.branovik.stock.base.vo.LockStockHistoryVO;
import com.branovik.stock.base.vo.QueryStocksVO;
import com.branovik.stock.base.vo.StockByBarcodeStatVO;
import com.branovik.stock.base.vo.StockCacheVO;
import com.branovik.stock.base.vo.StockCheckVo;
import com.branovik.stock.base.vo.StockMoveVO;
import com.branovik.stock.base.vo.StockOutVO;
import com.branovik.stock.base.vo.StocktakeVO;
import com.branovik.stock.base.vo.TransOwnerVO;
import com.branovik.stock.base.vo.WmsStockImportVO;
import com.branovik.stock.base.vo.WmsStockVO;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;
import com.google.common.collect.Lists;

import jakarta.annotation.Resource;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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

    private static final Logger log = LoggerFactory.getLogger(WmsStockManagerImpl.class);

    /**
     * Fixed key shared by every stockMove call, so moves contend for one lock whichever stock rows
     * they touch, unlike the per-row keys from getLockKey.
     */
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

    @Override
    public PageList<WmsStock> query(QueryFilter<WmsStock> queryFilter) {
        // Page query used by the stock list. The sub-warehouse flag widens the query to child
        // warehouse centers and suspends the thread's warehouse filter while it runs. Both paths
        // fill in region names for the rows returned.
        Map<String, Object> params = queryFilter.getParams();
        // The flag is cast to Boolean, so the key must hold a Boolean. A null value or another
        // type under this key fails the cast or the unboxing before any query runs.
        if (params.containsKey("containsSubWhcenterData") && (Boolean) params.get("containsSubWhcenterData")) {
            // 给行政网点id查询添加闭包查询字段
            ProjectQueryFilterUtil.addWhcenterIdQueryField(queryFilter);
            // Checked exceptions from adding the project permission field are rethrown unchecked,
            // so @Transactional callers see a runtime failure.
            try {
                // 添加可支持后台查询的货品项目ID数据权限字段
                ProjectQueryFilterUtil.addSupportCompartmentProjectIdQueryField(queryFilter);
            } catch (Exception e) {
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
        // Without the flag, the page is filtered by the normal warehouse data permission of the
        // thread.
        PageList<WmsStock> pageList = super.query(queryFilter);
        hanRegionName(pageList.getRows());
        return pageList;
    }

    /**
     * Gathers the region ids of the given rows, duplicates and nulls included, and resolves them
     * in one remote call. Each row then gets its name by id. If the remote list is empty, rows
     * keep whatever regionName they had.
     */
    private void hanRegionName(List<WmsStock> rows) {
        List<String> regionIds = rows.stream().map(WmsStock::getRegionId).toList();
        CommonResult<List<WmsRegionsOpenDto>> wmsRegions = wmsRegionsFeignClient.getByIds(regionIds);
        List<WmsRegionsOpenDto> list = wmsRegions.getValue();
        if (BeanUtils.isNotEmpty(list)) {
            // toMap needs distinct region ids in the response, and a row whose region is missing
            // from it gets whatever MapUtil.getString returns for an absent key.
            Map<String, Object> map = list.stream().collect(Collectors.toMap(WmsRegionsOpenDto::getId, WmsRegionsOpenDto::getRegionName));
            for (WmsStock row : rows) {
                row.setRegionName(MapUtil.getString(map, row.getRegionId()));
            }
        }
    }

    @Override
    public WmsStock getDetail(String id) {
        return get(id);
    }

    /**
     * 根据库存数据要求，获取已存在的实际库存数据
     *
     * @param stock 查询条件
     * @return 符合条件数据，找不到返回null
     */
    @Override
    public WmsStock findExistingStock(WmsStock stock) {
        // The lookup rules are those of getWmsStock: a match on warehouse, project and owner, plus
        // the fields that the project's granularity names.
        return getWmsStock(stock);
    }

    private WmsStock getWmsStock(WmsStock stock) {
        // The granularity string is comma-separated. The project must have an entry, because split
        // is called on it with no null check.
        Map<String, String> projectStockGranularity = stockFeignUtil.getProjectStockGranularity(stock.getProjectId());
        String stockGranularity = projectStockGranularity.get(stock.getProjectId());
        Set<String> granularitySet = Arrays.stream(stockGranularity.split(",")).collect(Collectors.toSet());
        // Warehouse center, project and owner always take part in the match. Each granularity code
        // in the set adds one more equality below. Example: a set holding only the LOCATION_ID and
        // GOODS_ID codes treats two rows that differ only by LPN or batch as the same stock.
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
            // For optional text fields, a non-blank value must match exactly and a blank value
            // matches only NULL in the table. An input of "" therefore looks for NULL, not for an
            // empty string.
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
        // getOne with false returns the first match instead of throwing when the granularity is
        // loose enough for several rows to match.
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
        // A missing inTime is set to now. The existing-row update below can pass it on when that
        // row's total was zero.
        if (wmsStock.getInTime() == null) {
            wmsStock.setInTime(LocalDateTime.now());
        }

        // Names are filled before the history row is built, so the history carries project,
        // warehouse and owner names even when the caller sent only ids.
        setNameAttribute(wmsStock);

        // The lock on the granularity key is taken before the existence check, so the lookup and
        // the insert or increment after it happen under the same key.
        redisLock.tryLock(getLockKey(wmsStock), 100L);

        // 查询待写入数据是否存在
        WmsStock existingStock = (StrUtil.isNotBlank(wmsStock.getId())) ? getById(wmsStock.getId()) : getWmsStock(wmsStock);
        if (existingStock == null) {
            existingStock = getWmsStock(wmsStock);
        }
        // originQty is 0 for a new row. It becomes the history's original quantity and decides
        // whether inTime is refreshed.
        Long originQty = existingStock == null ? 0L : existingStock.getTotalQty().longValue();
        Long qty = wmsStock.getTotalQty();

        // A negative quantity with no row to deduct from is logged and ignored: no row is created
        // and no history is written.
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
            // An existing row whose total is 0 is treated as freshly stocked and takes the new
            // inTime. Example: existing 0, add 5 gives inTime replaced and total 5. Existing 3,
            // add 5 keeps the old inTime and gives total 8.
            boolean updateInTime = originQty.equals(0L);
            // The mapper adds the total and frozen deltas to the stored row rather than writing
            // computed values, so the add is applied to what is in the table.
            baseMapper.addTotalQty(existingStock.getId(), wmsStock.getTotalQty(), wmsStock.getFrozenQty(), updateInTime, wmsStock.getInTime(), wmsStock.getLpnNo());
            stockId = existingStock.getId();
        }

        // 更新库存历史数据
        addStockHistory(stockId, wmsStock, wmsStock.getWmsStockHistoryTypeDict(), originQty, qty, originQty + qty, null, wmsStock.getWmsTaskCode());
        if (existingStock != null) {
            // Only a row that already existed is checked for running empty. A new row created with
            // a non-positive quantity is not ghosted here.
            if (originQty + qty <= 0) {
                wmsStockGhostManager.ghostification(Collections.singletonList(existingStock), I18nUtil.getMessage("WMS_A63292F3", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());
            }
        }

        // The freeze step runs last and uses the pre-update existingStock, so its original frozen
        // quantity is the value before this call.
        insertInnerFreeze(stockId, wmsStock, existingStock);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void createWmsStockBatch(List<WmsStock> wmsStocks) {
        // A null or empty list does nothing. Otherwise every item goes through createWmsStock
        // inside this one transaction, so a failure undoes the earlier items too.
        if (BeanUtils.isEmpty(wmsStocks)) {
            return;
        }
        for (WmsStock wmsStock : wmsStocks) {
            createWmsStock(wmsStock);
        }
    }

    private void setNameAttribute(WmsStock wmsStock) {
        // A project lookup also overwrites whcenterName with the project's warehouse name. The
        // warehouse lookup that follows runs only if that name is still blank.
        if (StrUtil.isBlank(wmsStock.getProjectName())) {
            WmsProjectDto wmsProject = stockFeignUtil.getProjectById(wmsStock.getProjectId());
            if (BeanUtils.isNotEmpty(wmsProject)) {
                wmsStock.setProjectName(wmsProject.getProjectName());
                wmsStock.setWhcenterName(wmsProject.getWhcenterName());
            }
        }
        // The warehouse lookup needs a non-null whcenterId. Its result is used without a null
        // check.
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
        // Applies only when all three hold: an IN_STOCK history type, the BAD goods state, and a
        // non-blank inbound order id.
        if (WmsStockHistoryTypeDict.IN_STOCK.equals(wmsStock.getWmsStockHistoryTypeDict())
                && GoodsStateEnum.BAD.getState().equals(wmsStock.getGoodsState())
                && StrUtil.isNotBlank(wmsStock.getInOrderId())) {
            // The input object takes the saved row's id, so the remote freeze detail refers to the
            // stock row that was just created or updated.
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
        // A fresh id is assigned before the lookup. It is kept only when no matching row exists;
        // otherwise the input takes the existing row's id.
        wmsStock.setId(UniqueIdUtil.getSuid());
        // Project and owner batch are forced to "-1", so the granularity lookup and getWmsStock
        // run for project "-1".
        wmsStock.setProjectId("-1");
        wmsStock.setOwnerBatchNo("-1");
        WmsStock existingStock = getWmsStock(wmsStock);
        Long originalQty = 0l;
        if (existingStock != null) {
            originalQty = existingStock.getTotalQty();
            // An existing row's total is replaced, not added to. Example: old 4, new 6 gives
            // history original 4, qty 6, after 6.
            existingStock.setTotalQty(wmsStock.getTotalQty());
            existingStock.setLpnNo(wmsStock.getLpnNo());
            updateById(existingStock);
            wmsStock.setId(existingStock.getId());
        } else {
            super.save(wmsStock);
        }
        addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.IN_STOCK, originalQty, wmsStock.getTotalQty(), wmsStock.getTotalQty(), null, wmsStock.getWmsTaskCode());
    }

    /**
     * Builds one history row and saves it on its own. A non-empty bizNo overrides the one that
     * getWmsStockHistory took from bizAttr; an empty one leaves that value as it is.
     */
    private void addStockHistory(String stockId, WmsStock wmsStock, WmsStockHistoryTypeDict historyTypeDict, Long originalQty, Long qty, Long afterQty, String remark, String bizNo) {
        WmsStockHistory wmsStockHistory = getWmsStockHistory(stockId, wmsStock, historyTypeDict, originalQty, qty, afterQty, remark);
        wmsStockHistory.setWmsTaskCode(wmsStock.getWmsTaskCode());
        if (StringUtil.isNotEmpty(bizNo)) {
            wmsStockHistory.setBizNo(bizNo);
        }
        wmsStockHistoryManager.save(wmsStockHistory);
    }


    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addStockLockHistory(List<LockStockHistoryVO> lockStockHistoryVOList) {
        // A null or empty list does nothing. Otherwise one history row per entry is built and all
        // are saved in a single batch.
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
        // Up to three filters are lifted from the query fields and passed to the mapper separately
        // as LIKE patterns. Example: lpnNo "P12" becomes "%P12%".
        String lpnNo = null;
        String locationCode = null;
        String locationName = null;
        if (BeanUtils.isNotEmpty(queryFilter.getQuerys())) {
            for (QueryField queryField : queryFilter.getQuerys()) {
                if ("lpnNo".equals(queryField.getProperty())) {
                    lpnNo = String.format("%s%s%s", "%", queryField.getValue(), "%");
                } else if ("locationCode".equals(queryField.getProperty())) {
                    locationCode = String.format("%s%s%s", "%", queryField.getValue(), "%");
                } else if ("locationName".equals(queryField.getProperty())) {
                    // The locationName field is renamed to LOCATIONS.NAME_, so the generic wrapper
                    // refers to that column. Its value is also sent to the mapper as a pattern.
                    queryField.setProperty("LOCATIONS.NAME_");
                    locationName = String.format("%s%s%s", "%", queryField.getValue(), "%");
                }
            }
        }
        // Only rows with a positive total are listed. The filter is added after the loop, so it
        // ends up in the wrapper that convert2Wrapper builds.
        queryFilter.addFilter("STOCK.TOTAL_QTY_", 0, QueryOP.GREAT, FieldRelation.AND);
        IPage<WmsStock> result = baseMapper.queryInventoryPage(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter, WmsStock.class), lpnNo, locationCode, locationName);


        // Page number, size and total are copied from the mapper result. The records, however, are
        // VOs built afterwards, so their count can differ from the page size when locations are
        // dropped.
        IPage<LocationStockVO> pageList = new Page<>(result.getCurrent(), result.getSize(), result.getTotal());
        List<WmsStock> records = result.getRecords();
        List<WmsStock> lpnNoStock = records.stream().filter(wmsStock -> StringUtil.isNotEmpty(wmsStock.getLpnNo())).collect(Collectors.toList());
        List<WmsStock> locationStock = records.stream().filter(wmsStock -> StringUtil.isEmpty(wmsStock.getLpnNo())).collect(Collectors.toList());
        // Rows without an LPN become location VOs and come first. Container VOs are appended after
        // them.
        List<LocationStockVO> locationStockVOS = convert2LocationStockVO(locationStock);
        List<LocationStockVO> lpnNoStockVOS = convert2ContainerStockVO(lpnNoStock);
        if (BeanUtils.isNotEmpty(lpnNoStockVOS)) {
            locationStockVOS.addAll(lpnNoStockVOS);
        }
        pageList.setRecords(locationStockVOS);
        return new PageList<>(pageList);
    }

    @Override
    public PageList<WmsStock> queryGoodsInventoryPage(QueryFilter<WmsStock> queryFilter) {
        // Returns one row per location code for the page. Each row carries the full stock list of
        // that location, built differently for projects whose stocktake form is GOODS. Example:
        // page rows A (L1), B (L1), C (L2) give A and C, with A holding L1's list.
        PageList<WmsStock> query = super.query(queryFilter);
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
                for (LocationStockVO vo : locationStockVOS) {
                    // Container VOs come after location VOs in the list, so for the same location
                    // code a container VO's list replaces the location VO's list in this map.
                    locationStockMap.put(vo.getLocationCode(), vo.getStockList());
                    locationNameMap.put(vo.getLocationCode(), vo.getLocationName());
                }
                rows.forEach(wmsStock -> {
                    List<WmsStock> wmsStocks = locationStockMap.get(wmsStock.getLocationCode());
                    // A row whose location was dropped by the converters maps to null here and
                    // ends with no inventory list.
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
                // GOODS-form rows are grouped only from this page's rows; no further rows are
                // loaded for them.
                locationGoodsStockMap = goodsRows.stream().collect(Collectors.groupingBy(WmsStock::getLocationCode));
            }
            // Effectively final copy so the lambda below can read the map that was reassigned
            // above.
            Map<String, List<WmsStock>> flocationGoodsStockMap = locationGoodsStockMap;
            //返回列表
            List<WmsStock> newRows = new ArrayList<>();
            Set<String> locationCodes = new HashSet<>();
            query.getRows().forEach(stock -> {
                // The first row seen for a location is kept and the later ones are dropped, so the
                // page can shrink.
                if (!locationCodes.contains(stock.getLocationCode())) {
                    stock.setLocationName(locationNameMap.get(stock.getLocationCode()));
                    if (inventoryStockListMap.containsKey(stock.getId())) {
                        stock.setInventoryStockList(inventoryStockListMap.get(stock.getId()));
                    } else {
                        List<WmsStock> wmsStocks = flocationGoodsStockMap.get(stock.getLocationCode());
                        if (BeanUtils.isNotEmpty(wmsStocks)) {
                            List<WmsStock> inventoryStockList = new ArrayList<>();
                            for (WmsStock wmsStock : wmsStocks) {
                                WmsStock copyStock = new WmsStock();
                                // Shallow copies, so the attached list holds objects separate from
                                // the page rows while sharing nested references.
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
        // One remote call fetches each project's IO_STOCK_TAKE strategies. A project is kept when
        // its list contains the GOODS form code. Projects missing from the response are treated as
        // not GOODS.
        List<String> projectIds = stocks.stream().map(WmsStock::getProjectId).distinct().collect(Collectors.toList());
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
        // Turns container-held rows into one VO each. A VO holds the location name, the number of
        // distinct goods codes, the total, and every positive-stock row on that LPN, newest first.
        // Example: LPN P1 holding G1 qty 3, G1 qty 2 and G2 qty 4 gives kindsNum 2 and totalQty 9.
        List<LocationStockVO> locationStockVOList = new ArrayList<>();
        if (BeanUtils.isNotEmpty(wmsStockList)) {
            List<String> lpnNos = wmsStockList.stream().map(WmsStock::getLpnNo).collect(Collectors.toList());
            // Stock is reloaded for all the LPNs at once, so the lists contain rows outside the
            // current page as well.
            List<WmsStock> stocks = this.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getLpnNo, lpnNos)
                .gt(WmsStock::getTotalQty, 0)
                .orderByDesc(AutoFillModel::getCreateTime)
                .orderByDesc(WmsStock::getId));
            List<String> locationCodes = stocks.stream().map(WmsStock::getLocationCode).collect(Collectors.toList());
            BeanUtils.removeDuplicate(locationCodes);
            String whCenterId = wmsContext.getCurrentWhcenterId(false);
            // Project names come only from projects of the current warehouse center. Rows of other
            // projects keep the name they have.
            List<WmsProjectDto> projects = stockFeignUtil.queryProjectListByWhcenterId(whCenterId);
            Map<String, WmsProjectDto> projectsMap = projects.stream().collect(Collectors.toMap(WmsProjectDto::getId, project -> project));
            List<WmsCargoLocationsOpenDto> list = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
            // Location data is fetched by the codes of the reloaded rows. An input row whose
            // location is not among them is skipped.
            Map<String, WmsCargoLocationsOpenDto> locationsMap = list.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, location -> location));
            Map<String, List<WmsStock>> lpnStockMap = stocks.stream().collect(Collectors.groupingBy(WmsStock::getLpnNo));
            for (WmsStock stock : wmsStockList) {
                LocationStockVO vo = new LocationStockVO();
                WmsCargoLocationsOpenDto location = locationsMap.get(stock.getLocationCode());
                if (BeanUtils.isEmpty(location)) { continue;}
                BeanUtil.copyProperties(stock, vo);
                vo.setLocationName(location.getName());
                stock.setLocationName(location.getName());
                // Two input rows on the same LPN produce two VOs that share one list object.
                List<WmsStock> wmsStocks = lpnStockMap.get(stock.getLpnNo());
                if (BeanUtils.isNotEmpty(wmsStocks)) {
                    wmsStocks.forEach(wmsStock -> {
                        if (StringUtil.isNotEmpty(wmsStock.getProjectId())) {
                            // Rows whose project id is "-1" keep their stored project name. The
                            // lookup results are written onto the reloaded row objects themselves.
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

    private List<LocationStockVO> convert2LocationStockVO(List<WmsStock> wmsStockList) {
        // Same conversion as for containers, but grouped by location code, so each VO covers all
        // positive stock on that location whatever its LPN.
        List<LocationStockVO> locationStockVOList = new ArrayList<>();
        if (BeanUtils.isNotEmpty(wmsStockList)) {
            List<String> locationCodes = wmsStockList.stream().map(WmsStock::getLocationCode).collect(Collectors.toList());
            // Rows are reloaded by location code, newest first, with id as tiebreak, and include
            // rows outside the current page.
            List<WmsStock> stocks = this.list(new LambdaQueryWrapper<WmsStock>().in(WmsStock::getLocationCode, locationCodes).gt(WmsStock::getTotalQty, 0).orderByDesc(AutoFillModel::getCreateTime).orderByDesc(WmsStock::getId));
            String whCenterId = wmsContext.getCurrentWhcenterId(false);
            List<WmsProjectDto> projects = stockFeignUtil.queryProjectListByWhcenterId(whCenterId);
            // Project names come from projects of the current warehouse center only; rows with
            // project id "-1" are left as they are.
            Map<String, WmsProjectDto> projectsMap = projects.stream().collect(Collectors.toMap(WmsProjectDto::getId, project -> project));
            List<WmsCargoLocationsOpenDto> list = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
            Map<String, WmsCargoLocationsOpenDto> locationsMap = list.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, location -> location));
            Map<String, List<WmsStock>> locationStockMap = stocks.stream().collect(Collectors.groupingBy(WmsStock::getLocationCode));
            for (WmsStock stock : wmsStockList) {
                LocationStockVO vo = new LocationStockVO();
                WmsCargoLocationsOpenDto location = locationsMap.get(stock.getLocationCode());
                // A location row whose location is not returned by the lookup is dropped from the
                // result.
                if (BeanUtils.isEmpty(location)) { continue;}
                // stock复制到vo
                BeanUtil.copyProperties(stock, vo);
                vo.setLocationName(location.getName());
                stock.setLocationName(location.getName());

                // Example: location L3 holding G1 qty 4 and G2 qty 6 gives kindsNum 2 and totalQty
                // 10.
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


    /**
     * Builds, but does not save, a history row for a lock or unlock. Locking leaves the total
     * untouched, so original and after are both totalQty and the qty is 0.
     */
    public WmsStockHistory getAddStockLockHistory(WmsStock wmsStock, WmsStockHistoryTypeDict historyTypeDict, BusinessTypeEnum businessTypeEnum, String bizNo, Long totalQty, Long lockQty, String remark) {
        if (StringUtil.isEmpty(remark)) {
            // With no remark, one of two message prefixes is chosen: one for OUT_LOCK,
            // STOCKTAKE_LOCK and MOVE_LOCK, the other for every other type. The lock quantity is
            // appended to it.
            String typeDesc = (!WmsStockHistoryTypeDict.OUT_LOCK.equals(historyTypeDict) && !WmsStockHistoryTypeDict.STOCKTAKE_LOCK.equals(historyTypeDict) && !WmsStockHistoryTypeDict.MOVE_LOCK.equals(historyTypeDict))
                ? I18nUtil.getMessage("WMS_B651D443", LocaleContextHolder.getLocale()) : I18nUtil.getMessage("WMS_C1C00484", LocaleContextHolder.getLocale());
            remark = typeDesc + lockQty;
        }
        WmsStockHistory wmsStockHistory = getWmsStockHistory(wmsStock.getId(), wmsStock, historyTypeDict, totalQty, 0L, totalQty, remark);
        // The business type is set only when given. The bizNo is always overwritten, even with
        // null, replacing what bizAttr put there.
        if (businessTypeEnum != null) {wmsStockHistory.setBusinessType(businessTypeEnum.getCode());}
        wmsStockHistory.setBizNo(bizNo);
        wmsStockHistory.setWmsTaskCode(wmsStock.getWmsTaskCode());
        return wmsStockHistory;
    }

    /**
     * Copies the identifying fields of the stock into a new history row. The direction of a change
     * is carried by the type and the original and after quantities; qty holds only the size.
     */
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
        // The absolute value is stored. Example: a deduction passed as -3 is recorded as 3.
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
        // A bizAttr on the stock overrides bizNo and business type. Its bizType must then be
        // non-null, since getCode is called on it.
        if (wmsStock.getBizAttr() != null) {
            WmsStock.BizAttr bizAttr = wmsStock.getBizAttr();
            wmsStockHistory.setBizNo(bizAttr.getBizNo());
            wmsStockHistory.setBusinessType(bizAttr.getBizType().getCode());
        }
        wmsStockHistory.setStockId(stockId);
        // Creator and updater are copied from the stock only when AuthenticationUtil reports that
        // no one is authenticated.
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
        // Allocation, including writing the new lock quantities, is done by
        // lockOutStockByStrategy. With onlyCheckStock nothing is written and no key is locked.
        List<WmsStockVO> wmsStocks = this.lockOutStockByStrategy(wmsStockDto);
        if (wmsStockDto.getOnlyCheckStock()) { return wmsStocks; }
        wmsStocks.forEach(wmsStock -> {
            // The key is computed from each allocated row's project granularity. These locks are
            // taken after the allocation has been written.
            String key = this.getLockKey(wmsStock);
            redisLock.tryLock(key, 100L);
        });
        return wmsStocks;
    }


    @Override
    @Transactional
    public void updateBatchAndReleaseLocation(List<WmsStock> wmsStockList) {
        // Every row's key is locked before the batch update writes the caller's values by id.
        for (WmsStock wmsStock : wmsStockList) {
            String key = this.getLockKey(wmsStock);
            redisLock.tryLock(key, 100L);
        }
        this.updateBatchById(wmsStockList);
        // Rows whose total the caller set to zero or below are removed physically after the
        // update, not ghosted.
        List<WmsStock> stockList = wmsStockList.stream().filter(stock -> stock.getTotalQty() <= 0).collect(Collectors.toList());
        List<String> stockIds = stockList.stream().map(WmsStock::getId).collect(Collectors.toList());
        if (!stockIds.isEmpty()) {
            this.removePhysical(stockIds);
        }
    }

    @Override
    public List<WmsStock> queryByLocation(String locationCode) {
        // A null or empty input returns an empty list. Otherwise each comma-separated value is
        // matched against both location code and location id, and only positive totals count.
        if (StringUtil.isEmpty(locationCode)) { return new ArrayList<>(); }
        String[] locationCodes = locationCode.split(",");
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.and(wrap -> wrap.in(WmsStock::getLocationCode, Arrays.asList(locationCodes))
            .or().in(WmsStock::getLocationId, Arrays.asList(locationCodes)));
        lambdaQueryWrapper.gt(WmsStock::getTotalQty, 0);
        return this.list(lambdaQueryWrapper);
    }

    /**
     * 移动锁存货时，校验库存是否可以挂锁
     * @param whCenterId whCenterId
     * @param locationCode locationCode
     * @param moveStockIds moveStockIds
     * @return CommonResult
     */
    @Override
    public CommonResult<String> checkMoveStockByLocation(String whCenterId, String projectId, String locationCode, String moveStockIds) {
        // Checks whether the stock on the given locations may take a move lock. It fails on the
        // first location whose stock has no positive total, has out-lock quantity, or has
        // stocktake quantity, naming the goods involved.
        List<String> locationCodes = Arrays.asList(locationCode.split(","));
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(WmsAutoFillModel::getWhcenterId, whCenterId)
                .eq(StringUtil.isNotEmpty(projectId), WmsAutoFillModel::getProjectId, projectId)
                .in(WmsStock::getLocationCode, locationCodes)
                .gt(WmsStock::getTotalQty, 0);
        // Only a single location is narrowed to its container. The container is looked up by the
        // lpnNo standing on the location, and if there is none, only stock without an LPN is
        // checked. With several locations, all stock on them is checked regardless of LPN.
        if(CollUtil.size(locationCodes)==1){
            WmsCargoLocationsOpenDto cargoLocation = stockFeignUtil.getCargoLocationsByCode(locationCode);
            WmsContainersOpenDto container = stockFeignUtil.getContainerByCode(cargoLocation.getLpnNo());
            if (BeanUtils.isNotEmpty(container)){
                // 有容器时，只查询该容器上的库存
                lambdaQueryWrapper.eq(WmsStock::getLpnNo, container.getCode());
            }else {
                // 无容器时，则查询无LPN号的库存
                lambdaQueryWrapper.isNull(WmsStock::getLpnNo);
            }
        }



        List<WmsStock> queryList = this.list(lambdaQueryWrapper);
        // A location with no positive stock is not a key here and is not checked at all.
        Map<String, List<WmsStock>> map = queryList.stream().collect(Collectors.groupingBy(WmsStock::getLocationCode));

        Set<String> StockIdsSet = new HashSet<>();
        // With ids given, only those rows are checked, and the other stock on the location is
        // ignored. Example: L1 holds a (qty 5, outLock 2) and c (qty 4); ids "c" pass, while no
        // ids fail on a.
        if (StringUtil.isNotEmpty(moveStockIds)){
            StockIdsSet = new HashSet<>(Arrays.asList(moveStockIds.split(",")));
        }
        for (String key : map.keySet()){
            List<WmsStock> list = map.get(key);
            Assert.isTrue(BeanUtils.isNotEmpty(list), I18nUtil.getMessage("WMS_2F6FA2F0", LocaleContextHolder.getLocale()));
            if (StringUtil.isNotEmpty(moveStockIds)){
                Set<String> finalStockIdsSet = StockIdsSet;
                long totalQty = list.stream().filter(m -> finalStockIdsSet.contains(m.getId())).mapToLong(WmsStock::getTotalQty).sum();
                Assert.isTrue(totalQty > 0, I18nUtil.getMessage("WMS_2F6FA2F0", LocaleContextHolder.getLocale()));
                List<WmsStock> lockQty = list.stream().filter(m -> finalStockIdsSet.contains(m.getId()) && m.getOutLockQty() > 0).collect(Collectors.toList());
                // Hutool Assert throws IllegalArgumentException. The message lists the names of
                // the offending goods joined with "；".
                Assert.isTrue(BeanUtils.isEmpty(lockQty), I18nUtil.getMessage("WMS_8B0409B5", LocaleContextHolder.getLocale()) + lockQty.stream().map(WmsStock::getGoodsName).collect(Collectors.joining("；")));
                List<WmsStock> stocktakeQty = list.stream().filter(m -> finalStockIdsSet.contains(m.getId()) && m.getStocktakeQty() > 0).collect(Collectors.toList());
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
        // Bulk out-lock or unlock of all positive stock on the given locations. Lock sets
        // outLockQty to the total; any other type sets it to 0. One history row per stock row is
        // written in a batch.
        Map<String, String> locationBizNoMap = new HashMap<>();
        List<String> locationCodes = Arrays.asList(locationCode.split(","));
        List<String> bizNos = StringUtil.isEmpty(bizNo) ? new ArrayList<>() : Arrays.asList(bizNo.split(","));
        // bizNos are paired with locations by position only when the two counts match; otherwise
        // every location gets "". Example: "L1,L2" with "B1,B2" gives L1→B1 and L2→B2, while
        // "L1,L2" with "B1" gives "" for both.
        for (int i = 0; i < locationCodes.size(); i++) {
            if (locationCodes.size() == bizNos.size()) {
                locationBizNoMap.put(locationCodes.get(i), bizNos.get(i));
            }else {
                locationBizNoMap.put(locationCodes.get(i), "");
            }
        }
        // A blank warehouse center falls back to the current one. If that is also empty, the
        // warehouse condition is dropped.
        if (StringUtil.isEmpty(whCenterId)) {
            whCenterId = wmsContext.getCurrentWhcenterId(false);
        }

        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StringUtil.isNotEmpty(whCenterId), WmsAutoFillModel::getWhcenterId, whCenterId)
                .in(WmsStock::getLocationCode, locationCodes)
                .gt(WmsStock::getTotalQty, 0);

        List<WmsStock> list = this.list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                // The history lock quantity: on lock, the total; on unlock, the outLock being
                // released, or the total when nothing was locked. Example: unlock of total 10 with
                // outLock 4 records 4; with outLock 0 it records 10.
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty() : wmsStock.getOutLockQty();
                if (!"lock".equals(type) && wmsStock.getTotalQty() > 0 && wmsStock.getOutLockQty() == 0) {
                    lockQty = wmsStock.getTotalQty();
                }
                // The history entry is created before outLockQty is changed, so it records the
                // values from before.
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType,
                        businessType, locationBizNoMap.get(wmsStock.getLocationCode()), wmsStock.getTotalQty(),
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
        // Same as moveLockStockByLocation, keyed by LPN: bizNos pair with LPNs only when the
        // counts match, and lock sets outLockQty to the total while unlock sets it to 0.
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
        // Ids and type must both be present. Unlike the location and LPN variants, rows are not
        // limited to a positive total, and one bizNo applies to all of them.
        Assert.isTrue(BeanUtils.isNotEmpty(ids), I18nUtil.getMessage("WMS_C7A7D0AE", LocaleContextHolder.getLocale()));
        Assert.isTrue(StringUtil.isNotEmpty(type), I18nUtil.getMessage("WMS_5D222252", LocaleContextHolder.getLocale()));
        List<WmsStock> list = this.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getId, ids)
        );
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                // Same lock-quantity rule as the other variants. Example: lock of a row with total
                // 7 sets outLockQty 7 and records 7.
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

    private String getLockKey(WmsStock wmsStock) {
        // The key comes from WmsStock.getUniqueKey with the project's granularity string, the same
        // string that getWmsStock reads. Each call makes one remote granularity lookup.
        Map<String, String> projectStockGranularity = stockFeignUtil.getProjectStockGranularity(wmsStock.getProjectId());
        return wmsStock.getUniqueKey(projectStockGranularity.get(wmsStock.getProjectId()));
    }

    /**
     * Reads the row again under its lock. A plain read may come from the transaction's snapshot,
     * taken before the lock, and miss what the last holder committed; a locking read sees it.
     */
    private WmsStock getForUpdate(String id) {
        return getOne(Wrappers.lambdaQuery(WmsStock.class).eq(WmsStock::getId, id).last("FOR UPDATE"));
    }

    /**
     * 查找可出库的库存，并按货位属性、区域优先级排序
     */
    private List<WmsStockVO> getWmsStocks(LambdaQueryWrapper<WmsStock> queryChainWrapper, WmsStockDto wmsStockDto) {
        // 查询所有物料
        List<WmsStock> allGoodsWmsStockList = baseMapper.selectList(queryChainWrapper);
        List<WmsStockVO> wmsStockList = this.checkStockLocationStatus(allGoodsWmsStockList);
        // List.sort is stable, so this first sort by region priority (ascending, null last) only
        // breaks ties left by the second sort.
        wmsStockList.sort((o1, o2) -> {
            int o1Priority = (o1.getRegionPriority() != null) ? o1.getRegionPriority() : Integer.MAX_VALUE;
            int o2Priority = (o2.getRegionPriority() != null) ? o2.getRegionPriority() : Integer.MAX_VALUE;
            return Integer.compare(o1Priority, o2Priority);
        });
        // The second sort decides the main order: location attribute descending, null last.
        // Example: A (attr 2, prio 5), B (attr 2, prio 1) and C (attr 3, prio 9) end as C, B, A.
        // The SQL order survives only as the last tiebreak.
        wmsStockList.sort((o1, o2) -> {
            int o1Priority = (o1.getLocationAttributes() != null) ? o1.getLocationAttributes() : Integer.MIN_VALUE;
            int o2Priority = (o2.getLocationAttributes() != null) ? o2.getLocationAttributes() : Integer.MIN_VALUE;
            return Integer.compare(o2Priority, o1Priority);
        });


        return wmsStockList;
    }

    /**
     * Turns stock rows into VOs that may be allocated. A row is dropped when its location is
     * unknown, its location attribute is not allowed for outbound, the location is virtual, or its
     * container exists and is disabled. For STAND regions the container's usage status must also
     * be FREE or OUT_ORDER.
     */
    private List<WmsStockVO> checkStockLocationStatus(List<WmsStock> allGoodsWmsStockList) {
        List<WmsStockVO> wmsStockList = new ArrayList<>();
        if (allGoodsWmsStockList.isEmpty()) {
            return wmsStockList;
        }
        List<String> locationCodes = allGoodsWmsStockList.stream().map(WmsStock::getLocationCode).collect(Collectors.toList());
        List<WmsCargoLocationsOpenDto> wmsCargoLocationsList = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
        // toMap needs distinct codes in the remote responses. The container code list can include
        // nulls for rows without an LPN.
        Map<String, WmsCargoLocationsOpenDto> wmsCargoLocationsMap = wmsCargoLocationsList.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, Function.identity()));
        List<String> lpnNos = allGoodsWmsStockList.stream().map(WmsStock::getLpnNo).collect(Collectors.toList());
        List<WmsContainersOpenDto> wmsContainersList = stockFeignUtil.getContainerByCodes(lpnNos);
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
            // The location attribute is parsed as an Integer, so it must be a numeric string.
            wmsStockVO.setLocationAttributes(Integer.valueOf(wmsCargoLocations.getLocationAttributes()));
            wmsStockVO.setRegionPriority(wmsCargoLocations.getRegionPriority());
            Integer regionType = wmsCargoLocations.getRegionType();
            WmsContainersOpenDto wmsContainers = null;
            // A row whose LPN has no container record is not dropped by the enabled check.
            if (wmsContainersMap.containsKey(wmsStock.getLpnNo())){
                wmsContainers = wmsContainersMap.get(wmsStock.getLpnNo());
                Integer enabled = wmsContainers.getEnabled();
                // 停用的容器不出库
                if (Objects.equals(enabled, 0)) {
                    continue;
                }
            }
            if (RegionTypeEnum.STAND.getCode().equals(regionType)) {
                // Stock in a STAND region is expected to sit in a container found above. The Java
                // assert checks this only when assertions are enabled.
                assert wmsContainers != null;
                String usageStatus = wmsContainers.getUsageStatus();
                if (CargoLocationsStatus.UsageStatus.FREE.getCode().equals(usageStatus)
                        || CargoLocationsStatus.UsageStatus.OUT_ORDER.getCode().equals(usageStatus)) {
                    wmsStockVO.setUsageStatus(usageStatus);
                    wmsStockList.add(wmsStockVO);
                } else {
                    // Instead of failing, a rejected row adds a message to ThreadMsgUtil for the
                    // caller to read, naming goods, location and statuses.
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
            // snp is read from the first candidate's goods only, since every candidate comes from
            // one goods id in lockOutStockByStrategy. A missing value becomes 1.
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
        // With snp above 1, each row with positive usage gets remainder = usageQty % snp. Example:
        // snp 6 with usage 14 gives remainder 2; usage 12 gives 0.
        if (snp > 1) {
            Integer finalSnp = snp;
            // 遍历列表并设置余数
            wmsStock.stream().filter(item -> item.getUsageQty() > 0).forEach(item -> item.setRemainder(getRemainder(item.getUsageQty(), finalSnp)));
            // 检查是否所有对象的 remainder 都等于 0
            long count = wmsStock.stream().filter(item -> item.getUsageQty() > 0 && item.getRemainder() > 0).count();
            // The re-sort with sortStockList happens only if some remainder is non-zero. It
            // replaces the order from getWmsStocks, and sortStockList needs regionPriority and
            // remainder set on every row.
            if (count > 0) {
                sortStockList(wmsStock, wmsStockDto.getStrategy());
            }
        }
        calAssignStockBySnp(orderQty, wmsStock, wmsStockDto, totalQtySum, wmsStockVOList, wmsStocksList);

        if (wmsStockDto.getOnlyCheckStock()) {
            return wmsStockVOList;
        }
        // 对这些库存汇总锁定
        this.saveOrUpdateBatch(wmsStocksList);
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
            if (regionPriorityCompare != 0) {
                return regionPriorityCompare;
            }
            // 2. 如果 策略为 批号/父批号 ，则按照批号比较;否则按照入库时间升序比较
            if (OutStrategyDict.OUT_BY_BATCH.equals(strategy)) {
                // Under OUT_BY_BATCH a null owner batch compares as "", so it sorts before any
                // batch number.
                String batchNo1 = o1.getOwnerBatchNo() != null ? o1.getOwnerBatchNo() : "";
                String batchNo2 = o2.getOwnerBatchNo() != null ? o2.getOwnerBatchNo() : "";
                int batchCompare = batchNo1.compareTo(batchNo2);
                if (batchCompare != 0) {
                    return batchCompare;
                }
            } else {
                // Otherwise a null inTime counts as 0, so it sorts first. UTC only serves to turn
                // LocalDateTime into comparable seconds.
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
        // Walks the rows in their given order and assigns min(usage, still needed) until orderQty
        // is reached. Example: order 10 with usages 4, 0, 8 gives 4, skips the 0, then 6, and the
        // third row stays partly free. snp plays no part in the amounts, only in the order set
        // earlier.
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
            // Both lists receive the same objects: one is returned to the caller, the other is
            // saved.
            wmsStockVOList.add(wmsStockVO);
            wmsStocksList.add(wmsStockVO);
            totalQtySum.addAndGet(actualAssign);
        }
    }

    private static long findMaxQty(long qty, int snp) {
        return ((qty / snp) * snp);
    }

    /**
     * Called only for rows with positive usage, so the result lies between 0 and snp - 1.
     */
    private static Long getRemainder(Long orderQty, int snp) {
        return (orderQty % snp);
    }

    @Override
    public List<WmsStockVO> lockOutStockByStrategy(WmsStockDto wmsStockDto) {
        // Builds the candidate query for one goods line and then allocates from it.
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
        // Project, goods and goods state are always part of the match. The other conditions apply
        // only when their value is non-empty.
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
        if (OutStrategyDict.FIFO.equals(strategy)) {
            lambdaQueryWrapper.orderByAsc(WmsStock::getInTime);
        } else if (OutStrategyDict.OUT_BY_BATCH.equals(strategy)) {
            lambdaQueryWrapper.orderByAsc(WmsStock::getOwnerBatchNo);
        } else {
            lambdaQueryWrapper.orderByAsc(WmsStock::getInTime);
        }

        // 再按可用数量 (TOTAL_QTY_ - OUT_LOCK_QTY_ - FROZEN_QTY_ - STOCKTAKE_QTY_ ) 排序
        if (OutStrategyDict.FIRST_COMPLETE_THEN_ZERO.equals(strategy2)) {
            // last() appends raw SQL to the end of the statement, so this second sort key on
            // available quantity depends on it being the final clause.
            lambdaQueryWrapper.last(", (TOTAL_QTY_ - OUT_LOCK_QTY_ - FROZEN_QTY_ - STOCKTAKE_QTY_ ) DESC ");
        } else if (OutStrategyDict.LAST_COMPLETE_THEN_ZERO.equals(strategy2)) {
            lambdaQueryWrapper.last(", (TOTAL_QTY_ - OUT_LOCK_QTY_ - FROZEN_QTY_ - STOCKTAKE_QTY_ ) ASC ");
        } else {
            lambdaQueryWrapper.last(", (TOTAL_QTY_ - OUT_LOCK_QTY_ - FROZEN_QTY_ - STOCKTAKE_QTY_ ) ASC ");
        }
        // The Java sorts in getWmsStocks, and possibly sortStockList, reorder these rows. The SQL
        // order survives only among rows those sorts consider equal.
        List<WmsStockVO> wmsStockList = this.getWmsStocks(lambdaQueryWrapper, wmsStockDto);
        // longValue drops any fraction. Example: an order quantity of 2.7 allocates 2.
        return getStockVOList(orderQty.longValue(), wmsStockList, wmsStockDto);
    }

    @Override
    public List<WmsStock> queryOutStock(List<WmsStockDto> wmsStockDtoList) {
        // Builds one OR-ed group of conditions per dto. SQL gives AND a higher precedence, so each
        // dto's conditions stay together. An empty dto list adds no conditions and returns every
        // row in the table.
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery(WmsStock.class);
        for (int i = 0; i < wmsStockDtoList.size(); i++) {
            WmsStockDto task = wmsStockDtoList.get(i);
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
        // Candidates are rows of the goods code in the warehouse with no out-lock and a positive
        // total.
        LambdaQueryWrapper<WmsStock> wrap = Wrappers.lambdaQuery(WmsStock.class).eq(WmsStock::getWhcenterId, wmsStock.getWhcenterId())
            .eq(WmsStock::getGoodsCode, wmsStock.getGoodsCode()).lt(WmsStock::getOutLockQty, 1).gt(WmsStock::getTotalQty, 0);
        List<WmsStock> wmsStocks = this.list(wrap);

        // 过滤上架虚拟库位
        if (BeanUtils.isNotEmpty(wmsStocks)) {
            // 筛选出虚拟库位
            List<String> locationCodes = wmsStocks.stream().map(WmsStock::getLocationCode).collect(Collectors.toList());
            Set<String> virtualLocationCodes = getVirtualLocationCodes(locationCodes);
            wmsStocks = wmsStocks.stream().filter(item -> !virtualLocationCodes.contains(item.getLocationCode())).collect(Collectors.toList());
        }

        // 过滤禁用容器
        if (BeanUtils.isNotEmpty(wmsStocks)) {
            Collection<String> disabledContainerCodes = stockFeignUtil.getDisabledContainerCodes();
            wmsStocks = wmsStocks.stream().filter(item -> !disabledContainerCodes.contains(item.getLpnNo())).collect(Collectors.toList());
        }

        // The requested totalQty is compared with the number of rows, not with summed quantities:
        // each row counts as one. Example: requesting 5 with 32 rows found returns 25 rows (5 plus
        // at most 20 more); with 3 rows found, an error is returned.
        if (wmsStocks.size() < wmsStock.getTotalQty()) {
            return CommonResult.error(I18nUtil.getMessage("WMS_11752407", LocaleContextHolder.getLocale()));
        }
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
        // Collects the codes to exclude: locations whose type is virtual or whose attribute is
        // anything other than STORAGE_GOODS. Locations that the remote call does not return are
        // not excluded.
        Set<String> virtualLocationCodes = new HashSet<>();
        if(BeanUtils.isNotEmpty(locationCodes)){
            List<WmsCargoLocationsOpenDto> list = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
            if(BeanUtils.isNotEmpty(list)){
                virtualLocationCodes = list.stream()
                    // 筛选出虚拟库位
                    .filter(item -> StrUtil.equals(item.getLocationType(), LocationTypeDict.VIRTUAL.getCode()) || !StrUtil.equals(item.getLocationAttributes(), CargoLocationsStatus.LocationAttributes.STORAGE_GOODS.getCode()))
                    .map(WmsCargoLocationsOpenDto::getCode)
                    .collect(Collectors.toSet());
            }
        }
        return virtualLocationCodes;
    }

    @Override
    @Transactional
    public CommonResult<String> lockContainerOutWmsStock(List<String> stockIds, String bizNo) {
        // The update wrapper serves here only as an id IN condition. Unknown ids are ignored, and
        // rows are not limited to a positive total.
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
                // The history entry records the outLock being released, read before it is set to 0
                // below.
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
        // Totals are written as 0 and the rows are then removed physically. The histories take
        // their quantities from the caller's objects, not from the table.
        List<String> ids = wmsStocks.stream().map(WmsStock::getId).collect(Collectors.toList());
        // 清空库存
        this.update(new LambdaUpdateWrapper<WmsStock>().set(WmsStock::getTotalQty,0).in(WmsStock::getId,ids));
        // 添加库存历史
        wmsStocks.forEach(wmsStock -> {
            // History original and qty both equal the caller's total and after is 0. Example: a
            // total of 6 gives 6 → 0 with qty 6.
            this.addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.OUT_STOCK, wmsStock.getTotalQty(), wmsStock.getTotalQty(),0L, null, wmsStock.getWmsTaskCode());
        });
        // 物理删除库存
        this.removePhysical(ids);
        return CommonResult.ok();
    }

    @Override
    public List<WmsStock> queryUseStockByLpnNo(String containerCode){
        // Splits on commas and delegates. An empty string becomes one empty code.
        List<String> lpnNos = Arrays.asList(containerCode.split(","));
        return this.queryUseStockByLpnNos(lpnNos);
    }

    @Override
    public List<WmsStock> queryUseStockByLocationCode(String locationCode) {
        // Positive-total rows on any of the comma-separated location codes.
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.in(WmsStock::getLocationCode, Arrays.asList(locationCode.split(",")))
                .gt(WmsStock::getTotalQty, 0);
        return list(lambdaQueryWrapper);
    }

	@Override
    public PageList<WmsStock> queryStockSummary(QueryFilter<WmsStock> queryFilter) {
        // Summary page. The sub-warehouse flag works as in query; without it, non-admin users see
        // only their own projects.
        Map<String, Object> params = queryFilter.getParams();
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
                throw new RuntimeException(e);
            }
        } else { //不包含下级仓库
            //非管理员用户按项目进行数据隔离查询
            if (!ContextUtil.getCurrentUser().isAdmin()) {
                //按登录用户查询其所属项目信息
                String currentUserId = ProjectQueryFilterUtil.getCurrentFromSystemUserId();
                //查询当前用户所属所有project项目id
                List<String> projectIdsByUserId = ProjectUtils.getProjectIdsByUserId(currentUserId);
                // A non-admin user with no projects gets an error instead of an empty page.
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
        queryWrapper.eq(StrUtil.isNotBlank(batchNo), WmsStock::getOwnerBatchNo, batchNo);
        // ne 0 keeps negative totals as well as positive ones.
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
        Assert.isTrue(targetQty != null && targetQty >= 0, I18nUtil.getMessage("WMS_22699C47", LocaleContextHolder.getLocale()));
        //带有redis锁查询校验
        WmsStock wmsStock = this.get(id);
        redisLock.tryLock(this.getLockKey(wmsStock), 100L);
        wmsStock = this.getForUpdate(id);
        Long totalQty = wmsStock.getTotalQty().longValue();
        Long occupyQty = wmsStock.getOccupyQty();
        // The target may not drop below the occupied quantity, and a row whose total is already 0
        // cannot be adjusted.
        if (targetQty < occupyQty) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_C6C1806A", LocaleContextHolder.getLocale()));
        }
        if (totalQty == 0L) {
            throw new BaseException(I18nUtil.getMessage("WMS_B0343414", LocaleContextHolder.getLocale()));
        }
        // When a batch number is given and differs from the stored one, the old-to-new batch
        // change goes into the remark before the history is written.
        if (StringUtil.isNotEmpty(stockAdjustData.getOwnerBatchNo()) && !wmsStock.getOwnerBatchNo().equals(stockAdjustData.getOwnerBatchNo())) {
            //批次不相同，需要在备注中记录批次的变化情况
            String remark = String.format(I18nUtil.getMessage("WMS_555A4ED6", LocaleContextHolder.getLocale()), StringUtil.isNotEmpty(stockAdjustData.getRemark()) ? stockAdjustData.getRemark() : "", StringUtil.isNotEmpty(stockAdjustData.getRemark()) ? "；" : "", wmsStock.getOwnerBatchNo(), stockAdjustData.getOwnerBatchNo());
            stockAdjustData.setRemark(remark);
        }
        //添加库存历史
        addStockHistory(id, wmsStock, WmsStockHistoryTypeDict.ADJUST, totalQty, Math.abs(totalQty - targetQty), targetQty, stockAdjustData.getRemark(), null);
        // At target 0 the total is not written here: the row goes to ghostification instead.
        // Whether it still shows up in the emptiness checks below depends on what ghostification
        // did to it.
        if (targetQty == 0L) {
            //如果目标数量为 0，则应该使该库存幽灵化
            wmsStockGhostManager.ghostification(Collections.singletonList(wmsStock), I18nUtil.getMessage("WMS_AF167B88", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());

            //如果容器查不到库存，则将容器设置为空闲闲置状态
            String lpnNo = wmsStock.getLpnNo();
            if (StrUtil.isNotBlank(lpnNo)) {
                //先查当前容器下的库存
                List<WmsStock> list = this.queryUseStockByLpnNo(lpnNo);
                //如果容器下库存为空，则需要将容器设置为空闲闲置
                if (CollUtil.isEmpty(list)) {
                    //设置容器为空闲，且不占用
                    ContainersStatusOpenDto containersStatusVo = new ContainersStatusOpenDto();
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
            // The location is freed only when no positive-total row remains on it.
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
            // For a non-zero target the total is set directly, and the batch number only when one
            // was given.
            updateWrapper.set(StringUtil.isNotEmpty(stockAdjustData.getOwnerBatchNo()), WmsStock::getOwnerBatchNo, stockAdjustData.getOwnerBatchNo());
            this.update(updateWrapper);
        }
        return totalQty;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long freeze(String id, Long frozenQty) {
        // Freezes part of a row's available quantity and returns that available quantity as it was
        // before. Example: usage 7 with 3 already frozen, freezing 5 gives frozen 8 and returns 7.
        Assert.isTrue(frozenQty != null && frozenQty > 0, I18nUtil.getMessage("WMS_DBF37A9E", LocaleContextHolder.getLocale()));
        WmsStock wmsStock = this.get(id);
        // The body runs inside executeWithLock with 5000L passed as its last argument. The row is
        // re-read with a locking read inside the lock.
        return redisLock.executeWithLock(this.getLockKey(wmsStock), () -> {
            WmsStock wmsStockLock = this.getForUpdate(id);
            Long originFrozenQty = wmsStockLock.getFrozenQty().longValue();
            //FIXME 待确认，冻结时是否需要考虑在途和占用数量(占用数量高于总数量排除的情况)
            Long canFreezeQty = wmsStockLock.getUsageQty().longValue();
            if (frozenQty > canFreezeQty) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_807B8998", LocaleContextHolder.getLocale()));
            }
            LambdaUpdateWrapper<WmsStock> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.eq(WmsStock::getId, id);
            // The increment is done in SQL against the stored value rather than by writing a value
            // computed in Java.
            updateWrapper.setSql("FROZEN_QTY_ = FROZEN_QTY_ + " + frozenQty);
            this.update(updateWrapper);
            this.addStockHistory(id, wmsStockLock, WmsStockHistoryTypeDict.INNER_FREEZE, originFrozenQty, frozenQty, originFrozenQty + frozenQty, null, null);
            return canFreezeQty;
        }, 5000L);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Long thaw(String id, Long thawQty) {
        // Reduces the frozen quantity and returns the frozen quantity as it was before. Example:
        // frozen 8, thawing 3 gives 5 and returns 8; thawing 9 fails.
        Assert.isTrue(thawQty != null && thawQty > 0, I18nUtil.getMessage("WMS_4DDED85A", LocaleContextHolder.getLocale()));
        WmsStock wmsStock = this.get(id);
        return redisLock.executeWithLock(this.getLockKey(wmsStock), () -> {
            WmsStock wmsStockLock = this.getForUpdate(id);
            Long frozenQty = wmsStockLock.getFrozenQty().longValue();
            if (thawQty > wmsStockLock.getFrozenQty()) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_38035672", LocaleContextHolder.getLocale()));
            }
            LambdaUpdateWrapper<WmsStock> updateWrapper = Wrappers.lambdaUpdate();
            updateWrapper.eq(WmsStock::getId, id);
            // Decremented in SQL. The check above keeps the result from going below 0 for the
            // re-read value.
            updateWrapper.setSql("FROZEN_QTY_ = FROZEN_QTY_ - " + thawQty);
            this.update(updateWrapper);
            this.addStockHistory(id, wmsStockLock, WmsStockHistoryTypeDict.THAW, frozenQty, thawQty, frozenQty - thawQty, null, null);
            return frozenQty;
        }, 5000L);
    }

    @Override
    public PageList<WmsStock> queryMovePage(QueryFilter<WmsStock> queryFilter, String ownerId) {
        String tenantId = baseContext.getCurrentTenantId();
        // An empty owner id is passed on as null, together with the current tenant id.
        if (StringUtil.isEmpty(ownerId)) {
            ownerId = null;
        }
        IPage<WmsStock> result = this.baseMapper.queryMovePage(convert2IPage(queryFilter.getPageBean()), convert2Wrapper(queryFilter, WmsStock.class), ownerId, tenantId);
        return new PageList<>(result);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public String importData(List<WmsStockImportVO> data) {
        // Runs first, so a purchase-order and plan conflict aborts before any other check.
        this.checkImportPoNoAndPlanNo(data);
        StringBuilder errorMsg = new StringBuilder();
        List<String> boxNoList = data.stream().filter(item -> StringUtil.isNotEmpty(item.getBoxNo())).map(WmsStockImportVO::getBoxNo).collect(Collectors.toList());
        if (BeanUtils.isNotEmpty(boxNoList)) {
            // Box numbers must be unique within the file, must not hold positive stock already,
            // and must not appear on putaway details.
            Assert.isTrue(boxNoList.size() == boxNoList.stream().distinct().count(), I18nUtil.getMessage("WMS_8709EF81", LocaleContextHolder.getLocale()));
            //已入库检测
            List<WmsStock> list = this.list(new LambdaQueryWrapper<WmsStock>().gt(WmsStock::getTotalQty, 0).and(w -> {
                // The box numbers are split into chunks of 1000, each its own IN, OR-ed inside one
                // group. Example: 2500 numbers give three IN lists.
                CollUtil.split(boxNoList, 1000).forEach(boxNoListPart -> {
                    w.or().in(WmsStock::getBoxNo, boxNoListPart);
                });
            }));
            Assert.isTrue(BeanUtils.isEmpty(list), I18nUtil.getMessage("WMS_636F18C1", LocaleContextHolder.getLocale()) + list.stream().map(WmsStock::getBoxNo).collect(Collectors.joining(",")));
            // 上架检测
            List<WmsPurchaseOrderDetailDto> putawayDetails = inPurchaseOrderFeignClient.getByBoxNo(String.join(",", boxNoList)).getValue();
            org.springframework.util.Assert.isTrue(BeanUtils.isEmpty(putawayDetails), I18nUtil.getMessage("WMS_2549C720", LocaleContextHolder.getLocale()) + putawayDetails.stream().map(WmsPurchaseOrderDetailDto::getBoxNo).collect(Collectors.joining(",")));
        }
        //遍历出筛选出的项目编码
        List<String> projectCodeList = data.stream().map(WmsStockImportVO::getProjectCode).distinct().collect(Collectors.toList());
        List<WmsProjectDto> wmsProjectList = stockFeignUtil.queryProjectListByCodes(projectCodeList);
        Set<String> projectIdList = wmsProjectList.stream().map(WmsProjectDto::getId).collect(Collectors.toSet());
        // Lookups are keyed by code and keep the first entry when codes repeat.
        Map<String, WmsProjectDto> projectMap = wmsProjectList.stream().collect(Collectors.toMap(WmsProjectDto::getProjectCode, Function.identity(), (oldValue, newValue) -> oldValue));
        Map<String, String> projectStockGranularity = stockFeignUtil.getProjectStockGranularity(new ArrayList<>(projectIdList));

        List<String> ownerCodeList = data.stream().map(WmsStockImportVO::getOwnerCode).distinct().collect(Collectors.toList());
        List<WmsPartnerDto> wmsOwnerList = stockFeignUtil.queryPartnerListByCodes(ownerCodeList);
        Map<String, WmsPartnerDto> ownerMap = wmsOwnerList.stream().collect(Collectors.toMap(WmsPartnerDto::getPartnerCode, Function.identity(), (oldValue, newValue) -> oldValue));

        List<String> locationCodes = data.stream().map(WmsStockImportVO::getLocationCode).distinct().collect(Collectors.toList());
        List<WmsCargoLocationsOpenDto> wmsLocationList = stockFeignUtil.getCargoLocationsByCodes(locationCodes);
        Map<String, WmsCargoLocationsOpenDto> locationMap = wmsLocationList.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, Function.identity(), (oldValue, newValue) -> oldValue));

        // One batch number serves the whole import. It is assigned only where the owner batch is
        // null; an empty string is kept.
        String batchNo = batchNoGenerator.generate();
        List<WmsProjectOwnerOpenDto> wmsProjectOwners = stockFeignUtil.queryProjectOwnerListByProjectIds(projectIdList);

        Set<String> goodsCodeList = data.stream().map(WmsStockImportVO::getGoodsCode).collect(Collectors.toSet());
        // Goods are fetched by code across every owner (null owner id) and keyed as
        // ownerId_goodsCode, so each row later picks the goods of its own owner.
        List<WmsGoodsOpenDto> wmsGoodsList = stockFeignUtil.queryGoodsListByCodes(null, goodsCodeList);
        Map<String, WmsGoodsOpenDto> goodsMap = wmsGoodsList.stream().collect(Collectors.toMap(item -> item.getOwnerId() + "_" + item.getGoodsCode(), Function.identity(), (oldValue, newValue) -> oldValue));

        // Rows missing goods code, owner code, goods state, project code or location code are
        // dropped here without an error. An error is added only when every row is dropped.
        List<WmsStockImportVO> stockImportVOList = data.stream().filter(item -> StringUtil.isNotEmpty(item.getGoodsCode()) && StringUtil.isNotEmpty(item.getOwnerCode()) && StringUtil.isNotEmpty(item.getGoodsState()) && StringUtil.isNotEmpty(item.getProjectCode()) && StringUtil.isNotEmpty(item.getLocationCode())).collect(Collectors.toList());
        if (stockImportVOList.isEmpty()) {
            errorMsg.append(I18nUtil.getMessage("WMS_332994D2", LocaleContextHolder.getLocale()));
        }

        Map<String, List<WmsStockImportVO>> calRepeatStockMap = stockImportVOList.stream()
                .collect(Collectors.groupingBy(item -> {
                    // An unknown project code fails this assertion during grouping and aborts the
                    // whole import at once, instead of being collected as an error.
                    WmsProjectDto wmsProject1 = projectMap.get(item.getProjectCode());
                    Assert.isTrue(BeanUtils.isNotEmpty(wmsProject1), String.format(I18nUtil.getMessage("WMS_EAC52F66", LocaleContextHolder.getLocale()), item.getProjectCode()));
                    String stockGranularity = projectStockGranularity.get(wmsProject1.getId());
                    // Rows with the same granularity key form one group.
                    return item.getUniqueKey(stockGranularity);
                }));
        List<WmsStockImportVO> prepareData = new ArrayList<>();
        calRepeatStockMap.forEach((key, value) -> {
            if (value.size() == 1) {
                prepareData.addAll(value);
            } else {
                WmsStockImportVO wmsStockImportVO = value.get(0);
                // Groups of several rows are added into the first row. Example: quantities 2, 3
                // and 4 give the first row a total of 9, and the other rows are discarded.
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
                prepareData.add(wmsStockImportVO);
            }
        });

        List<WmsStock> list = new ArrayList<>();
        for (WmsStockImportVO vo : prepareData) {
            if (StringUtil.isEmpty(vo.getGoodsCode()) || StringUtil.isEmpty(vo.getOwnerCode())) continue;
            if (StringUtil.isEmpty(vo.getGoodsState())) {
                errorMsg.append(I18nUtil.getMessage("WMS_77C3EE0E", LocaleContextHolder.getLocale())).append(vo.getGoodsState()).append(I18nUtil.getMessage("WMS_281BADA7", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            // Only a null owner batch takes the generated batch number.
            if (vo.getOwnerBatchNo() == null) {
                vo.setOwnerBatchNo(batchNo);
            }
            WmsStock wmsStock = new WmsStock();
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

            // The owner must be linked to at least one imported project. Otherwise the row gets
            // the same error text as an unknown owner.
            List<WmsProjectOwnerOpenDto> wmsProjectOwners1 = wmsProjectOwners.stream().filter(item -> item.getOwnerId().equals(wmsPartner.getId())).collect(Collectors.toList());
            if (wmsProjectOwners1.isEmpty()) {
                errorMsg.append(I18nUtil.getMessage("WMS_DD3DDD33", LocaleContextHolder.getLocale())).append(vo.getOwnerCode()).append(I18nUtil.getMessage("WMS_D7D11654", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
            Set<String> projectIdSet = wmsProjectOwners1.stream().map(WmsProjectOwnerOpenDto::getProjectId).collect(Collectors.toSet());
            // The row's project must be linked to the owner and carry the row's code. If not, the
            // error is recorded but the row goes on; the final error check then stops the import
            // before saving.
            List<WmsProjectDto> collect = wmsProjectList.stream().filter(item -> projectIdSet.contains(item.getId()) && item.getProjectCode().equals(vo.getProjectCode())).collect(Collectors.toList());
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
            // Goods are looked up under the row's own owner, as ownerId_goodsCode.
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

        // An early stop only when no row is usable. Otherwise errors are kept until the LPN check
        // below, so all problems are reported together.
        if (list.isEmpty() && errorMsg.length() > 0) {
            throw new BaseException(errorMsg.toString());
        }
        Set<String> goodsCode = list.stream().map(WmsStock::getGoodsCode).collect(Collectors.toSet());
        // Candidate existing rows share a goods code, and are further restricted by LPN number
        // when every imported row has one.
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = LambdaQueryWrapperUtil.handleInWrapper(Wrappers.lambdaQuery(WmsStock.class), WmsStock::getGoodsCode, goodsCode);
        Set<String> lpnNos = list.stream().map(WmsStock::getLpnNo).filter(StringUtil::isNotEmpty).collect(Collectors.toSet());
        if (!lpnNos.isEmpty() && list.stream().allMatch(item -> StringUtil.isNotEmpty(item.getLpnNo()))) {
            LambdaQueryWrapperUtil.handleInWrapper(lambdaQueryWrapper, WmsStock::getLpnNo, lpnNos);
        }
        List<WmsStock> wmsStocks = this.list(lambdaQueryWrapper);
        // toMap has no merge function, so existing candidate rows must have distinct keys;
        // duplicates throw.
        Map<String, WmsStock> stringWmsStockMap = wmsStocks.stream().collect(Collectors.toMap(item -> {
            String stockGranularity = projectStockGranularity.get(item.getProjectId());
            return item.getUniqueKey(stockGranularity);
        }, item -> item));
        List<WmsStock> saveOrUpdateList = new ArrayList<>();
        List<WmsStock> checkStockList = new ArrayList<>(wmsStocks);
        list.forEach(item -> {
            String stockGranularity = projectStockGranularity.get(item.getProjectId());
            String key = item.getUniqueKey(stockGranularity);
            if (stringWmsStockMap.containsKey(key)) {
                // The stored row is copied and the import's quantities are added to the copy.
                // Example: an existing total of 10 and an import of 4 give 14. The LPN is taken
                // from the import even when blank, and the box number only when given.
                WmsStock wmsStock = BeanUtil.copyProperties(stringWmsStockMap.get(key), WmsStock.class);
                wmsStock.setTotalQty(wmsStock.getTotalQty() + item.getTotalQty());
                wmsStock.setOutLockQty(wmsStock.getOutLockQty() + item.getOutLockQty());
                wmsStock.setFrozenQty(wmsStock.getFrozenQty() + item.getFrozenQty());
                wmsStock.setStocktakeQty(wmsStock.getStocktakeQty() + item.getStocktakeQty());
                wmsStock.setLpnNo(item.getLpnNo());
                if (StringUtil.isNotEmpty(item.getBoxNo())) wmsStock.setBoxNo(item.getBoxNo());
                saveOrUpdateList.add(wmsStock);
            } else {
                saveOrUpdateList.add(item);
                // Rows without a match are inserted. They also join the candidates for the LPN
                // check, next to the existing rows as stored.
                checkStockList.add(item);
            }
        });
        // An LPN with usable stock may sit on only one location. Example: LPN P1 stored at L1 and
        // imported at L2 is an error.
        Map<String, List<WmsStock>> lpnNoStock = checkStockList.stream()
                .filter(item -> item.getUsageQty() > 0 && StringUtil.isNotEmpty(item.getLpnNo()))
                .collect(Collectors.groupingBy(WmsStock::getLpnNo));
        lpnNoStock.forEach((lpnNo, wmsStockList) -> {
            Set<String> locationCodeSet = wmsStockList.stream().map(WmsStock::getLocationCode).collect(Collectors.toSet());
            if (locationCodeSet.size() > 1) {
                errorMsg.append(I18nUtil.getMessage("WMS_90262FD8", LocaleContextHolder.getLocale())).append(lpnNo).append(I18nUtil.getMessage("WMS_726A042A", LocaleContextHolder.getLocale())).append(locationCodeSet.toString());
            }
        });
        if (errorMsg.length() > 0) {
            throw new BaseException(errorMsg.toString());
        }
        // New rows have no id and are inserted, getting an id here. addImportStockHistory then
        // refers to that id.
        this.saveOrUpdateBatch(saveOrUpdateList);
        // The merge above works on copies, so the map still holds the quantities from before the
        // import.
        this.addImportStockHistory(saveOrUpdateList, stringWmsStockMap, projectStockGranularity);
        return "";
    }

    /**
     * 检测持久层是否存在相同采购单号
     */
    private Map<String, String> checkImportPoNoAndPlanNo(List<WmsStockImportVO> importDatas) {
        // Each purchase order (prop2) may go with only one plan (prop1), blank plan counting as
        // "", both within the file and against existing stock. Row numbers in messages are index +
        // 2. Example: PO1/PL1 followed by PO1/PL2 fails on the second item, reported as row 3.
        Map<String, String> poNoToPlanNoMap = new HashMap<>();
        for (int i = 0; i < importDatas.size(); i++) {
            WmsStockImportVO importVo = importDatas.get(i);
            String poNo = importVo.getProp2();
            String planNo = importVo.getProp1();
            int rowIndex = i + 2;
            if (StrUtil.isBlank(poNo) && StrUtil.isBlank(planNo)) {
                continue;
            }
            if (StrUtil.isNotBlank(poNo)) {
                String planNoKey = StrUtil.isNotBlank(planNo) ? planNo : "";
                // The first plan seen for a purchase order wins within the file. Later rows must
                // match it.
                if (poNoToPlanNoMap.containsKey(poNo)) {
                    String existingPlanNo = poNoToPlanNoMap.get(poNo);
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
                    // When the table holds several rows for a purchase order, the first row's plan
                    // is used for the comparison.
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
        // Writes one import history per saved row, comparing with the total from before the
        // import. Example: before 10, saved 14 gives qty 4 and after 14. A new row is recorded as
        // 0 → its total under the id assigned on save.
        if (BeanUtils.isNotEmpty(saveOrUpdateList)) {
            List<WmsStockHistory> wmsStockHistories = new ArrayList<>();
            saveOrUpdateList.forEach(
                    item -> {
                        String stockGranularity = projectStockGranularity.get(item.getProjectId());
                        String key = item.getUniqueKey(stockGranularity);
                        WmsStockHistory wmsStockHistory = null;
                        if (stringWmsStockMap.containsKey(key)) {
                            WmsStock existingStock = stringWmsStockMap.get(key);
                            if (BeanUtils.isNotEmpty(existingStock)) {
                                Long originQty = existingStock == null ? 0L : existingStock.getTotalQty();
                                Long qty = item.getTotalQty() - originQty;
                                wmsStockHistory = getWmsStockHistory(existingStock.getId(), item, WmsStockHistoryTypeDict.IMPORT, originQty, qty, originQty + qty, "");

                                // A merged row that ends at or below zero is ghosted, using the
                                // stored row as it was before the import.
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
            // All histories are written in one batch call.
            wmsStockHistoryManager.saveOrUpdateBatch(wmsStockHistories);
        }
    }

    /**
     * 空器具导入
     */
    @Override
    public String emptyContainerImport(List<WmsStockImportVO> data) {
        // Imports empty-container goods. Every row is assigned to the current warehouse center and
        // its default partner, and is merged into existing rows by a fixed key instead of by
        // project granularity.
        String currentWhcenterId = wmsContext.getCurrentWhcenterId(false);
        //1。 数据校验
        //校验货主
        List<String> ownerCodeList = data.stream()
                .map(WmsStockImportVO::getOwnerCode)
                .distinct()
                .collect(Collectors.toList());

        List<WmsPartnerDto> wmsOwnerList = stockFeignUtil.queryPartnerListByCodes(ownerCodeList);
        WmsPartnerDto centerDefault = stockFeignUtil.getCurrentCenterDefault(currentWhcenterId);
        // The current warehouse center must have a default partner.
        Assert.isTrue(BeanUtils.isNotEmpty(centerDefault), I18nUtil.getMessage("WMS_927C6774", LocaleContextHolder.getLocale()));

        //伙伴类型是不是货主
        Set<String> errorPartnerCodes = wmsOwnerList
                .stream()
                .filter(item -> !centerDefault.getPartnerCode().equals(item.getPartnerCode()))
                .map(WmsPartnerDto::getPartnerCode)
                .collect(Collectors.toSet());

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
        List<WmsGoodsOpenDto> wmsGoodsList = stockFeignUtil.queryGoodsListByCodes(centerDefault.getId(), goodsCodeList);

        // Every goods found under the default partner must be of the CONTAINER type, or the whole
        // import fails.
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
        // 遍历分组后的数据,对相同的库存进行数量相加   将所有数量相加，存入一条数据中
        calRepeatStockMap.forEach((key, value) -> {
            if (value.size() == 1) {
                // 如果只有一条记录，无需处理，直接添加到准备好的数据中
                prepareData.addAll(value);
            } else {
                WmsStockImportVO wmsStockImportVO = value.get(0);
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
                prepareData.add(wmsStockImportVO);
            }
        });

        List<WmsStock> list = new ArrayList<>();
        for (WmsStockImportVO vo : prepareData) {
            //商品编码或货主编码为空的直接跳过
            if (StringUtil.isEmpty(vo.getGoodsCode()) || StringUtil.isEmpty(vo.getOwnerCode())) {
                continue;
            }
            //库存状态为空
            if (StringUtil.isEmpty(vo.getGoodsState())) {
                errorMsg.append(I18nUtil.getMessage("WMS_77C3EE0E", LocaleContextHolder.getLocale())).append(vo.getGoodsState()).append(I18nUtil.getMessage("WMS_281BADA7", LocaleContextHolder.getLocale())).append("<br/>");
                continue;
            }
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
            wmsStock.setInTime(LocalDateTime.now());
            list.add(wmsStock);
        }
        // 2.数据存储
        //查询数据库是否有进行过汇总统计的数据
        Set<String> goodsCode = list.stream().map(WmsStock::getGoodsCode).collect(Collectors.toSet());
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = LambdaQueryWrapperUtil.handleInWrapper(Wrappers.lambdaQuery(WmsStock.class), WmsStock::getGoodsCode, goodsCode);
        List<WmsStock> wmsStocks = list(lambdaQueryWrapper);

        //遍历将查询出来的数据key  项目id+库位id+商品id+货主批次+得到商品状态
        Map<String, WmsStock> stockByKey = new HashMap<>();
        for (WmsStock item : wmsStocks) {
            // The key joins project, location id, goods id, owner batch and state with no
            // separator, and null parts become "null". When stored rows repeat a key, the last one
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
                // Matched stored rows are changed in place, not copied, and no history is written
                // for this import.
                existingStock.setTotalQty(existingStock.getTotalQty() + item.getTotalQty());
                existingStock.setOutLockQty(existingStock.getOutLockQty() + item.getOutLockQty());
                existingStock.setFrozenQty(existingStock.getFrozenQty() + item.getFrozenQty());
                existingStock.setStocktakeQty(existingStock.getStocktakeQty() + item.getStocktakeQty());
                saveOrUpdateList.add(existingStock);
            } else {
                saveOrUpdateList.add(item);
            }
        });
        // Errors are thrown only here, after all rows were processed, so none of them is saved.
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
        // Lowers outLockQty by the given amount under the row lock, with a floor of 0. Example: 5
        // locked, releasing 8 gives 0. No history is written.
        WmsStock wmsStock = get(stockId);
        redisLock.tryLockAndAutoUnLock(getLockKey(wmsStock), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100L);
        wmsStock = getForUpdate(stockId);
        Long oldOutLockQty = wmsStock.getOutLockQty();
        //扣减出库锁定数量，最小为0
        LambdaUpdateWrapper<WmsStock> wmsStockLambdaUpdateWrapper = Wrappers.lambdaUpdate(WmsStock.class);
        wmsStockLambdaUpdateWrapper.set(WmsStock::getOutLockQty, Math.max((oldOutLockQty - outLockQty), 0));
        wmsStockLambdaUpdateWrapper.eq(WmsStock::getId, stockId);
        update(wmsStockLambdaUpdateWrapper);
    }

    @Override
    public List<OrderGoodsInfo> getCloutInInfoByWmsTaskNo(String containerNo){
        //根据托盘码条码
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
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
        // The barcode must parse into at least one entry. No project or box filter is applied.
        List<BarcodeInfo> barcodeInfoList = barcodeParserService.parseList(barcode);
        if (CollUtil.isEmpty(barcodeInfoList)) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_862387C3", LocaleContextHolder.getLocale()));
        }
        return baseMapper.listByBarcodeInfos(barcodeInfoList,null,null);
    }

    /**
     * Requires an existing location in a FLAT region with the STORAGE_GOODS attribute, and returns
     * it.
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

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void stockMove(StockMoveVO stockMoveVO) {
        // The shared move key is taken before any check, so moves run one at a time.
        redisLock.tryLockAndAutoUnLock(STOCK_MOVE_LOCK_KEY, I18nUtil.getMessage("WMS_51A816C7", LocaleContextHolder.getLocale()), 100L);
        String locationCode = stockMoveVO.getLocationCode();
        WmsCargoLocationsOpenDto cargoLocations = this.checkFlatLocation(locationCode);
        List<String> stockIds = stockMoveVO.getStockIds();
        if (CollUtil.isEmpty(stockIds)) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_4AA16E9C", LocaleContextHolder.getLocale()));
        }
        List<WmsStock> wmsStockList = this.listByIds(stockIds);
        // No selected row may carry an out-lock or stocktake quantity.
        List<WmsStock> lockStocks = wmsStockList.stream().filter(item-> item.getOutLockQty() > 0 || item.getStocktakeQty() > 0).collect(Collectors.toList());
        Assert.isTrue(CollUtil.isEmpty(lockStocks), I18nUtil.getMessage("WMS_1EB8D0B4", LocaleContextHolder.getLocale()));
        Set<String> oldLocationCodes = new HashSet<>();
        List<String> oldLocations = wmsStockList.stream().filter(item -> StringUtil.isNotEmpty(item.getLocationId())).map(item -> item.getLocationId()).distinct().collect(Collectors.toList());
        // Every source location must be a storage-goods location. Rows without a location id skip
        // this check.
        if (BeanUtils.isNotEmpty(oldLocations)) {
            List<WmsCargoLocationsOpenDto> oldLocationList = this.stockFeignUtil.queryCargoLocationsByIds(oldLocations);
            String errorLocationCodes = oldLocationList.stream().filter(item -> !CargoLocationsStatus.LocationAttributes.STORAGE_GOODS.getCode().equals(item.getLocationAttributes()))
                    .map(WmsCargoLocationsOpenDto::getCode).collect(Collectors.joining(","));
            Assert.isTrue(StringUtil.isEmpty(errorLocationCodes), String.format(I18nUtil.getMessage("WMS_F9A6A522", LocaleContextHolder.getLocale()), errorLocationCodes, I18nUtil.getMessage("location_attr."+CargoLocationsStatus.LocationAttributes.STORAGE_GOODS.getCode(), LocaleContextHolder.getLocale())));
        }
        // 遍历库存集合进行移库
        wmsStockList.forEach(oldStock -> {
            // Moving onto the same location, or moving a row with total 0, fails the whole call
            // and rolls back the earlier rows.
            if (Objects.equals(oldStock.getLocationId(), cargoLocations.getId())) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_45EE26E0", LocaleContextHolder.getLocale()));
            }
            Long totalQty = oldStock.getTotalQty().longValue();
            if (Objects.equals(totalQty, 0L)) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_5EC7A522", LocaleContextHolder.getLocale()));
            }
            if (StrUtil.isNotBlank(oldStock.getLocationCode())) {
                oldLocationCodes.add(oldStock.getLocationCode());
            }
            WmsStock newStock = BeanUtil.copyProperties(oldStock, WmsStock.class);
            // The id is cleared so createWmsStock looks the row up by granularity at the target
            // instead of finding the old row by id. The LPN is cleared because the stock leaves
            // its container.
            newStock.setId(null);
            newStock.setLpnNo(null);
            newStock.setRegionId(cargoLocations.getRegionId());
            newStock.setLocationId(cargoLocations.getId());
            newStock.setLocationCode(cargoLocations.getCode());
            // createWmsStock reads this type when it writes the inbound history for the new row.
            newStock.setWmsStockHistoryTypeDict(WmsStockHistoryTypeDict.IN_MOVE);
            newStock.setCreateTime(LocalDateTime.now());
            newStock.setUpdateTime(LocalDateTime.now());
            // The target can already hold a row with the same granularity key, in which case the
            // quantity is added there. Example: moving 3 onto a target row of 5 gives 8.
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
            // Only source locations with no positive stock left are freed.
            List<String> freeLocationCodes = this.getFreeLocationCodes(oldLocationCodes);
            if (BeanUtils.isNotEmpty(freeLocationCodes)) {
                UpdateCargoLocationStatueOpenDto paramVo = new UpdateCargoLocationStatueOpenDto().setLocationCodes(freeLocationCodes).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE).setLoadStatus(CargoLocationsStatus.LoadStatus.FREE);
                stockFeignUtil.updateLocationState(paramVo);
            }
        }

        // 释放托盘状态
        List<String> containerCodes = wmsStockList.stream().map(WmsStock::getLpnNo).filter(CharSequenceUtil::isNotBlank).collect(Collectors.toList());
        // Containers of the moved rows are set free with their location updated. The call is made
        // even when no row had an LPN.
        ContainersStatusOpenDto containersStatusVo = new ContainersStatusOpenDto().setLpnNos(containerCodes).setUpdateLocation(true).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE.getCode()).setLoadStatus(CargoLocationsStatus.LoadStatus.FREE.getCode());
        stockFeignUtil.updateContainerStatus(containersStatusVo);
        // 更新目标货位状态为占用
        UpdateCargoLocationStatueOpenDto paramVo = new UpdateCargoLocationStatueOpenDto().setLocationCodes(Lists.newArrayList(locationCode)).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE).setLoadStatus(CargoLocationsStatus.LoadStatus.USAGE);
        stockFeignUtil.updateLocationState(paramVo);
    }

    /**
     * Returns which of the given location codes no longer hold stock with a positive total.
     * removeAll changes the caller's set, not a copy.
     */
    private List<String> getFreeLocationCodes(Set<String> oldLocationCodes) {
        List<String> freeLocationCodes = new ArrayList<>();
        if (BeanUtils.isNotEmpty(oldLocationCodes)) {
            // Example: given {L1, L2} with L2 still holding a positive row, the call returns [L1],
            // and the caller's set is left as {L1}.
            List<WmsStock> list = this.list(new LambdaQueryWrapper<WmsStock>().in(WmsStock::getLocationCode, new ArrayList<>(oldLocationCodes)).gt(WmsStock::getTotalQty, 0));
            if (BeanUtils.isNotEmpty(list)) {
                Set<String> loadLocationCodes = list.stream().map(WmsStock::getLocationCode).collect(Collectors.toSet());
                // 找出差集,为空货位
                oldLocationCodes.removeAll(loadLocationCodes);
            }
            freeLocationCodes = new ArrayList<>(oldLocationCodes);
        }
        return freeLocationCodes;
    }

    @Override
    public List<WmsStock> queryCurrentProjectByLocation(String locationCode) {
        if(StringUtil.isEmpty(locationCode)){
            return new ArrayList<>();
        }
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
        // Goes through this class's query, so region names are filled and the sub-warehouse flag
        // is honoured. A blank location returns an empty page.
        if(StringUtil.isEmpty(locationCode)){
            return new PageList<>();
        }
        String[] locationCodes = locationCode.split(",");
        String currentProjectId = this.wmsContext.getCurrentProjectId(false);

        if(StringUtil.isNotEmpty(currentProjectId)){
            queryFilter.addFilter("projectId",currentProjectId, QueryOP.EQUAL,FieldRelation.AND,"projectId");
        }
        queryFilter.addFilter("locationCode", Arrays.asList(locationCodes), QueryOP.IN,FieldRelation.AND,"locationCode");
        queryFilter.addFilter("totalQty", 0, QueryOP.GREAT,FieldRelation.AND,"totalQty");

        return query(queryFilter);
    }

    @Override
    public CommonResult<StockByBarcodeStatVO> queryCurrentProjectByLocationStat(String locationCode) {
        StockByBarcodeStatVO stockByBarcodeStatVO = new StockByBarcodeStatVO();
        if(StringUtil.isEmpty(locationCode)){
            return CommonResult.success(stockByBarcodeStatVO);
        }
        String[] locationCodes = locationCode.split(",");

        // Only the first row of the mapper's result is used; it is converted to the VO through
        // JSON. A blank location returns an empty VO.
        List<Map<String, Object>> maps = this.baseMapper.queryCurrentProjectByLocationStat(Arrays.asList(locationCodes),
                this.wmsContext.getCurrentProjectId(false));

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
        // A barcode or a box number is required. With only a box number, a null barcode list is
        // passed to the mapper.
        Assert.isTrue(StringUtil.isNotEmpty(barcode) || StringUtil.isNotEmpty(boxNo),"请扫描条码或填写箱子号");
        List<BarcodeInfo> barcodeInfoList = null;
        if (StringUtil.isNotEmpty(barcode)){
            barcodeInfoList = barcodeParserService.parseList(barcode);
            if (CollUtil.isEmpty(barcodeInfoList)) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_862387C3", LocaleContextHolder.getLocale()));
            }
            if(StrUtil.isNotBlank(ownerCode)){
                // A given owner code replaces the owner on every parsed barcode entry.
                barcodeInfoList.forEach(e -> e.setOwnerCode(ownerCode));
            }
        }
        return baseMapper.listByBarcodeInfos(barcodeInfoList,this.wmsContext.getCurrentProjectId(false),boxNo);
    }

    @Override
    public PageList<WmsStock> queryCurrentProjectByBarcodePage(QueryFilter<WmsStock> queryFilter,String barcode, String ownerCode){
        // Paged version of the barcode lookup for the current project. The barcode must parse.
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
        // Statistics for the parsed barcode in the current project; only the first result row is
        // used.
        List<BarcodeInfo> barcodeInfoList = barcodeParserService.parseList(barcode);
        if (CollUtil.isEmpty(barcodeInfoList)) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_862387C3", LocaleContextHolder.getLocale()));
        }
        if(StrUtil.isNotBlank(ownerCode)){
            barcodeInfoList.forEach(e -> e.setOwnerCode(ownerCode));
        }

        List<Map<String, Object>> maps = this.baseMapper.listByBarcodeInfosStat(barcodeInfoList, this.wmsContext.getCurrentProjectId(false));
        StockByBarcodeStatVO stockByBarcodeStatVO = new StockByBarcodeStatVO();
        if(CollUtil.isNotEmpty(maps) && BeanUtils.isNotEmpty(maps.get(0))) {
            stockByBarcodeStatVO = JsonUtil.toBean(JsonUtil.toJsonNode(maps.get(0)), StockByBarcodeStatVO.class);
        }
        return CommonResult.success(stockByBarcodeStatVO);
    }

    @Override
    @Transactional
    public void transOwner(TransOwnerVO transOwnerVO) {
        // Moves stock rows of one goods code to another owner, pointing them at that owner's goods
        // with the same code. Quantities stay the same and no history is written.
        List<String> stockIds = transOwnerVO.getStockIds();
        if (CollUtil.isEmpty(stockIds)) {
            throw new BaseException(I18nUtil.getMessage("WMS_571C15D9", LocaleContextHolder.getLocale()));
        }
        List<WmsStock> wmsStockList = listByIds(stockIds);
        Set<String> goodsCodes = wmsStockList.stream().map(WmsStock::getGoodsCode).collect(Collectors.toSet());
        // Every selected row must have the same goods code.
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
        // Only the first row's owner is compared with the new owner.
        if (Objects.equals(newOwnerId, wmsStockList.get(0).getOwnerId())) {
            throw new BaseException(I18nUtil.getMessage("WMS_D72D7218", LocaleContextHolder.getLocale()));
        }
        WmsPartnerDto wmsPartner = stockFeignUtil.getPartnerDetailById(newOwnerId);
        WmsGoodsOpenDto newOwnerGoods = stockFeignUtil
                .getGoodsByOwnerIdAndGoodsCode(wmsPartner.getId(), wmsStockList.get(0).getGoodsCode());
        // The new owner must have goods with the same code, or nothing is changed.
        if (newOwnerGoods == null) {
            throw new BaseException(I18nUtil.getMessage("WMS_F687D261", LocaleContextHolder.getLocale()) + wmsStockList.get(0).getGoodsCode() + I18nUtil.getMessage("WMS_591F7290", LocaleContextHolder.getLocale()));
        }
        wmsStockList.forEach(wmsStock -> {
            wmsStock.setOwnerId(wmsPartner.getId());
            wmsStock.setOwnerName(wmsPartner.getPartnerName());
            wmsStock.setGoodsId(newOwnerGoods.getId());
        });
        updateBatchById(wmsStockList);
        Log.get().info(I18nUtil.getMessage("WMS_2F4CAA78", LocaleContextHolder.getLocale()),
                stockIds, newOwnerGoods.getPartnerName(), wmsStockList.get(0).getGoodsCode());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void releaseOutLocks(List<ReleaseOutLockDto> releaseOutLockDtos) {
        // Each release runs in this one transaction, so a failure undoes the earlier ones.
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
        // The container's current location serves as the source location.
        String sourceLocationId = container.getCargoLocationId();
        LambdaQueryWrapper<WmsStock> stockWrap = Wrappers.lambdaQuery(WmsStock.class)
                .eq(WmsStock::getLocationId, sourceLocationId);
        // 原货位库存
        List<WmsStock> oldCargoStockList = this.list(stockWrap);
        long sum = oldCargoStockList.stream().filter(m -> Objects.nonNull(m.getTotalQty())).mapToLong(WmsStock::getTotalQty).sum();
        // The sum is taken before the rows are moved below, so a source that still shows stock
        // keeps its state. Example: rows of 3 and 0 give 3, and the source is not freed.
        if (sum == 0) {
            UpdateCargoLocationStatueOpenDto param = new UpdateCargoLocationStatueOpenDto().setLocationIds(Arrays.asList(sourceLocationId))
                    .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE).setLoadStatus(CargoLocationsStatus.LoadStatus.FREE);
            stockFeignUtil.updateLocationState(param);
        }
        for (StockCheckVo.StockDetail stockDetail : stockCheckVo.getStockDetailList()) {
            // Each detail's total is parsed as an int and written straight to its row. No lock and
            // no history are involved.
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
        // Plain page query without the sub-warehouse handling or the region names that query adds.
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
        update(updateWrapper);
    }

    @Override
    public void removePhysical(List<String> ids) {
        // Deletes in chunks of 1000 ids per mapper call. Example: 2500 ids give calls of 1000,
        // 1000 and 500; an empty list makes no call.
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
        // As many free virtual locations as distinct LPNs are requested. A shortfall fails with
        // the missing count.
        if (wmsCargoLocations.size() != lpnNoSets.size()) {
            throw new BaseException(I18nUtil.getMessage("WMS_E3BBBFBD", LocaleContextHolder.getLocale()) + (lpnNoSets.size() - wmsCargoLocations.size()) + I18nUtil.getMessage("WMS_66943120", LocaleContextHolder.getLocale()));
        }
        List<WmsContainersOpenDto> wmsContainersList = stockFeignUtil.getContainerByCodes(lpnNos);
        Map<String, WmsContainersOpenDto> wmsContainersMap = wmsContainersList.stream().collect(Collectors.toMap(WmsContainersOpenDto::getCode, Function.identity()));
        Iterator<WmsCargoLocationsOpenDto> iterator = wmsCargoLocations.iterator();
        // groupingBy needs an LPN on every row. The group keys are a subset of the LPNs counted
        // above, so the iterator does not run out of locations.
        Map<String, List<WmsStock>> wmsStocksMap = allWmsStocks.stream().collect(Collectors.groupingBy(WmsStock::getLpnNo));
        wmsStocksMap.forEach((lpnNo, wmsStockList) -> {
            // Locations are handed out in the map's iteration order, one per LPN. Every row on an
            // LPN and its container get the same location.
            WmsCargoLocationsOpenDto locations = iterator.next();
            wmsStockList.forEach(wmsStock -> {
                wmsStock.setLocationId(locations.getId());
                wmsStock.setLocationCode(locations.getCode());
            });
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
        // first list was built before it and holds the old ones; swapping the two steps would
        // mark the wrong locations.
        updateCargoLocationStatueVo2.setLocationIds(allWmsStocks.stream().map(WmsStock::getLocationId).collect(Collectors.toList()))
                .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE)
                .setLoadStatus(CargoLocationsStatus.LoadStatus.USAGE);
        stockFeignUtil.updateLocationState(updateCargoLocationStatueVo2);
    }

    @Override
    public List<WmsStock> queryUseStockByLpnNos(List<String> lpnNos) {
        // An empty list returns an empty list. One LPN uses eq and several use IN, and only
        // positive totals are returned.
        if (CollUtil.isEmpty(lpnNos)) {
            return new ArrayList<>();
        }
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
            return;
        }
        WmsCargoLocationsOpenDto wmsCargoLocations = stockFeignUtil.getCargoLocationsByCode(dto.getPutLocationNo());
        Collection<WmsStockHistory> histories = new ArrayList<>();
        for (WmsStock wmsStock : wmsStockList) {
            StringBuilder remark = new StringBuilder();
            remark.append(I18nUtil.getMessage("WMS_52407AC5", LocaleContextHolder.getLocale())).append(wmsStock.getLocationCode());
            // The key is locked both before and after the location change, since a granularity
            // that includes the location gives a different key.
            String lockKey = getLockKey(wmsStock);
            redisLock.tryLockAndAutoUnLock(lockKey, I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
            wmsStock.setRegionId(wmsCargoLocations.getRegionId());
            wmsStock.setLocationId(wmsCargoLocations.getId());
            wmsStock.setLocationCode(wmsCargoLocations.getCode());
            // This append runs after the location changed, so the remark reads old code then new
            // code.
            remark.append(I18nUtil.getMessage("WMS_AB32C43F", LocaleContextHolder.getLocale())).append(wmsStock.getLocationCode());
            String newlockKey = getLockKey(wmsStock);
            redisLock.tryLockAndAutoUnLock(newlockKey, I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
            // An unknown biz type code makes IDict return null, and the history falls back to
            // CONTAINER_LOCATION_AUTO_REALLOCATE. A non-blank dto remark replaces the generated
            // one.
            WmsStockHistoryTypeDict wmsStockHistoryTypeDict = IDict.getByValue(WmsStockHistoryTypeDict.class, dto.getWmsBizTypeCode());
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

    /**
     * Maps three task biz types to business types and gives "" for anything else.
     */
    private String getBusinessType(String wmsBizTypeCode) {
        if (WcsTaskBizTypeEnum.CLOUT_IN.getCode().equals(wmsBizTypeCode)) {
            return BusinessTypeEnum.T106.getCode();
        } else if (WcsTaskBizTypeEnum.ADMIN_IN.getCode().equals(wmsBizTypeCode)) {
            return BusinessTypeEnum.T208.getCode();
        } else if (WcsTaskBizTypeEnum.LOCATION_EXP.getCode().equals(wmsBizTypeCode)) {
            return BusinessTypeEnum.T401.getCode();
        }
        return "";
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public void updateOutMoveStockQtyBatch(List<WmsStock> wmsStocks) {
        if (CollectionUtil.isEmpty(wmsStocks)) {
            return;
        }
        Map<String, WmsStock> wmsStockMap = wmsStocks.stream().collect(Collectors.toMap(WmsStock::getId, Function.identity()));
        List<String> stockIds = wmsStocks.stream().map(WmsStock::getId).collect(Collectors.toList());
        List<WmsStock> dbStockList = this.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getId, stockIds));
        if (CollectionUtil.isEmpty(dbStockList)) {
            return;
        }
        Collection<WmsStockHistory> histories = new ArrayList<>();
        for (WmsStock wmsStock : dbStockList) {
            WmsStock fromStock = wmsStockMap.get(wmsStock.getId());
            long yqty = 0L;
            BigDecimal originalQty = fromStock.getOriginalQty();
            // The caller's originalQty is the history's starting point when positive, and 0
            // otherwise. Example: originalQty 10 and new total 6 give qty 4, after 6.
            if (originalQty != null && originalQty.compareTo(BigDecimal.ZERO) > 0) {
                yqty = originalQty.longValue();
            }
            StringBuilder remark = new StringBuilder();
            // The remark shows the stored total before the change and the caller's total after.
            remark.append(I18nUtil.getMessage("WMS_5376F47A", LocaleContextHolder.getLocale())).append(wmsStock.getTotalQty());
            String lockKey = getLockKey(wmsStock);
            redisLock.tryLockAndAutoUnLock(lockKey, I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
            wmsStock.setTotalQty(fromStock.getTotalQty());
            wmsStock.setOutLockQty(fromStock.getOutLockQty());
            remark.append(I18nUtil.getMessage("WMS_24FFC155", LocaleContextHolder.getLocale())).append(fromStock.getTotalQty());
            histories.add(getWmsStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.OUT_MOVE, yqty, yqty - fromStock.getTotalQty(), fromStock.getTotalQty(), remark.toString()));
        }
        updateBatchById(dbStockList);
        wmsStockHistoryManager.saveBatch(histories);
        List<WmsStock> emptyList = dbStockList.stream().filter(wmsStock -> wmsStock.getTotalQty().longValue() == 0).collect(Collectors.toList());
        if (BeanUtils.isNotEmpty(emptyList)) {
            wmsStockGhostManager.ghostification(emptyList, I18nUtil.getMessage("WMS_CE27E3D3", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());
        }
    }

    @Override
    @Transactional
    public void batchAdjust(BatchStockAdjustData batchStockAdjustData) {
        List<String> stockIds = batchStockAdjustData.getStockIds();
        Long targetQty = batchStockAdjustData.getTargetQty();
        String remark = batchStockAdjustData.getRemark();
        // Each id is adjusted in turn with the same target and remark and no batch change. Called
        // on this, adjust runs inside this method's transaction.
        stockIds.forEach(stockId -> {
            StockAdjustDataDto stockAdjustData = new StockAdjustDataDto().setStockId(stockId).setTargetQty(targetQty).setRemark(remark);
            adjust(stockAdjustData);
        });

    }

    @Override
    @Transactional
    public CommonResult<String> inventoryLockStockByLocation(String type, String whCenterId, String locationCode, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo) {
        Map<String, String> locationBizNoMap  = new HashMap<>();
        List<String> locationCodes = Arrays.asList(locationCode.split(","));
        List<String> bizNos = StringUtil.isEmpty(bizNo) ? new ArrayList<>() : Arrays.asList(bizNo.split(","));
        for (int i = 0; i < locationCodes.size(); i++) {
            if (locationCodes.size() == bizNos.size()) {
                locationBizNoMap .put(locationCodes.get(i), bizNos.get(i));

            } else {
                locationBizNoMap .put(locationCodes.get(i),"");
            }
        }
        if (StringUtil.isEmpty(whCenterId)) {
            whCenterId = wmsContext.getCurrentWhcenterId(false);
        }
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StringUtil.isNotEmpty(whCenterId), WmsStock::getWhcenterId, whCenterId)
                .in(WmsStock::getLocationCode, locationCodes)
                .gt(WmsStock::getTotalQty, 0);
        List<WmsStock> list = list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                // Example: unlock of total 10 with stocktake 4 records 4; with stocktake 0 it
                // records 10.
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty().longValue() : wmsStock.getStocktakeQty();
                if (!"lock".equals(type)) {
                    //解锁：如果仅当前条码是可用状态（既不锁定也不盘点），则锁定盘点数，为总数
                    if (wmsStock.getTotalQty() > 0 && wmsStock.getStocktakeQty() == 0) {
                        lockQty = wmsStock.getTotalQty();
                    }
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType, businessType, locationBizNoMap.get(wmsStock.getLocationCode()), wmsStock.getTotalQty(), lockQty, "");
                wmsStock.setStocktakeQty("lock".equals(type) ? wmsStock.getTotalQty().longValue() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            super.updateBatchById(list);
            addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    @Override
    public CommonResult<String> inventoryLockStockByLpnNo(String type, String whCenterId, String lpnNo, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo) {
        Map<String, String> lpnNoBizNoMap = new HashMap<>();
        List<String> lpnNos = Arrays.asList(lpnNo.split(","));
        List<String> bizNos = StringUtil.isEmpty(bizNo) ? new ArrayList<>() : Arrays.asList(bizNo.split(","));
        for (int i = 0; i < lpnNos.size(); i++) {
            if (lpnNos.size() == bizNos.size()) {
                lpnNoBizNoMap.put(lpnNos.get(i), bizNos.get(i));

            } else {
                lpnNoBizNoMap.put(lpnNos.get(i),"");
            }
        }
        if (StringUtil.isEmpty(whCenterId)) {
            whCenterId = wmsContext.getCurrentWhcenterId(false);
        }
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StringUtil.isNotEmpty(whCenterId), WmsStock::getWhcenterId, whCenterId)
                .in(WmsStock::getLpnNo, lpnNos)
                .gt(WmsStock::getTotalQty, 0);
        List<WmsStock> list = list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty().longValue() : wmsStock.getStocktakeQty();
                if (!"lock".equals(type)) {
                    //解锁：如果仅当前条码是可用状态（既不锁定也不盘点），则锁定盘点数，为总数
                    if (wmsStock.getTotalQty() > 0 && wmsStock.getStocktakeQty() == 0) {
                        lockQty = wmsStock.getTotalQty();
                    }
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType, businessType, lpnNoBizNoMap.get(wmsStock.getLpnNo()), wmsStock.getTotalQty(), lockQty, "");
                wmsStock.setStocktakeQty("lock".equals(type) ? wmsStock.getTotalQty().longValue() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            super.updateBatchById(list);
            addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    @Override
    public CommonResult<String> inventoryLockStockByIds(List<String> stockIds, String type, String whCenterId, WmsStockHistoryTypeDict historyType, BusinessTypeEnum businessType, String bizNo) {
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.in(WmsStock::getId, stockIds).gt(WmsStock::getTotalQty, 0);
        List<WmsStock> list = list(lambdaQueryWrapper);
        if (BeanUtils.isNotEmpty(list)) {
            List<LockStockHistoryVO> lockStockHistoryVOList = new ArrayList<>();
            list.forEach(wmsStock -> {
                long lockQty = "lock".equals(type) ? wmsStock.getTotalQty() : wmsStock.getStocktakeQty();
                if (!"lock".equals(type)) {
                    //解锁：如果仅当前条码是可用状态（既不锁定也不盘点），则锁定盘点数，为总数
                    if (wmsStock.getTotalQty() > 0 && wmsStock.getStocktakeQty() == 0) {
                        lockQty = wmsStock.getTotalQty();
                    }
                }
                LockStockHistoryVO lockStockHistoryVO = new LockStockHistoryVO(wmsStock, historyType, businessType, bizNo, wmsStock.getTotalQty(), lockQty, "");
                wmsStock.setStocktakeQty("lock".equals(type) ? wmsStock.getTotalQty().longValue() : 0L);
                lockStockHistoryVOList.add(lockStockHistoryVO);
            });
            super.updateBatchById(list);
            addStockLockHistory(lockStockHistoryVOList);
        }
        return CommonResult.ok();
    }

    @Override
    @Transactional
    public void stockTake(List<StocktakeVO> stocktakeVOs) {
        Assert.isTrue(BeanUtils.isNotEmpty(stocktakeVOs), I18nUtil.getMessage("WMS_E07C3970", LocaleContextHolder.getLocale()));
        for (StocktakeVO stocktakeVO : stocktakeVOs) {
            String id = stocktakeVO.getStockId();
            Long targetQty = stocktakeVO.getTargetQty();
            Assert.isTrue(targetQty != null && targetQty >= 0, I18nUtil.getMessage("WMS_22699C47", LocaleContextHolder.getLocale()));

            WmsStock wmsStock = get(id);
            redisLock.tryLock(getLockKey(wmsStock), 100);
            wmsStock = getForUpdate(id);
            Long totalQty = wmsStock.getTotalQty().longValue();
            wmsStock.setWmsTaskCode(stocktakeVO.getWcsTaskCode());
            // The history records the size of the change. Example: total 10 counted 7 gives qty 3,
            // after 7.
            addStockHistory(id, wmsStock, WmsStockHistoryTypeDict.STOCK_TAKE, totalQty, Math.abs(totalQty - targetQty), targetQty, stocktakeVO.getRemark(),stocktakeVO.getBizNo());
            //盘点数为0，数据幽灵化，判断是否需要把货箱、货架状态改为空闲
            String lpnNo = wmsStock.getLpnNo();
            if (targetQty == 0) {
                wmsStockGhostManager.ghostification(Collections.singletonList(wmsStock),I18nUtil.getMessage("WMS_AF167B88", LocaleContextHolder.getLocale()) + TimeUtil.getCurrentTime());
                if (StrUtil.isNotBlank(lpnNo)) {
                    List<WmsStock> list = queryUseStockByLpnNo(lpnNo);
                    if (CollUtil.isEmpty(list)) {
                        // 库存集合为空,空闲货箱
                        ContainersStatusOpenDto containersStatusVo = new ContainersStatusOpenDto();
                        containersStatusVo.setLpnNos(Collections.singletonList(lpnNo)).setUpdateLocation(true).setLocationId(null)
                                .setLoadStatus(CargoLocationsStatus.LoadStatus.FREE.getCode())
                                .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE.getCode())
                                .setWmsTaskCode(stocktakeVO.getWcsTaskCode());
                        stockFeignUtil.updateContainerStatus(containersStatusVo);
                    }
                }

                // 可以将库位空闲
                if (stocktakeVO.isFreeLocation()) {
                    String locationCode = wmsStock.getLocationCode();
                    List<WmsStock> list = queryUseStockByLocationCode(locationCode);
                    if (CollUtil.isEmpty(list)) {
                        UpdateCargoLocationStatueOpenDto updateCargoLocationStatueVo = new UpdateCargoLocationStatueOpenDto();
                        updateCargoLocationStatueVo.setLocationCodes(Collections.singletonList(locationCode)).setUsageStatus(CargoLocationsStatus.UsageStatus.FREE)
                                .setLoadStatus(CargoLocationsStatus.LoadStatus.FREE)
                                .setWmsTaskCode(stocktakeVO.getWcsTaskCode());
                        stockFeignUtil.updateLocationState(updateCargoLocationStatueVo);
                    }
                }
            } else {
                LambdaUpdateWrapper<WmsStock> updateWrapper;
                updateWrapper = Wrappers.lambdaUpdate();
                updateWrapper.eq(WmsStock::getId, id);
                updateWrapper.set(WmsStock::getTotalQty, targetQty);
                // The frozen quantity is replaced with the counted value. stocktakeQty is set to
                // the target only for rows on a container.
                updateWrapper.set(WmsStock::getFrozenQty, Long.valueOf(stocktakeVO.getFrozenQty()));
                updateWrapper.set(StringUtil.isNotEmpty(lpnNo),WmsStock::getStocktakeQty, targetQty);
                update(updateWrapper);
            }
        }
    }



    @Override
    @Transactional
    public void batchReaseOutOfLock(BatchStockRealseOutOfLockData batchStockRealseOutOfLockData){
        IUser currentUser = ContextUtil.getCurrentUser();
        Assert.notNull(currentUser);
        if(!currentUser.isAdmin()){
            throw new BaseException(I18nUtil.getMessage("WMS_AD852802", LocaleContextHolder.getLocale()));
        }

        List<String> stockIds = batchStockRealseOutOfLockData.getStockIds();

        List<WmsStock> wmsStockList = listByIds(stockIds);
        // At least one selected row must carry an out-lock or stocktake quantity.
        wmsStockList = wmsStockList.stream().filter(item -> item.getOutLockQty() > 0 || item.getStocktakeQty() > 0).collect(Collectors.toList());
        if(wmsStockList.isEmpty()){
            throw new BaseException(I18nUtil.getMessage("WMS_AB047626", LocaleContextHolder.getLocale()));
        }
        List<String> lpnNos = wmsStockList.stream()
                .map(WmsStock::getLpnNo)
                .filter(StringUtil::isNotEmpty)
                .collect(Collectors.toList());

        if (!lpnNos.isEmpty()) {
            List<WmsOutPickTaskOpenDto> wmsOutPickTasks = outFeignClient.queryByLpnNos(lpnNos).getValue();
            if (CollectionUtil.isNotEmpty(wmsOutPickTasks)) {
                throw new BaseException(I18nUtil.getMessage("WMS_65E20F76", LocaleContextHolder.getLocale()));
            }

            Integer count = stockFeignUtil.getWcsPendingTaskCount(lpnNos);
            if (count > 0) {
                throw new BaseException(I18nUtil.getMessage("WMS_0B949DEA", LocaleContextHolder.getLocale()));
            }
        }

        String remark = batchStockRealseOutOfLockData.getRemark();
        List<WmsStock> outLockStockList = wmsStockList.stream().filter(item -> item.getOutLockQty() > 0).collect(Collectors.toList());
        if(BeanUtils.isNotEmpty(outLockStockList)){
            Long outLockQty = batchStockRealseOutOfLockData.getOutLockQty();
            for (WmsStock wmsStock : outLockStockList) {
                redisLock.tryLockAndAutoUnLock(getLockKey(wmsStock), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
                String msg = "出库锁定："+ I18nUtil.getMessage("WMS_4E9D0531", LocaleContextHolder.getLocale())+wmsStock.getOutLockQty()+I18nUtil.getMessage("WMS_98C52545", LocaleContextHolder.getLocale())+outLockQty+I18nUtil.getMessage("WMS_9CF68D63", LocaleContextHolder.getLocale())+remark;

                // The requested value replaces the stored one instead of being subtracted.
                // Example: outLock 6 with a request of 0 gives 0 and an ADJUST history. An equal
                // value writes no history.
                if(!Objects.equals(outLockQty, wmsStock.getOutLockQty())){
                    wmsStock.setOutLockQty(outLockQty);
                    addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.ADJUST, wmsStock.getTotalQty(), 0L, wmsStock.getTotalQty(), msg, null);
                }
            }
        }

        List<WmsStock> stocktakeStockList = wmsStockList.stream().filter(item -> item.getStocktakeQty() > 0).collect(Collectors.toList());
        if(BeanUtils.isNotEmpty(stocktakeStockList)){
            Long stocktakeQty = batchStockRealseOutOfLockData.getStocktakeQty();
            for (WmsStock wmsStock : stocktakeStockList) {
                redisLock.tryLockAndAutoUnLock(getLockKey(wmsStock), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100);
                String msg = "盘点锁定："+ I18nUtil.getMessage("WMS_4E9D0531", LocaleContextHolder.getLocale())+wmsStock.getStocktakeQty()+I18nUtil.getMessage("WMS_98C52545", LocaleContextHolder.getLocale())+stocktakeQty+I18nUtil.getMessage("WMS_9CF68D63", LocaleContextHolder.getLocale())+remark;
                if(!Objects.equals(stocktakeQty, wmsStock.getStocktakeQty())){
                    wmsStock.setStocktakeQty(stocktakeQty);
                    addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.ADJUST, wmsStock.getTotalQty(), 0L, wmsStock.getTotalQty(), msg, null);
                }
            }
        }

        // Every kept row is saved, whether or not its value changed.
        updateBatchById(wmsStockList);
    }

	@Override
	@Transactional
    public void moveStock2Cache(StockCacheVO stockCacheVO) {
        // Re-points all stock on one container to the cache location chosen by attributes and
        // updates the container's location. The history keeps quantities unchanged and defaults to
        // OUT_STOCK.
        List<WmsStock> wmsStockList = queryUseStockByLpnNo(stockCacheVO.getLpnNo());
        //获取缓存库位
        WmsCargoLocationsOpenDto cacheCargoLocation = stockFeignUtil.getCacheCargoLocationByAttributes(stockCacheVO.getLocationAttributes());
        for (WmsStock wmsStock : wmsStockList) {
            wmsStock.setWmsTaskCode(stockCacheVO.getWmsTaskCode());
            // The lock key is taken before the location fields change, so it reflects the old
            // location.
            redisLock.tryLockAndAutoUnLock(this.getLockKey(wmsStock), I18nUtil.getMessage("WMS_10821483", LocaleContextHolder.getLocale()), 100L);
            // 操作日志信息
            String msg = I18nUtil.getMessage("WMS_D69A846D", LocaleContextHolder.getLocale()) + wmsStock.getLocationCode() + I18nUtil.getMessage("WMS_0C996211", LocaleContextHolder.getLocale()) + cacheCargoLocation.getCode();
            wmsStock.setLocationId(cacheCargoLocation.getId());
            wmsStock.setRegionId(cacheCargoLocation.getRegionId());
            wmsStock.setLocationCode(cacheCargoLocation.getCode());
            wmsStock.setLocationName(cacheCargoLocation.getName());
            addStockHistory(wmsStock.getId(), wmsStock,
                    stockCacheVO.getWmsStockHistoryTypeDict() != null ? stockCacheVO.getWmsStockHistoryTypeDict() : WmsStockHistoryTypeDict.OUT_STOCK,
                    wmsStock.getTotalQty(), 0L, wmsStock.getTotalQty(), msg, stockCacheVO.getBizNo());
        }
        this.updateBatchById(wmsStockList);
        //更新容器位置
        ContainersStatusOpenDto containersStatusVo = new ContainersStatusOpenDto();
        containersStatusVo.setLpnNos(Collections.singletonList(stockCacheVO.getLpnNo()))
                .setUpdateLocation(true).setLocationId(cacheCargoLocation.getId())
                .setWmsTaskCode(stockCacheVO.getWmsTaskCode());
        stockFeignUtil.updateContainerStatus(containersStatusVo);
    }

    @Override
    public String queryContainerLockStatus(String containerCode) {
        // Returns the first reason that applies: an open pick task, then an out-lock, then a
        // stocktake lock. Returns "" when the container has no positive stock or none of these
        // apply.
        List<WmsStock> wmsStocks = queryUseStockByLpnNo(containerCode);
        if (CollectionUtil.isEmpty(wmsStocks)) {
            return "";
        }
        List<WmsOutPickTaskOpenDto> wmsOutPickTasks = outFeignClient.queryByLpnNo(containerCode).getValue();
        if (CollectionUtil.isNotEmpty(wmsOutPickTasks)) {
            return I18nUtil.getMessage("WMS_3DA5E90A", LocaleContextHolder.getLocale());
        }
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
        for (WmsStock sourceStock : sourceStocks) {
            //复制字段信息
            WmsStock sourceStock_back = BeanUtil.copyProperties(sourceStock, WmsStock.class);
            //设置容器编号
            sourceStock.setLpnNo(targetContainerCode);
            // The location comes from the first target row, so the target container must hold
            // current-project stock.
            sourceStock.setRegionId(targetStocks.get(0).getRegionId());
            sourceStock.setLocationId(targetStocks.get(0).getLocationId());
            sourceStock.setLocationCode(targetStocks.get(0).getLocationCode());
            String stockGrainStrategy = stockGrainStrategyMap.get(sourceStock.getProjectId());
            String uniqueKey = sourceStock.getUniqueKey(stockGrainStrategy);
            // Only the target's original rows are matched. Source rows that moved unmerged are not
            // added to targetStocks, so two source rows with the same key both move over
            // separately.
            Optional<WmsStock> first = targetStocks.stream().filter(f -> {
                String fStockGrainStrategy = stockGrainStrategyMap.get(f.getProjectId());
                return f.getUniqueKey(fStockGrainStrategy).equals(uniqueKey);
            }).findFirst();
            if (first.isPresent()) {
                // 相同批次
                WmsStock target = first.get();
                // 更新目标单据总数量
                Long originalQty = target.getTotalQty();
                // Every quantity is added into the target row. Example: source 3 into target 5
                // gives 8, with histories 5 → 8 and 3 → 0.
                target.setTotalQty(target.getTotalQty() + sourceStock.getTotalQty());
                target.setOutLockQty(target.getOutLockQty() + sourceStock.getOutLockQty());
                target.setFrozenQty(target.getFrozenQty() + sourceStock.getFrozenQty());
                target.setStocktakeQty(target.getStocktakeQty() + sourceStock.getStocktakeQty());
                //更新拣货任务等信息
                UpdateStockIdOpenDto updateStockIdVO = new UpdateStockIdOpenDto();
                updateStockIdVO.setSourceStockId(sourceStock.getId());
                updateStockIdVO.setTargetStockId(target.getId());
                // Pick tasks that referred to the deleted source row are pointed at the target row
                // through the remote call at the end.
                updateStockIdVOS.add(updateStockIdVO);
                updateList.add(target);
                deleteList.add(sourceStock.getId());
                // 记录历史（目的容器）
                String remark = String.format(I18nUtil.getMessage("WMS_5AF8D45B",LocaleContextHolder.getLocale()), sourceContainerCode, sourceStock_back.getTotalQty());
                addStockHistory(target.getId(), target, WmsStockHistoryTypeDict.CONTAINER_MERGE, originalQty, sourceStock_back.getTotalQty(), target.getTotalQty(), remark, bizNo);
                // 记录历史（源容器）
                String remark2 = String.format(I18nUtil.getMessage("WMS_96191163",LocaleContextHolder.getLocale()), targetContainerCode);
                addStockHistory(sourceStock_back.getId(), sourceStock_back, WmsStockHistoryTypeDict.CONTAINER_MERGE, sourceStock_back.getTotalQty(), sourceStock_back.getTotalQty(), 0L, remark2, bizNo);
            } else {
                //不同批次
                updateList.add(sourceStock);
                String remark = String.format(I18nUtil.getMessage("WMS_2D3C6838",LocaleContextHolder.getLocale()), sourceContainerCode, targetContainerCode);
                // An unmerged row keeps its quantity; the history shows it unchanged with the move
                // in the remark.
                addStockHistory(sourceStock.getId(), sourceStock, WmsStockHistoryTypeDict.CONTAINER_MERGE, sourceStock.getTotalQty(), sourceStock.getTotalQty(), sourceStock.getTotalQty(), remark, bizNo);
            }
        }
        this.updateBatchById(updateList);
        removePhysical(deleteList);
        if (!updateStockIdVOS.isEmpty()) {
            outFeignClient.updateStockId(updateStockIdVOS);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void stockOut(List<StockOutVO> stockOutVOList) {
        // Deducts outbound quantities row by row under the row lock. The quantity may not exceed
        // the usable quantity. A row that reaches 0 is removed physically instead of updated.
        stockOutVOList.forEach(stockOutVO -> {
            //根据id查询库存
            WmsStock wmsStock = get(stockOutVO.getId());
            Assert.notNull(wmsStock);
            redisLock.tryLock(this.getLockKey(wmsStock), 100L);
            wmsStock = this.getForUpdate(stockOutVO.getId());
            //校验本次出库数量是否大于可用数量
            if (NumberUtil.compare(stockOutVO.getQty(), wmsStock.getUsageQty()) > 0) {
                throw new RuntimeException(I18nUtil.getMessage("WMS_E70890F8",LocaleContextHolder.getLocale()));
            }
            Long totalQty = wmsStock.getTotalQty();
            // Example: total 5 with usage 3, taking 3, gives 2. With usage 2 the call fails.
            wmsStock.setTotalQty(totalQty - stockOutVO.getQty());
            if (NumberUtil.equals(wmsStock.getTotalQty(), Long.valueOf(0L))) {
                removePhysical(Lists.newArrayList(wmsStock.getId()));
            } else {
                update(wmsStock);
            }
            // The empty bizNo does not override the bizNo taken from bizAttr.
            addStockHistory(wmsStock.getId(), wmsStock, WmsStockHistoryTypeDict.OUT_STOCK, totalQty, stockOutVO.getQty(), wmsStock.getTotalQty(), I18nUtil.getMessage("WMS_2D835DF9",LocaleContextHolder.getLocale()), "");
        });
    }

    @Override
    public List<WmsStock> queryCurrentProjectByBoxNo(String boxNo) {
        if (StringUtil.isEmpty(boxNo)) {
            return new ArrayList<>();
        }
        String[] boxNos = boxNo.split(",");
        String currentProjectId = this.wmsContext.getCurrentProjectId(false);
        LambdaQueryWrapper<WmsStock> lambdaQueryWrapper = Wrappers.lambdaQuery();
        lambdaQueryWrapper.eq(StrUtil.isNotBlank(currentProjectId), WmsStock::getProjectId, currentProjectId);
        lambdaQueryWrapper.in(WmsStock::getBoxNo, Arrays.asList(boxNos));
        lambdaQueryWrapper.gt(WmsStock::getTotalQty, 0);
        return this.list(lambdaQueryWrapper);
    }

	@Override
    public List<WmsStock> getStockTakeLockByLpnNos(List<String> lpnNos) {
        if (CollUtil.isEmpty(lpnNos)) {
            return new ArrayList<>();
        }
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
        // Each id list is optional. One value uses eq; several use IN lists of at most 1000, OR-ed
        // inside their own AND group. Example: 2500 container codes give three IN lists.
        LambdaQueryWrapper<WmsStock> wrapper = Wrappers.lambdaQuery(WmsStock.class)
                .and(CollUtil.isNotEmpty(queryStocksVO.getContainerCodes()), w -> {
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
        // The page is built from the page number and size in the VO and runs through
        // selectPageWithXml.
        Page<WmsStock> page = this.selectPageWithXml(this.getBaseMapper(), new Page(queryStocksVO.getPage(), queryStocksVO.getPageSize()), wrapper);
        return new PageList<>(page);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addStockHistories(List<WmsStock> wmsStocks, WmsStockHistoryTypeDict historyTypeDict, String remark, String bizNo) {
        if (BeanUtils.isNotEmpty(wmsStocks)) {
            wmsStocks.forEach(wmsStock -> {
                addStockHistory(wmsStock.getId(), wmsStock, historyTypeDict, wmsStock.getTotalQty(), wmsStock.getTotalQty(), 0L, remark, bizNo);
            });
        }
    }

}
