/*
 * Manages the stocktake tasks of an inventory plan: it loads a task with its count lines, saves
 * draft counts or submits final counts, and moves tasks through confirm, review and cancel. A
 * submit runs in a fixed order. saveOrSubmit checks the lines and computes each line's difference
 * and result. It then updates the task and releases container or cargo-location locks, starting an
 * inbound WCS task for container work. Next it rolls the task up into its parent inventory via
 * updateInventory, persists the lines, and finally calls handleStock to push the adjustments to
 * the stock service. noticeCompleteTask is the callback for a finished inbound WCS task; it frees
 * the container, moves its stock to the reported location and unlocks that stock. The class keeps
 * no mutable state of its own beyond its injected managers and remote clients.
 */
package com.branovik.stock.check.manager.impl;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.branovik.base.context.WmsContext;
import com.branovik.base.enums.device.TaskTypeEnum;
import com.branovik.base.enums.device.WcsTaskBizTypeEnum;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.InventoryFormEnum;
import com.branovik.base.enums.stock.InventoryResultEnum;
import com.branovik.base.enums.stock.InventoryStatusEnum;
import com.branovik.base.enums.stock.InventoryStockStateEnum;
import com.branovik.base.enums.stock.InventoryTaskStateEnum;
import com.branovik.base.enums.stock.InventoryTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.enums.store.CargoLocationsStatus.LoadStatus;
import com.branovik.base.enums.store.CargoLocationsStatus.LocationAttributes;
import com.branovik.base.enums.store.CargoLocationsStatus.UsageStatus;
import com.branovik.base.enums.store.IoTypeStrategyEnum;
import com.branovik.base.enums.store.RegionTypeEnum;
import com.branovik.base.enums.store.StockTakeStrategyEnum;
import com.branovik.base.enums.store.StockTakeUpdateStrategyEnum;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.time.TimeUtil;
import com.branovik.stock.check.dao.WmsInventoryTaskDao;
import com.branovik.stock.check.dto.ContainersStatusOpenDto;
import com.branovik.stock.check.dto.CreateWcsTaskVoOpenDto;
import com.branovik.stock.check.dto.StockOperateDto;
import com.branovik.stock.check.dto.StocktakeOpenDto;
import com.branovik.stock.check.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.check.dto.UpdateStockLocationOpenDto;
import com.branovik.stock.check.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.check.dto.WmsPurchaseOrderDetailDto;
import com.branovik.stock.check.dto.WmsStockInfoOpenDto;
import com.branovik.stock.check.dto.WmsWcsTaskOpenDto;
import com.branovik.stock.check.feignclient.InPurchaseOrderFeignClient;
import com.branovik.stock.check.feignclient.ProjectIoStrategyFeignClient;
import com.branovik.stock.check.feignclient.StockOperateAssembler;
import com.branovik.stock.check.feignclient.WcsFeignClient;
import com.branovik.stock.check.feignclient.WmsCargoLocationsFeignClient;
import com.branovik.stock.check.feignclient.WmsContainersFeignClient;
import com.branovik.stock.check.feignclient.WmsStockFeignClient;
import com.branovik.stock.check.manager.WmsInventoryManager;
import com.branovik.stock.check.manager.WmsInventoryStockManager;
import com.branovik.stock.check.manager.WmsInventoryTaskManager;
import com.branovik.stock.check.model.WmsInventory;
import com.branovik.stock.check.model.WmsInventoryStock;
import com.branovik.stock.check.model.WmsInventoryTask;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * <p>
 * 盘点计划-盘点任务 服务实现类
 * </p>
 *
 */
@Service
public class WmsInventoryTaskManagerImpl extends BaseManagerImpl<WmsInventoryTaskDao, WmsInventoryTask> implements WmsInventoryTaskManager {

    private static final Logger log = LoggerFactory.getLogger(WmsInventoryTaskManagerImpl.class);

    /**
     * Manager for the count lines (WmsInventoryStock rows), which link to a task through taskId;
     * it is used to read saved lines and to batch insert, update and delete them.
     */
    @Resource
    WmsInventoryStockManager wmsInventoryStockManager;
    /**
     * Manager for the parent inventory plan; it is used to look up the project id, test the goods
     * strategy, review tasks and write back the rolled-up status and result.
     */
    @Resource
    WmsInventoryManager wmsInventoryManager;
    /**
     * Stock service client; it is used to read stock at a location, lock and unlock stock, apply
     * stocktake target quantities, create new stock and relocate stock after WCS completion.
     */
    @Resource
    WmsStockFeignClient wmsStockFeignClient;
    /**
     * Cargo location client; it is used to read a task's location, find the stocktake cache
     * location and change location usage and load status.
     */
    @Resource
    WmsCargoLocationsFeignClient wmsCargoLocationsFeignClient;
    /**
     * WCS client; it is used only by createInWcsTask to start an inbound stocktake task for a
     * container.
     */
    @Resource
    WcsFeignClient wcsFeignClient;
    /**
     * Container client; it sets the usage status of containers by LPN number, tagged with a task
     * code.
     */
    @Resource
    WmsContainersFeignClient wmsContainersFeignClient;
    /**
     * Supplies the current warehouse center id used when unlocking stock by stock ids or by
     * location.
     */
    @Resource
    WmsContext wmsContext;
    /**
     * Returns the project's configured strategy codes for a given IO type; checkStockTakeStrategy
     * reads the stocktake entry.
     */
    @Resource
    ProjectIoStrategyFeignClient projectIoStrategyFeignClient;

    /**
     * Looked up by checkBoxNoExist to reject new box numbers that already appear on purchase
     * putaway details.
     */
    @Resource
    InPurchaseOrderFeignClient inPurchaseOrderFeignClient;

    /**
     * Turns a list of new stock DTOs into one batch-create operation for the stock service.
     */
    @Resource
    private StockOperateAssembler stockOperateAssembler;

    /**
     * Returns the task with its lines attached. A DRAFT task has no saved lines yet, so its lines
     * are built from the live stock at the task's location code and are not persisted here. Any
     * other state reads the saved lines, newest first. If get finds nothing, that empty value is
     * returned unchanged.
     */
    @Override
    public WmsInventoryTask getDetail(String id) {
        WmsInventoryTask wmsInventoryTask = get(id);
        if (BeanUtils.isNotEmpty(wmsInventoryTask)) {
            if (InventoryStatusEnum.DRAFT.getCode().equals(wmsInventoryTask.getState())) {
                // If the stock call fails or returns no stock, the draft task comes back without
                // inventoryStocks set.
                CommonResult<List<WmsStockInfoOpenDto>> stocksResult = wmsStockFeignClient.queryUseStockByLocationCode(wmsInventoryTask.getLocationCode());
                if (stocksResult.getState() && BeanUtils.isNotEmpty(stocksResult.getValue())) {
                    List<WmsInventoryStock> inventoryStockList = new ArrayList<>();
                    stocksResult.getValue().forEach(stock -> {
                        WmsInventoryStock inventoryStock = new WmsInventoryStock();
                        // Properties with matching names are copied first, so the setters below
                        // override any copied value of the same name.
                        org.springframework.beans.BeanUtils.copyProperties(stock, inventoryStock);
                        inventoryStock.setInventoryId(wmsInventoryTask.getInventoryId());
                        inventoryStock.setOrderNo(wmsInventoryTask.getOrderNo());
                        inventoryStock.setTaskId(wmsInventoryTask.getId());
                        inventoryStock.setTaskNo(wmsInventoryTask.getTaskNo());
                        inventoryStock.setState(InventoryStockStateEnum.DRAFT.getCode());
                        // stockId ties the line to the existing stock record; handleStock later
                        // uses a non-empty stockId to tell adjustments apart from new stock.
                        inventoryStock.setStockId(stock.getId());
                        // bookQty is the system quantity at the moment of loading; on submit the
                        // difference is computed as inventoryQty minus this value.
                        inventoryStock.setBookQty(stock.getTotalQty());
                        inventoryStockList.add(inventoryStock);
                    });
                    wmsInventoryTask.setInventoryStocks(inventoryStockList);
                }
            } else {
                List<WmsInventoryStock> stocks = wmsInventoryStockManager.list(new LambdaQueryWrapper<WmsInventoryStock>()
                        .eq(WmsInventoryStock::getTaskId, wmsInventoryTask.getId())
                        .orderByDesc(WmsInventoryStock::getCreateTime));
                if (BeanUtils.isNotEmpty(stocks)) {
                    // The strategy check, which can hide lines, applies only to goods-form tasks;
                    // other forms return all saved lines as they are.
                    if (InventoryFormEnum.GOODS.getCode().equals(wmsInventoryTask.getForm())) {
                        checkStockTakeStrategy(wmsInventoryTask, stocks);
                    }
                    wmsInventoryTask.setInventoryStocks(stocks);
                }
            }
        }
        return wmsInventoryTask;
    }

    /**
     * Marks lines to hide under the project's stocktake strategy, changing the given list in
     * place. The strategy defaults to TAKE_BY_ALL. When the task has no project id, the parent
     * inventory's id is used. Only TAKE_BY_GOODS hides lines; any other strategy leaves them
     * untouched.
     */
    private void checkStockTakeStrategy(WmsInventoryTask wmsInventoryTask, List<WmsInventoryStock> stocks) {
        String stockTakeStrategy = StockTakeStrategyEnum.TAKE_BY_ALL.getCode();
        String projectId = wmsInventoryTask.getProjectId();
        if (StringUtil.isEmpty(projectId)) {
            WmsInventory wmsInventory = wmsInventoryManager.get(wmsInventoryTask.getInventoryId());
            projectId = wmsInventory.getProjectId();
        }
        CommonResult<List<String>> projectStrategy = projectIoStrategyFeignClient.getProjectStrategy(projectId, IoTypeStrategyEnum.IO_STOCK_TAKE.getCode());
        // Assert.isTrue throws IllegalArgumentException, carrying the localized message and the
        // remote message, if the strategy lookup fails.
        Assert.isTrue(projectStrategy.getState(), I18nUtil.getMessage("WMS_94B43742", LocaleContextHolder.getLocale()) + projectStrategy.getMessage());
        if (BeanUtils.isNotEmpty(projectStrategy.getValue())) {
            // Only the first configured strategy code is used; an empty list keeps the TAKE_BY_ALL
            // default.
            stockTakeStrategy = projectStrategy.getValue().get(0);
        }
        if (StockTakeStrategyEnum.TAKE_BY_GOODS.getCode().equals(stockTakeStrategy)) {
            stocks.forEach(item -> {
                // The constant is on the left of equals, so a line with a null checkFlag counts as
                // unchecked and is hidden too.
                if (!WmsInventoryStock.CHECK_FLAG_YES.equals(item.getCheckFlag()))
                    item.setStockTakeStrategyHidden(true);
            });
        }
    }

    /**
     * Writes only the task row; the inventoryStocks list on the entity is not saved here, unlike
     * in saveOrSubmit.
     */
    @Override
    @Transactional
    public void createOrUpdate(WmsInventoryTask wmsInventoryTask) {
        saveOrUpdate(wmsInventoryTask);
    }

    /**
     * Saves a draft (isSubmit false) or submits the final count (isSubmit true) for one task. Both
     * paths fill in missing regions, delete saved lines that are no longer in the request, and
     * insert or update the rest. Only a submit sets results, releases containers or locations,
     * rolls up the parent inventory and adjusts stock through handleStock.
     */
    @Override
    @Transactional
    public void saveOrSubmit(WmsInventoryTask wmsInventoryTask, boolean isSubmit, InventoryStatusEnum statusEnum) {
        long startTime=System.currentTimeMillis();
        log.info("盘点任务提交开始："+startTime);
        List<WmsInventoryStock> inventoryStocks = wmsInventoryTask.getInventoryStocks();
        // At least one line is required, for both draft and submit.
        Assert.isTrue(BeanUtils.isNotEmpty(inventoryStocks), I18nUtil.getMessage("WMS_C96E714B", LocaleContextHolder.getLocale()));
        // A new line (no stockId) must count at least one unit, while a line for existing stock
        // may count zero. For example, no stockId and qty 0 is rejected, but stockId set and qty 0
        // is allowed and records a shortage.
        List<WmsInventoryStock> emptyList = inventoryStocks.stream()
                .filter(item -> StringUtil.isEmpty(item.getStockId()) && item.getInventoryQty() < 1L)
                .collect(Collectors.toList());
        Assert.isTrue(BeanUtils.isEmpty(emptyList), I18nUtil.getMessage("WMS_11EB7A7A", LocaleContextHolder.getLocale()));
        // This stays null unless a container submit with a positive total creates an inbound WCS
        // task; handleStock then stamps that task's code onto the stock operations.
        WmsWcsTaskOpenDto wcsTask = null;
        // A new line without an owner batch number gets today's date in yyyyMMdd form, eight
        // digits for year, month and day.
        inventoryStocks.forEach(item ->{
            if(StringUtil.isEmpty(item.getStockId()) && StringUtil.isEmpty(item.getOwnerBatchNo())){
                String batchNo = TimeUtil.getDateString(LocalDateTime.now(), "yyyyMMdd");
                item.setOwnerBatchNo(batchNo);
            }
        });

        if (isSubmit) {
            // Replay-type tasks end in REPLAY_COMPLETE and all others in INITIAL_COMPLETE;
            // updateInventory chooses its roll-up rule from this state.
            if(InventoryTypeEnum.REPLAY_INVENTORY.getCode().equals(wmsInventoryTask.getType())){
                wmsInventoryTask.setState(InventoryStatusEnum.REPLAY_COMPLETE.getCode());
            }else {
                wmsInventoryTask.setState(InventoryStatusEnum.INITIAL_COMPLETE.getCode());
            }
            Set<String> resultSet = new HashSet<>();
            // For each line the difference is inventoryQty minus bookQty, so book 10 counted 7
            // gives -3. That difference is mapped to a result code, and the current user is
            // recorded as executor with the current time.
            inventoryStocks.forEach(inventoryStock -> {
                inventoryStock.setState(InventoryStockStateEnum.COMPLETE.getCode());
                long diffQty = inventoryStock.getInventoryQty() - inventoryStock.getBookQty();
                String result = InventoryResultEnum.getByDiff(diffQty);
                inventoryStock.setDiffQty(diffQty);
                inventoryStock.setResult(result);
                IUser crrentUser = ContextUtil.getCurrentUser();
                inventoryStock.setExecutor(crrentUser.getFullname());
                inventoryStock.setExecutorId(crrentUser.getUserId());
                inventoryStock.setExecuteTime(LocalDateTime.now());
                resultSet.add(result);
            });
            // The task result is the distinct line results joined by "/", so three lines with two
            // distinct results give two codes. HashSet iteration means the order is not fixed.
            // updateInventory splits on "/" again.
            wmsInventoryTask.setResult(String.join("/", resultSet));
            //盘点任务更新
            super.updateById(wmsInventoryTask);
            log.info("盘点任务提交更新任务："+System.currentTimeMillis());
            log.info("盘点任务提交更新耗时："+(System.currentTimeMillis()-startTime));
            // Computed here but read only in the branch without an LPN.
            boolean isGoodsStrategy = wmsInventoryManager.checkIsGoodsStrategy(wmsInventoryTask.getForm(), wmsInventoryTask.getProjectId());
            // The total counted quantity decides container and location handling; for example,
            // lines counted 0 and 0 give 0.
            long totalQty = inventoryStocks.stream().mapToLong(WmsInventoryStock::getInventoryQty).sum();
            // A task with an LPN is container-based. A zero total frees the container and starts
            // no WCS task. Otherwise the container is marked PD_IN_ORDER and an inbound WCS task
            // is created with no put location. The container's stock is unlocked later, in
            // noticeCompleteTask.
            if (StringUtil.isNotEmpty(wmsInventoryTask.getLpnNo())) {
                if(totalQty == 0){
                    freeContainerByLpnNo(wmsInventoryTask.getLpnNo(), wmsInventoryTask.getTaskNo());
                }else {
                    ContainersStatusOpenDto statusVo = new ContainersStatusOpenDto();
                    statusVo.setUsageStatus(UsageStatus.PD_IN_ORDER.getCode());
                    statusVo.setLpnNos(Collections.singletonList(wmsInventoryTask.getLpnNo()));
                    statusVo.setWmsTaskCode(wmsInventoryTask.getTaskNo());
                    wmsContainersFeignClient.updateStatus(statusVo);
                    long wcsstart=System.currentTimeMillis();
                    log.info("wcs任务调用开始："+wcsstart);
                    wcsTask = createInWcsTask(wmsInventoryTask,null);
                    log.info("wcs任务调用结束："+(System.currentTimeMillis()-wcsstart));
                }
            } else {
                // A location-based task frees the location for use. Its load status becomes USAGE
                // when anything was counted and FREE when the total is 0; for example, a total of
                // 5 gives USAGE.
                updateLocationState(Collections.singletonList(wmsInventoryTask.getLocationId()), UsageStatus.FREE,
                        totalQty > 0 ? LoadStatus.USAGE : LoadStatus.FREE, wmsInventoryTask.getOrderNo());
                // With the goods strategy or update-by-confirm, unlocking is by stock id. Under
                // update-by-confirm nothing is unlocked here. Under the goods strategy alone,
                // exactly the line's stock ids are unlocked. Otherwise all stock at the task's
                // location code is unlocked.
                boolean updateByConfirm = StockTakeUpdateStrategyEnum.UPDATE_BY_CONFIRM.getCode().equals(wmsInventoryTask.getUpdateStrategy());
                if(isGoodsStrategy || updateByConfirm){
                    List<String> stockIds = wmsInventoryTask.getInventoryStocks().stream().map(WmsInventoryStock::getStockId).distinct().collect(Collectors.toList());
                    if(!StockTakeUpdateStrategyEnum.UPDATE_BY_CONFIRM.getCode().equals(wmsInventoryTask.getUpdateStrategy())){
                        wmsStockFeignClient.inventoryLockStockByIds(stockIds, "unlock", wmsContext.getCurrentWhcenterId(false),
                                WmsStockHistoryTypeDict.STOCKTAKE_UNLOCK.getCode(), BusinessTypeEnum.T105.getCode(), wmsInventoryTask.getOrderNo());
                    }
                }else {
                    wmsStockFeignClient.inventoryLockStockByLocation("unlock", wmsContext.getCurrentWhcenterId(false),
                            wmsInventoryTask.getLocationCode(), WmsStockHistoryTypeDict.STOCKTAKE_UNLOCK.getCode(), BusinessTypeEnum.T105.getCode(), wmsInventoryTask.getOrderNo());
                }

            }
            // By now the task's new state is set in memory; updateInventory adds this in-memory
            // task to its siblings instead of reading it back.
            updateInventory(wmsInventoryTask);
        } else {
            // A draft save moves only lines flagged as scanned to ING; other lines keep their
            // state.
            inventoryStocks.forEach(inventoryStock -> {
                if (inventoryStock.isScan()) {
                    inventoryStock.setState(InventoryStockStateEnum.ING.getCode());
                }
            });
            super.updateById(wmsInventoryTask);
        }

        // Lines missing a region id or name need location data. In a STAND region those lines are
        // moved to the PD_CACHE cache location, with region and location both replaced. In any
        // other region only the blank region fields are filled from the task's location.
        List<WmsInventoryStock> newList = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isEmpty(inventoryStock.getRegionId()) || StringUtil.isEmpty(inventoryStock.getRegionName())).collect(Collectors.toList());
        if (BeanUtils.isNotEmpty(newList)) {
            CommonResult<WmsCargoLocationsOpenDto> cargoLocations = wmsCargoLocationsFeignClient.getCargoLocationsById(wmsInventoryTask.getLocationId());
            // Both the lookup and a non-null result are required; the messages include the task's
            // location id.
            Assert.isTrue(cargoLocations.getState(), I18nUtil.getMessage("WMS_5770EBC0", LocaleContextHolder.getLocale()) + wmsInventoryTask.getLocationId() + "；" + cargoLocations.getMessage());
            Assert.isTrue(cargoLocations.getValue() != null, I18nUtil.getMessage("WMS_AFDB908F", LocaleContextHolder.getLocale()) + wmsInventoryTask.getLocationId());
            WmsCargoLocationsOpenDto location = cargoLocations.getValue();
            if (location.getRegionType().equals(RegionTypeEnum.STAND.getCode())) {
                // The cache location is fetched once and shared by every line that needs it.
                CommonResult<WmsCargoLocationsOpenDto> cacheLocationResult = wmsCargoLocationsFeignClient.getCacheCargoLocationByAttributes(LocationAttributes.PD_CACHE.getCode());
                newList.forEach(inventoryStock -> {
                    WmsCargoLocationsOpenDto cacheLocation = cacheLocationResult.getValue();
                    inventoryStock.setRegionId(cacheLocation.getRegionId());
                    inventoryStock.setRegionCode(cacheLocation.getRegionCode());
                    inventoryStock.setRegionName(cacheLocation.getRegionName());
                    inventoryStock.setLocationId(cacheLocation.getId());
                    inventoryStock.setLocationCode(cacheLocation.getCode());
                });
            }else {
                // This loop covers all lines, not just newList, but fills only blank fields, so
                // region data already set is kept.
                inventoryStocks.forEach(inventoryStock -> {
                    if (StringUtil.isEmpty(inventoryStock.getRegionId())) {
                        inventoryStock.setRegionId(location.getRegionId());
                    }
                    if (StringUtil.isEmpty(inventoryStock.getRegionCode())) {
                        inventoryStock.setRegionCode(location.getRegionCode());
                    }
                    if (StringUtil.isEmpty(inventoryStock.getRegionName())) {
                        inventoryStock.setRegionName(location.getRegionName());
                    }
                });
            }
        }
        //从数据库查询已保存明细
        List<WmsInventoryStock> dbStocks = wmsInventoryStockManager.list(new LambdaQueryWrapper<WmsInventoryStock>()
                .eq(WmsInventoryStock::getTaskId, wmsInventoryTask.getId()));

        // Saved lines whose id is missing from the request are deleted. For example, if the
        // database holds A, B and C and the request has A plus one new line, then B and C are
        // removed.
        if (BeanUtils.isNotEmpty(dbStocks)) {
            Set<String> saveIds = inventoryStocks.stream()
                    .filter(inventoryStock -> StringUtil.isNotEmpty(inventoryStock.getId())).map(WmsInventoryStock::getId).collect(Collectors.toSet());
            List<String> deleteIds = dbStocks.stream().filter(dbStock -> !saveIds.contains(dbStock.getId())).map(WmsInventoryStock::getId).collect(Collectors.toList());
            //删除盘点明细
            wmsInventoryStockManager.removeByIds(deleteIds);
        }
        long stockstart=System.currentTimeMillis();
        log.info("库存处理开始："+stockstart);
        // Lines without an id are inserted and lines with one are updated. This runs after region
        // filling, so the stored rows carry those regions.
        List<WmsInventoryStock> insertList = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isEmpty(inventoryStock.getId())).collect(Collectors.toList());
        List<WmsInventoryStock> updateList = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isNotEmpty(inventoryStock.getId())).collect(Collectors.toList());
        //保存盘点明细
        if(BeanUtils.isNotEmpty(insertList)){
            wmsInventoryStockManager.saveBatch(insertList);
        }
        if(BeanUtils.isNotEmpty(updateList)){
            wmsInventoryStockManager.updateBatchById(inventoryStocks);
        }
        // Stock is adjusted only on submit and only after the lines are persisted, using the
        // task's update strategy.
        if (isSubmit) {
            handleStock(inventoryStocks,wcsTask, wmsInventoryTask.getUpdateStrategy());
        }
        log.info("库存处理结束："+System.currentTimeMillis());
        log.info("库存处理用时："+(System.currentTimeMillis()-stockstart));
    }

    /**
     * Applies to new lines (no stockId) that have a box number. All their box numbers are sent
     * together, comma-joined. The check fails if any box already has stock in the current project
     * or appears on purchase putaway details, and the error message lists the clashing box
     * numbers.
     */
    private void checkBoxNoExist(List<WmsInventoryStock> inventoryStocks) {
        List<String> newBoxNos = inventoryStocks.stream().filter(inventoryStock ->
                StringUtil.isEmpty(inventoryStock.getStockId())
                        && StringUtil.isNotEmpty(inventoryStock.getBoxNo()))
                .map(WmsInventoryStock::getBoxNo).collect(Collectors.toList());
        if (BeanUtils.isNotEmpty(newBoxNos)) {
            CommonResult<List<WmsStockInfoOpenDto>> listCommonResult = wmsStockFeignClient.queryCurrentProjectByBoxNo(String.join(",", newBoxNos));
            Assert.isTrue(listCommonResult.getState(), listCommonResult.getMessage());
            Assert.isTrue(BeanUtils.isEmpty(listCommonResult.getValue()),
                    I18nUtil.getMessage("WMS_8F9EB718", LocaleContextHolder.getLocale())
                            + listCommonResult.getValue().stream().map(WmsStockInfoOpenDto::getBoxNo).collect(Collectors.joining(",")));

            List<WmsPurchaseOrderDetailDto> putawayDetails = inPurchaseOrderFeignClient.getByBoxNo(String.join(",", newBoxNos)).getValue();
            Assert.isTrue(BeanUtils.isEmpty(putawayDetails), I18nUtil.getMessage("WMS_2549C720", LocaleContextHolder.getLocale()) + putawayDetails.stream().map(WmsPurchaseOrderDetailDto::getBoxNo).collect(Collectors.joining(",")));
        }
    }

    /**
     * Moves tasks in bulk. Every task found must be INITIAL_CONFIRMED, otherwise all are rejected
     * together. All found tasks are then set to CONFIRMED. Ids that match no row are not reported
     * as long as at least one row is found.
     */
    @Override
    @Transactional
    public CommonResult<String> confirm(List<String> ids) {
        Assert.isTrue(BeanUtils.isNotEmpty(ids), I18nUtil.getMessage("WMS_ABB5842D", LocaleContextHolder.getLocale()));
        List<WmsInventoryTask> list = list(new LambdaQueryWrapper<WmsInventoryTask>()
                .in(WmsInventoryTask::getId, ids));
        Assert.isTrue(BeanUtils.isNotEmpty(list), I18nUtil.getMessage("WMS_58B8796E", LocaleContextHolder.getLocale()));
        List<WmsInventoryTask> errorStateList = list.stream()
                .filter(inventoryTask -> !InventoryStatusEnum.INITIAL_CONFIRMED.getCode().equals(inventoryTask.getState()))
                .collect(Collectors.toList());
        Assert.isTrue(errorStateList.isEmpty(), I18nUtil.getMessage("WMS_4644117C", LocaleContextHolder.getLocale()));
        list.forEach(inventoryTask -> inventoryTask.setState(InventoryTaskStateEnum.CONFIRMED.getCode()));
        updateBatchById(list);
        return CommonResult.ok();
    }

    /**
     * Every task found must be COMPLETE. The tasks are set to REVIEW and saved before the parent
     * manager's reviewByTask receives the updated list.
     */
    @Override
    @Transactional
    public CommonResult<String> review(List<String> ids) {
        Assert.isTrue(BeanUtils.isNotEmpty(ids), I18nUtil.getMessage("WMS_ABB5842D", LocaleContextHolder.getLocale()));
        List<WmsInventoryTask> list = list(new LambdaQueryWrapper<WmsInventoryTask>()
                .in(WmsInventoryTask::getId, ids));
        Assert.isTrue(BeanUtils.isNotEmpty(list), I18nUtil.getMessage("WMS_58B8796E", LocaleContextHolder.getLocale()));
        List<WmsInventoryTask> errorStateList = list.stream()
                .filter(inventoryTask -> !InventoryTaskStateEnum.COMPLETE.getCode().equals(inventoryTask.getState()))
                .collect(Collectors.toList());
        Assert.isTrue(errorStateList.isEmpty(), I18nUtil.getMessage("WMS_A78B07EB", LocaleContextHolder.getLocale()));
        list.forEach(inventoryTask -> inventoryTask.setState(InventoryTaskStateEnum.REVIEW.getCode()));
        updateBatchById(list);
        wmsInventoryManager.reviewByTask(list);
        return CommonResult.ok();
    }

    /**
     * Only tasks in SUBMIT or ING can be cancelled, and none of their parent inventories may still
     * be DRAFT. For each task, the container and location are freed, the task is saved as CANCEL,
     * and the parent is rolled up.
     */
    @Override
    @Transactional
    public CommonResult<String> cancel(List<String> ids) {
        Assert.isTrue(BeanUtils.isNotEmpty(ids), I18nUtil.getMessage("WMS_ABB5842D", LocaleContextHolder.getLocale()));
        List<WmsInventoryTask> list = list(new LambdaQueryWrapper<WmsInventoryTask>()
                .in(WmsInventoryTask::getId, ids));
        Assert.isTrue(BeanUtils.isNotEmpty(list), I18nUtil.getMessage("WMS_58B8796E", LocaleContextHolder.getLocale()));
        List<WmsInventoryTask> errorStateList = list.stream()
                .filter(inventoryTask -> !InventoryTaskStateEnum.SUBMIT.getCode().equals(inventoryTask.getState())
                        && !InventoryTaskStateEnum.ING.getCode().equals(inventoryTask.getState()))
                .collect(Collectors.toList());
        Assert.isTrue(errorStateList.isEmpty(), I18nUtil.getMessage("WMS_7B254BB2", LocaleContextHolder.getLocale()));

        // The parent ids come from the tasks; several tasks sharing a parent simply repeat an id
        // in the in clause.
        List<WmsInventory> inventorys = wmsInventoryManager.list(new LambdaQueryWrapper<WmsInventory>()
                .in(WmsInventory::getId, list.stream().map(WmsInventoryTask::getInventoryId).collect(Collectors.toList())));
        Assert.isTrue(BeanUtils.isNotEmpty(inventorys), I18nUtil.getMessage("WMS_B73212C3", LocaleContextHolder.getLocale()));
        List<WmsInventory> draftList = inventorys.stream().filter(inventory -> InventoryStatusEnum.DRAFT.getCode().equals(inventory.getStatus())).collect(Collectors.toList());
        Assert.isTrue(BeanUtils.isEmpty(draftList), I18nUtil.getMessage("WMS_E122465B", LocaleContextHolder.getLocale()));

        list.forEach(inventoryTask -> {
            inventoryTask.setState(InventoryTaskStateEnum.CANCEL.getCode());
            ContainersStatusOpenDto statusVo = new ContainersStatusOpenDto();
            statusVo.setLpnNos(Collections.singleton(inventoryTask.getLpnNo()));
            statusVo.setUsageStatus(CargoLocationsStatus.UsageStatus.FREE.getCode());
            statusVo.setWmsTaskCode(inventoryTask.getTaskNo());
            wmsContainersFeignClient.updateStatus(statusVo);
            // The load status is null, so only usage is sent and the location's load status is not
            // set by this call.
            updateLocationState(inventoryTask.getLocationId(), CargoLocationsStatus.UsageStatus.FREE, null, inventoryTask.getTaskNo());
            updateById(inventoryTask);
            // Runs after updateById; the roll-up also sees this task's CANCEL state through the
            // in-memory copy it appends.
            updateInventory(inventoryTask);
        });

        updateBatchById(list);
        return CommonResult.ok();
    }

    /**
     * Cancels every task on the given container that is still in SUBMIT and rolls each one up into
     * its parent inventory. Unlike cancel, it does not change container or location status. When
     * nothing matches, no state changes.
     */
    @Override
    @Transactional
    public CommonResult<String> cancelTaskByLpnNo(String lpnNo) {
        List<String> stateList = new ArrayList<>();
        stateList.add(InventoryStatusEnum.SUBMIT.getCode());
        List<WmsInventoryTask> list = list(new LambdaQueryWrapper<WmsInventoryTask>()
                .eq(WmsInventoryTask::getLpnNo, lpnNo)
                .in(WmsInventoryTask::getState, stateList));
        if(BeanUtils.isNotEmpty(list)){
            list.forEach(inventoryTask -> {
                inventoryTask.setState(InventoryTaskStateEnum.CANCEL.getCode());
                updateInventory(inventoryTask);
            });
        }
        updateBatchById(list);
        return CommonResult.ok();
    }

    /**
     * Persists the lines and, on submit, adjusts stock. Existing stock lines get stockTake targets
     * and new lines become new stock records. Compared with the three-argument version, it does no
     * box check and no update-by-confirm filtering. It also sets stocktakeQty from the LPN, leaves
     * the task code null without a WCS task, and does not update location load status.
     */
    @Transactional
    public void handleStock(List<WmsInventoryStock> inventoryStocks, boolean isSubmit,WmsWcsTaskOpenDto wcsTask ) {
        List<WmsInventoryStock> insertList = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isEmpty(inventoryStock.getId())).collect(Collectors.toList());
        List<WmsInventoryStock> updateList = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isNotEmpty(inventoryStock.getId())).collect(Collectors.toList());
        //保存盘点明细
        if(BeanUtils.isNotEmpty(insertList)){
            wmsInventoryStockManager.saveBatch(insertList);
        }
        if(BeanUtils.isNotEmpty(updateList)){
            wmsInventoryStockManager.updateBatchById(inventoryStocks);
        }
        if (isSubmit) {
            List<WmsInventoryStock> oldStocks = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isNotEmpty(inventoryStock.getStockId())).collect(Collectors.toList());
            if(BeanUtils.isNotEmpty(oldStocks)){
                List<StocktakeOpenDto> stocktakeVOs = new ArrayList<>();
                oldStocks.forEach(inventoryStock -> {
                    StocktakeOpenDto vo = new StocktakeOpenDto();
                    vo.setStockId(inventoryStock.getStockId());
                    vo.setTargetQty(inventoryStock.getInventoryQty());
                    // freeLocation is true only for lines without a container.
                    vo.setFreeLocation(StringUtil.isEmpty(inventoryStock.getLpnNo()));
                    vo.setWcsTaskCode(BeanUtils.isNotEmpty(wcsTask) ? wcsTask.getWmsTaskCode() : null);
                    vo.setBizNo(inventoryStock.getTaskNo());
                    vo.setFrozenQty(inventoryStock.getFrozenQty());
                    vo.setRemark(I18nUtil.getMessage("WMS_6251FE99", LocaleContextHolder.getLocale()) + inventoryStock.getOrderNo());
                    stocktakeVOs.add(vo);
                });
                CommonResult<String> stringCommonResult = wmsStockFeignClient.stockTake(stocktakeVOs);
                Assert.isTrue(stringCommonResult.getState(), I18nUtil.getMessage("WMS_E9023D86", LocaleContextHolder.getLocale()) + stringCommonResult.getMessage());
            }
            List<WmsInventoryStock> insertStockList = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isEmpty(inventoryStock.getStockId())).collect(Collectors.toList());
            if(BeanUtils.isNotEmpty(insertStockList)){
                List<WmsStockInfoOpenDto> newStockList = new ArrayList<>();
                insertStockList.forEach(inventoryStock -> {
                    WmsStockInfoOpenDto stock = new WmsStockInfoOpenDto();
                    // Matching properties are copied, and the id is cleared so the line's own id
                    // is not sent as the stock id.
                    BeanUtil.copyProperties(inventoryStock,stock);
                    stock.setId(null);
                    stock.setTotalQty(inventoryStock.getInventoryQty());
                    if(StringUtil.isEmpty(inventoryStock.getLpnNo())){
                        // Without an LPN stocktakeQty is 0; with an LPN it equals the counted
                        // quantity, so a container line counted 8 gets 8.
                        stock.setStocktakeQty(0L);
                    }else {
                        stock.setStocktakeQty(inventoryStock.getInventoryQty());
                    }
                    stock.setWmsStockHistoryTypeDict(WmsStockHistoryTypeDict.STOCK_TAKE);
                    stock.setWmsTaskCode(BeanUtils.isNotEmpty(wcsTask) ? wcsTask.getWmsTaskCode() : null);
                    newStockList.add(stock);
                });
                StockOperateDto operateDto = stockOperateAssembler.fromCreateBatch(newStockList);
                wmsStockFeignClient.operate(operateDto);
            }
        }
    }

    /**
     * Rolls a task up into its parent inventory. If any other task of the same inventory is still
     * SUBMIT or WAIT_REPLAY, the parent's status and result are left as they were, though the
     * parent is still written. Otherwise it merges the "/"-separated results of the finished tasks
     * that count. It sets the parent to REPLAY_COMPLETE if it was WAIT_REPLAY, and to
     * INITIAL_COMPLETE otherwise.
     */
    private void updateInventory(WmsInventoryTask inventoryTask) {
        WmsInventory inventory = wmsInventoryManager.get(inventoryTask.getInventoryId());
        Set<String> stateSet = new HashSet<>();
        stateSet.add(InventoryStatusEnum.SUBMIT.getCode());
        stateSet.add(InventoryStatusEnum.WAIT_REPLAY.getCode());

        // The current task is excluded here so its possibly stale stored state is ignored; the
        // in-memory copy is appended below.
        List<WmsInventoryTask> list = list(new LambdaQueryWrapper<WmsInventoryTask>()
                .eq(WmsInventoryTask::getInventoryId, inventoryTask.getInventoryId())
                .ne(WmsInventoryTask::getId, inventoryTask.getId()));
        // The unfinished check looks only at sibling tasks, because it runs before the current
        // task is added.
        List<WmsInventoryTask> unFinishList = list.stream().filter(task -> stateSet.contains(task.getState())).collect(Collectors.toList());
        list.add(inventoryTask);
        if (BeanUtils.isEmpty(unFinishList)) {
            Set<String> resultSet = new HashSet<>();
            if(InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(inventoryTask.getState())){
                Set<String> locationIdSet = new HashSet<>();
                List<WmsInventoryTask> replayList = list.stream().filter(task -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(task.getState())).collect(Collectors.toList());
                if(BeanUtils.isNotEmpty(replayList)){
                    locationIdSet = replayList.stream().map(task -> task.getLocationId()).collect(Collectors.toSet());
                }
                Set<String> finalLocationIdSet = locationIdSet;
                // && binds tighter than ||, so a task counts if it is REPLAY_COMPLETE, or if it is
                // INITIAL_COMPLETE at a location with no replay. For example, location L1 with
                // both an initial and a replay task counts only the replay, while L2 with only an
                // initial task counts that one.
                list = list.stream().filter(task -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(task.getState())
                        ||InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(task.getState())
                        && !finalLocationIdSet.contains(task.getLocationId())).collect(Collectors.toList());
            }else {
                list = list.stream().filter(task -> InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(task.getState())).collect(Collectors.toList());
            }
            list.forEach(task -> {
                if(StringUtil.isNotEmpty(task.getResult())){
                    String[] split = task.getResult().split("/");
                    resultSet.addAll(Arrays.asList(split));
                }
            });
            Assert.isTrue(BeanUtils.isNotEmpty(inventory), I18nUtil.getMessage("WMS_74FBCAFA", LocaleContextHolder.getLocale()) + inventoryTask.getOrderNo());
            // Example: a parent in WAIT_REPLAY becomes REPLAY_COMPLETE, and a parent in any other
            // status becomes INITIAL_COMPLETE.
            inventory.setStatus(InventoryStatusEnum.WAIT_REPLAY.getCode().equals(inventory.getStatus())
                    ? InventoryStatusEnum.REPLAY_COMPLETE.getCode() :
                    InventoryStatusEnum.INITIAL_COMPLETE.getCode());
            inventory.setResult(String.join("/", resultSet));

        }
        wmsInventoryManager.updateById(inventory);
    }

    /**
     * Removes task rows only; their lines in WmsInventoryStock are not touched here.
     */
    @Override
    public void deleteByIds(List<String> ids) {
        super.removeByIds(ids);
    }

    /**
     * Deletes every task that belongs to any of the given inventory ids.
     */
    @Override
    public void removeByInventoryId(List<String> inventoryIds) {
        remove(new LambdaQueryWrapper<WmsInventoryTask>()
                .in(WmsInventoryTask::getInventoryId, inventoryIds));
    }

    /**
     * Builds an inbound STOCKTAKE_IN request for the task's container, using the task's number as
     * the business order and its id as the business task id. noticeCompleteTask later finds the
     * task by that id. Put location fields are filled only when a cargo location is given, and
     * saveOrSubmit passes null. A failed call throws RuntimeException, which by default rolls back
     * the Spring transaction.
     */
    private WmsWcsTaskOpenDto createInWcsTask(WmsInventoryTask inventoryTask,WmsCargoLocationsOpenDto cargoLocations) {

        CreateWcsTaskVoOpenDto wcsTaskVo = new CreateWcsTaskVoOpenDto();
        wcsTaskVo.setWcsTaskBizType(WcsTaskBizTypeEnum.STOCKTAKE_IN.getCode());
        wcsTaskVo.setProjectId(inventoryTask.getProjectId());
        wcsTaskVo.setOwnerId(inventoryTask.getOwnerId());
        wcsTaskVo.setWhcenterId(inventoryTask.getWhcenterId());
        wcsTaskVo.setTaskType(TaskTypeEnum.IN.getCode());
        wcsTaskVo.setWmsBizOrderNo(inventoryTask.getTaskNo());
        wcsTaskVo.setWmsBizTaskId(inventoryTask.getId());
        wcsTaskVo.setContainerNo(inventoryTask.getLpnNo());
        if (BeanUtils.isNotEmpty(cargoLocations)) {
            wcsTaskVo.setPutChannelNo(cargoLocations.getRoadWayCode());
            wcsTaskVo.setPutChannelName(cargoLocations.getRoadWayName());
            wcsTaskVo.setPutLocationNo(cargoLocations.getCode());
            // putFloorNo comes from layerNum and putShelfNo from floorNum. The String round trip
            // accepts any value whose text is an integer; other text throws NumberFormatException.
            wcsTaskVo.setPutFloorNo(Integer.valueOf(String.valueOf(cargoLocations.getLayerNum())));
            wcsTaskVo.setPutShelfNo(Integer.valueOf(String.valueOf(cargoLocations.getFloorNum())));
            wcsTaskVo.setPutColumnNo(Integer.valueOf(String.valueOf(cargoLocations.getColumnNum())));
        }
        // The request is copied into a fresh instance before sending, and the returned value is
        // copied again into WmsWcsTaskOpenDto.
        CommonResult<WmsWcsTaskOpenDto> wcsTask = wcsFeignClient.createWcsTask(BeanUtil.copyProperties(wcsTaskVo, CreateWcsTaskVoOpenDto.class));
        if (!wcsTask.getState()) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_BA72F8CC", LocaleContextHolder.getLocale()) + wcsTask.getMessage());
        }
        return BeanUtil.copyProperties(wcsTask.getValue(), WmsWcsTaskOpenDto.class);
    }


    /**
     * Completion callback from WCS. The task is looked up by wmsBizTaskId through getDetail, which
     * also loads its lines. Only inbound tasks with a found task are handled: the container is
     * freed, its stock is moved to the put location WCS reports, and that stock is unlocked by
     * LPN. Other task types change nothing.
     */
    @Override
    public void noticeCompleteTask(WmsWcsTaskOpenDto wcsTask) {
        WmsInventoryTask task = getDetail(wcsTask.getWmsBizTaskId());
        if (TaskTypeEnum.IN.getCode().equals(wcsTask.getTaskType())) {
            if(BeanUtils.isNotEmpty(task)){
                freeContainerByLpnNo(task.getLpnNo(), task.getTaskNo());
                UpdateStockLocationOpenDto dto = new UpdateStockLocationOpenDto()
                        .setContainerNo(wcsTask.getContainerNo())
                        .setPutLocationNo(wcsTask.getPutLocationNo())
                        .setWmsTaskCode(wcsTask.getWmsTaskCode())
                        .setWmsBizOrderNo(wcsTask.getWmsBizOrderNo())
                        .setWmsBizTypeCode(wcsTask.getWmsBizTypeCode());
                wmsStockFeignClient.updateStockLocation(dto);
                // Unlocks using the warehouse center id carried by the WCS task, not the one from
                // WmsContext.
                wmsStockFeignClient.inventoryLockStockByLpnNo("unlock", wcsTask.getWhcenterId(),
                        task.getLpnNo(), WmsStockHistoryTypeDict.STOCKTAKE_UNLOCK.getCode(), BusinessTypeEnum.T105.getCode(), wcsTask.getWmsBizOrderNo());

            }
        }
    }

    /**
     * Returns all tasks of one inventory, whatever their state.
     */
    @Override
    public List<WmsInventoryTask> getListByInventoryId(String inventoryId) {
        return list(new LambdaQueryWrapper<WmsInventoryTask>()
                .eq(WmsInventoryTask::getInventoryId, inventoryId));
    }

    /**
     * Sets one container's usage status to FREE, tagged with the given task code.
     */
    private void freeContainerByLpnNo(String lpnNo, String wmsTaskCode) {
        ContainersStatusOpenDto statusVo = new ContainersStatusOpenDto();
        statusVo.setUsageStatus(UsageStatus.FREE.getCode());
        statusVo.setLpnNos(Collections.singletonList(lpnNo));
        statusVo.setWmsTaskCode(wmsTaskCode);
        wmsContainersFeignClient.updateStatus(statusVo);
    }

    /**
     * Updates a single location. A null status is left unset in the request, and a failed call
     * raises IllegalArgumentException with the service's message.
     */
    private void updateLocationState(String locationId, UsageStatus usageStatus, LoadStatus loadStatus, String orderNo) {
        UpdateCargoLocationStatueOpenDto statueVo = new UpdateCargoLocationStatueOpenDto();
        statueVo.setLocationIds(Collections.singletonList(locationId));
        statueVo.setWmsTaskCode(orderNo);
        if (BeanUtils.isNotEmpty(usageStatus)) {
            statueVo.setUsageStatus(usageStatus);
        }
        if (BeanUtils.isNotEmpty(loadStatus)) {
            statueVo.setLoadStatus(loadStatus);
        }
        CommonResult<String> stringCommonResult = wmsCargoLocationsFeignClient.updateLocationState(statueVo);
        Assert.isTrue(stringCommonResult.getState(), stringCommonResult.getMessage());
    }

    /**
     * Keeps one task per location code. A location with a single task keeps it. With several tasks
     * the priority is WAIT_REPLAY, then REPLAY_COMPLETE or REPLAY_CONFIRMED, then
     * INITIAL_COMPLETE, taking the first match in input order. A location with none of these is
     * dropped. For example, INITIAL_COMPLETE plus WAIT_REPLAY keeps the WAIT_REPLAY task.
     */
    @Override
    public List<WmsInventoryTask> filterInventoryTask(List<WmsInventoryTask> inventoryTasks) {
        List<WmsInventoryTask> list = new ArrayList<>();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            // groupingBy builds a HashMap by default, so the output follows map key order rather
            // than input order.
            Map<String, List<WmsInventoryTask>> inventoryTaskMap = inventoryTasks.stream().collect(Collectors.groupingBy(WmsInventoryTask::getLocationCode));
            for (String locationCode : inventoryTaskMap.keySet()) {
                List<WmsInventoryTask> locationTasks = inventoryTaskMap.get(locationCode);
                if(locationTasks.size() > 1){
                    List<WmsInventoryTask> waitReplayList = locationTasks.stream().filter(task -> InventoryStatusEnum.WAIT_REPLAY.getCode().equals(task.getState())).collect(Collectors.toList());
                    if(BeanUtils.isNotEmpty(waitReplayList)){
                        list.add(waitReplayList.get(0));
                        continue;
                    }
                    List<WmsInventoryTask> replayCompleteList = locationTasks.stream().filter(task -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(task.getState())||InventoryStatusEnum.REPLAY_CONFIRMED.getCode().equals(task.getState())).collect(Collectors.toList());
                    if(BeanUtils.isNotEmpty(replayCompleteList)){
                        list.add(replayCompleteList.get(0));
                        continue;
                    }
                    List<WmsInventoryTask> initialCompleteList = locationTasks.stream().filter(task -> InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(task.getState())).collect(Collectors.toList());
                    if(BeanUtils.isNotEmpty(initialCompleteList)){
                        list.add(initialCompleteList.get(0));
                    }
                }else {
                    list.add(locationTasks.get(0));
                }
            }
        }
        return list;
    }

    /**
     * saveOrSubmit calls this on submit. Under UPDATE_BY_CONFIRM, only existing-stock lines whose
     * book and counted quantities match are adjusted now, and new lines create no stock. Under any
     * other strategy, box numbers are checked, new lines become stock and their locations are
     * marked USAGE. Then every existing-stock line gets a stockTake target.
     */
    @Override
    @Transactional
    public void handleStock(List<WmsInventoryStock> inventoryStocks, WmsWcsTaskOpenDto wcsTask, String updateStrategy) {
        List<WmsInventoryStock> oldStocks = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isNotEmpty(inventoryStock.getStockId())).collect(Collectors.toList());

        //如果是确认更新库存，则只处理账面数量和盘点数量一致的库存
        if(StockTakeUpdateStrategyEnum.UPDATE_BY_CONFIRM.getCode().equals(updateStrategy)){
            // For example, book 10 counted 10 is adjusted now, while book 10 counted 9 is not sent
            // here.
            oldStocks = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isNotEmpty(inventoryStock.getStockId())
                    && Objects.equals(inventoryStock.getBookQty(),inventoryStock.getInventoryQty())).collect(Collectors.toList());
        }else {
            //新增检查箱号是否已存在库存中
            checkBoxNoExist(inventoryStocks);
            // Outside update-by-confirm, new lines become new stock with outLockQty and stocktakeQty 0. Their
            // task code is the WCS task code when a WCS task exists, else the line's task no.
            List<WmsInventoryStock> insertStockList = inventoryStocks.stream().filter(inventoryStock -> StringUtil.isEmpty(inventoryStock.getStockId())).collect(Collectors.toList());
            if(BeanUtils.isNotEmpty(insertStockList)){
                List<WmsStockInfoOpenDto> newStockList = new ArrayList<>();
                insertStockList.forEach(inventoryStock -> {
                    WmsStockInfoOpenDto stock = new WmsStockInfoOpenDto();
                    BeanUtil.copyProperties(inventoryStock,stock);
                    stock.setId(null);
                    stock.setTotalQty(inventoryStock.getInventoryQty());
                    stock.setOutLockQty(0L);
                    stock.setStocktakeQty(0L);
                    stock.setWmsStockHistoryTypeDict(WmsStockHistoryTypeDict.STOCK_TAKE);
                    stock.setWmsTaskCode(BeanUtils.isNotEmpty(wcsTask) ? wcsTask.getWmsTaskCode() : inventoryStock.getTaskNo());
                    newStockList.add(stock);
                });
                StockOperateDto operateDto = stockOperateAssembler.fromCreateBatch(newStockList);
                wmsStockFeignClient.operate(operateDto);
                // The location ids come from the copied lines, which may already point at the
                // cache location that saveOrSubmit assigned. Duplicates are removed, and the first
                // new line's order number tags the update.
                List<String> locationIds = newStockList.stream().map(WmsStockInfoOpenDto::getLocationId).distinct().collect(Collectors.toList());
                //更新库位使用状态为使用中
                updateLocationState(locationIds, null, LoadStatus.USAGE,insertStockList.get(0).getOrderNo());
            }
        }
        if(BeanUtils.isNotEmpty(oldStocks)){
            List<StocktakeOpenDto> stocktakeVOs = new ArrayList<>();
            oldStocks.forEach(inventoryStock -> {
                StocktakeOpenDto vo = new StocktakeOpenDto();
                vo.setStockId(inventoryStock.getStockId());
                vo.setTargetQty(inventoryStock.getInventoryQty());
                vo.setFreeLocation(StringUtil.isEmpty(inventoryStock.getLpnNo()));
                vo.setWcsTaskCode(BeanUtils.isNotEmpty(wcsTask) ? wcsTask.getWmsTaskCode() : null);
                vo.setBizNo(inventoryStock.getTaskNo());
                vo.setFrozenQty(inventoryStock.getFrozenQty());
                String remark = I18nUtil.getMessage("WMS_6251FE99", LocaleContextHolder.getLocale()) + inventoryStock.getOrderNo();
                // Lines whose result is not RESULT_CORRECT get the result name and the difference
                // appended; for example, a difference of -3 adds the result name followed by
                // "：-3".
                if (!InventoryResultEnum.RESULT_CORRECT.getCode().equals(inventoryStock.getResult())) {
                    remark = String.format("%s %s", remark, InventoryResultEnum.getByCode(inventoryStock.getResult()).getName() + "：" + inventoryStock.getDiffQty());
                }
                vo.setRemark(remark);
                stocktakeVOs.add(vo);
            });
            CommonResult<String> stringCommonResult = wmsStockFeignClient.stockTake(stocktakeVOs);
            // A failed stockTake throws IllegalArgumentException, a RuntimeException, so Spring
            // rolls back the local writes by default.
            Assert.isTrue(stringCommonResult.getState(), I18nUtil.getMessage("WMS_E9023D86", LocaleContextHolder.getLocale()) + stringCommonResult.getMessage());
        }
    }

    /**
     * The list form of the location update; saveOrSubmit and handleStock call it, while cancel
     * uses the single-id form.
     */
    private void updateLocationState(List<String> locationIds, UsageStatus usageStatus, LoadStatus loadStatus, String orderNo) {
        UpdateCargoLocationStatueOpenDto statueVo = new UpdateCargoLocationStatueOpenDto();
        statueVo.setLocationIds(locationIds);
        statueVo.setWmsTaskCode(orderNo);
        if (BeanUtils.isNotEmpty(usageStatus)) {
            statueVo.setUsageStatus(usageStatus);
        }
        if (BeanUtils.isNotEmpty(loadStatus)) {
            statueVo.setLoadStatus(loadStatus);
        }
        CommonResult<String> stringCommonResult = wmsCargoLocationsFeignClient.updateLocationState(statueVo);
        Assert.isTrue(stringCommonResult.getState(), stringCommonResult.getMessage());
    }
}
