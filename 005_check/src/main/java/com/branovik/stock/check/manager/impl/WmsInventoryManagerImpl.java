/*
 * Runs stock-take orders (WmsInventory) with their tasks and per-stock lines through draft,
 * submit, initial count, recount and confirmation. Saving an order rewrites its tasks and stock
 * lines from stock fetched over Feign clients. Submitting also checks that the locations and
 * containers are free and not held by another submitted order, locks locations, containers and
 * stock, and asks WCS to bring containers out. Batch complete, cancel and confirm methods check
 * order states and hand each order to a pc* method, and the confirm and cancel paths release stock
 * locks through unlockStocks. Remote failures are checked with Spring Assert, which throws
 * IllegalArgumentException and so rolls back local writes inside the @Transactional methods.
 */
package com.branovik.stock.check.manager.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.branovik.base.constants.IDict;
import com.branovik.base.context.WmsContext;
import com.branovik.base.entity.AutoFillModel;
import com.branovik.base.enums.device.TaskStatusEnum;
import com.branovik.base.enums.device.TaskTypeEnum;
import com.branovik.base.enums.device.WcsTaskBizTypeEnum;
import com.branovik.base.enums.inner.InventoryOrderTypeEnum;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.InventoryFormEnum;
import com.branovik.base.enums.stock.InventoryResultEnum;
import com.branovik.base.enums.stock.InventoryStatusEnum;
import com.branovik.base.enums.stock.InventoryStockStateEnum;
import com.branovik.base.enums.stock.InventoryTakeContentTypeEnum;
import com.branovik.base.enums.stock.InventoryTaskStateEnum;
import com.branovik.base.enums.stock.InventoryTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.enums.store.IoTypeStrategyEnum;
import com.branovik.base.enums.store.LocationTypeDict;
import com.branovik.base.enums.store.RegionTypeEnum;
import com.branovik.base.enums.store.StockTakeUpdateStrategyEnum;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.manager.impl.BaseManagerImpl;
import com.branovik.base.model.CommonResult;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.stock.check.dao.WmsInventoryDao;
import com.branovik.stock.check.dto.ContainersLpnNoOpenDto;
import com.branovik.stock.check.dto.CreateWcsTaskVoOpenDto;
import com.branovik.stock.check.dto.FloorAndContainerCodeDto;
import com.branovik.stock.check.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.check.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.check.dto.WmsContainersOpenDto;
import com.branovik.stock.check.dto.WmsProjectDto;
import com.branovik.stock.check.dto.WmsRegionsDto;
import com.branovik.stock.check.dto.WmsStockInfoOpenDto;
import com.branovik.stock.check.dto.WmsWcsTaskOpenDto;
import com.branovik.stock.check.feignclient.InOutStockPointsFeignClient;
import com.branovik.stock.check.feignclient.ProjectFeignClient;
import com.branovik.stock.check.feignclient.ProjectIoStrategyFeignClient;
import com.branovik.stock.check.feignclient.RegionsFeignClient;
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

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.logging.log4j.util.Strings;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;

/**
 * Spring service on BaseManagerImpl, so get, list, save, updateById, update and removeByIds act on
 * WmsInventory rows through WmsInventoryDao. Tasks and stock lines are kept through the two
 * injected managers; locations, containers, stock, regions, project settings and WCS tasks are
 * reached through the Feign clients.
 */
@Service
public class WmsInventoryManagerImpl extends BaseManagerImpl<WmsInventoryDao, WmsInventory> implements WmsInventoryManager {

    /**
     * Stock service client: queries stock by location code, container (LPN) or stock id, and locks
     * or unlocks stock for stock-take.
     */
    @Resource
    WmsStockFeignClient wmsStockFeignClient;
    /**
     * Region lookups by id; used for region names on detail and for region codes on tasks and
     * stock lines.
     */
    @Resource
    RegionsFeignClient wmsRegionsFeignClient;
    @Resource
    WmsInventoryTaskManager wmsInventoryTaskManager;
    @Resource
    WmsInventoryStockManager wmsInventoryStockManager;
    /**
     * Location lookups by code or by LPN, and location usage-state updates when a task is locked.
     */
    @Resource
    WmsCargoLocationsFeignClient wmsCargoLocationsFeignClient;
    /**
     * Container lookups, disabled-container list, container checks and container usage locking.
     */
    @Resource
    WmsContainersFeignClient wmsContainersFeignClient;
    /**
     * Used only in checkAndLock, where tryLock is called with the location id and 100L before each
     * location is locked.
     */
    @Resource
    RedisLock redisLock;
    @Resource
    WcsFeignClient wcsFeignClient;
    /**
     * Resolves, per container code, the exit that the WCS outbound task is sent to.
     */
    @Resource
    InOutStockPointsFeignClient wmsInOutStockPointsFeignClient;
    /**
     * Supplies the current warehouse-centre and project ids for new orders and for stock lock
     * calls.
     */
    @Resource
    WmsContext wmsContext;
    /**
     * Reads a project's configured strategies: the stock-take form strategy and the stock-update
     * strategy.
     */
    @Resource
    ProjectIoStrategyFeignClient wmsProjectIoStrategyFeignClient;
    @Resource
    ProjectFeignClient wmsProjectFeignClient;

    /**
     * Loads an order and attaches its tasks, each task carrying its stock lines, plus the names of
     * the regions those lines sit in. When the order is not found it is returned as loaded, with
     * nothing attached. Callers such as pcInitialConfirmed, replay and pcReplayConfirmed depend on
     * the stock lines attached here.
     */
    @Override
    public WmsInventory getDetail(String id) {
        WmsInventory wmsInventory = get(id);
        if (BeanUtils.isNotEmpty(wmsInventory)) {
            LambdaQueryWrapper<WmsInventoryTask> queryWrapper = new LambdaQueryWrapper<WmsInventoryTask>()
                    .eq(WmsInventoryTask::getInventoryId, wmsInventory.getId());
            // 草稿单取消的单需要查询出草稿单来
            if (!InventoryStatusEnum.INITIAL_CANCEL.getCode().equals(wmsInventory.getStatus())) {
                // Task states are compared with order status codes here. Tasks in INITIAL_CANCEL
                // or REPLAY_CANCEL state are hidden unless the order itself is INITIAL_CANCEL, so
                // a cancelled order still shows the tasks it was cancelled with.
                List<String> ignoreStates = new ArrayList<>();
                ignoreStates.add(InventoryStatusEnum.INITIAL_CANCEL.getCode());
                ignoreStates.add(InventoryStatusEnum.REPLAY_CANCEL.getCode());
                queryWrapper.notIn(WmsInventoryTask::getState, ignoreStates);
            }
            List<WmsInventoryTask> list = wmsInventoryTaskManager.list(queryWrapper);
            if (BeanUtils.isNotEmpty(list)) {
                // The task manager narrows the list before any stock line is read; only the ids it
                // keeps are used to fetch lines, and the filtered list is what the order finally
                // carries.
                list = wmsInventoryTaskManager.filterInventoryTask(list);
                List<String> taskIds = list.stream().map(WmsInventoryTask::getId).collect(Collectors.toList());
                // Lines come back newest first, then by stock id descending; groupingBy below
                // keeps that order within each task's list.
                List<WmsInventoryStock> inventoryStocks = wmsInventoryStockManager.list(new LambdaQueryWrapper<WmsInventoryStock>()
                        .in(WmsInventoryStock::getTaskId, taskIds).orderByDesc(AutoFillModel::getCreateTime).orderByDesc(WmsInventoryStock::getStockId));
                if (BeanUtils.isNotEmpty(inventoryStocks)) {
                    // 获取所有库区id
                    List<String> regionIds = inventoryStocks.stream().filter(stock -> StringUtil.isNotEmpty(stock.getRegionId())).map(WmsInventoryStock::getRegionId)
                            .distinct().collect(Collectors.toList());
                    if (BeanUtils.isNotEmpty(regionIds)) {
                        CommonResult<List<WmsRegionsDto>> byIds = wmsRegionsFeignClient.getByIds(regionIds);
                        // A failed region call stops the detail load with the remote message
                        // appended; an empty but successful answer leaves the region list unset.
                        Assert.isTrue(byIds.getState(), I18nUtil.getMessage("WMS_74357308", LocaleContextHolder.getLocale()) + byIds.getMessage());
                        if (BeanUtils.isNotEmpty(byIds.getValue())) {
                            List<String> regionName = byIds.getValue().stream().map(WmsRegionsDto::getRegionName).collect(Collectors.toList());
                            wmsInventory.setRegionList(regionName);
                        }
                    }

                    Map<String, List<WmsInventoryStock>> inventoryStockMap = inventoryStocks.stream().collect(Collectors.groupingBy(WmsInventoryStock::getTaskId));
                    // A task with no lines gets null from the map, so its inventoryStocks becomes
                    // null rather than an empty list; code that reads lines from this detail must
                    // allow for that.
                    list.forEach(task -> {
                        List<WmsInventoryStock> wmsInventoryStocks = inventoryStockMap.get(task.getId());
                        if (BeanUtils.isNotEmpty(wmsInventoryStocks)) {
                            wmsInventoryStocks.forEach(stock -> {
                                // Each line gets its task's state so the lines can be shown or
                                // filtered without looking up the task again.
                                stock.setTaskState(task.getState());
                            });
                        }
                        task.setInventoryStocks(wmsInventoryStocks);
                    });
                }
                wmsInventory.setInventoryTasks(list);
            }
        }
        return wmsInventory;
    }

    /**
     * 获取立库状态
     *
     * @param taskIds
     * @return java.util.Map<java.lang.String   ,       java.lang.String>
     */
    private Map<String, String> getWcsTaskStatus(List<String> taskIds) {
        // Maps each WMS business task id to the description of its WCS task status. A failed call
        // or an empty answer gives an empty map, and WCS tasks whose status code has no
        // TaskStatusEnum entry are left out.
        Map<String, String> statusMap = new HashMap<>();
        CommonResult<List<WmsWcsTaskOpenDto>> listCommonResult = wcsFeignClient.queryByWmsBizTaskIds(taskIds);
        if (listCommonResult.getState() && BeanUtils.isNotEmpty(listCommonResult.getValue())) {
            listCommonResult.getValue().forEach(task -> {
                TaskStatusEnum taskStatusEnum = IDict.getByValue(TaskStatusEnum.class, task.getTaskStatus());
                if (taskStatusEnum != null) {
                    statusMap.put(task.getWmsBizTaskId(), taskStatusEnum.getDesc());
                }
            });
        }
        return statusMap;
    }

    @Override
    @Transactional
    public void createOrUpdate(WmsInventory wmsInventory) {
        // MyBatis-Plus saveOrUpdate: inserts when the entity has no matching id, otherwise
        // updates; no status rules or task handling are applied here.
        saveOrUpdate(wmsInventory);
    }

    @Override
    @Transactional
    public void deleteByIds(List<String> ids) {
        // Only drafts may be deleted. If any found order is not DRAFT the assertion fails before
        // anything is removed; ids with no row are ignored, and when none of the ids exist nothing
        // happens. Tasks are removed before the orders.
        List<WmsInventory> list = list(new LambdaQueryWrapper<WmsInventory>().in(WmsInventory::getId, ids));
        if (BeanUtils.isNotEmpty(list)) {
            List<WmsInventory> collect = list.stream().filter(inventory -> !InventoryStatusEnum.DRAFT.getCode().equals(inventory.getStatus())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isEmpty(collect), I18nUtil.getMessage("WMS_45E0A602", LocaleContextHolder.getLocale()));
            wmsInventoryTaskManager.removeByInventoryId(ids);
            super.removeByIds(ids);
        }
    }

    /**
     * 保存、提交
     *
     * @param wmsInventory 盘点单
     * @param submit       是否提交
     * @return java.lang.String
     */
    @Override
    @Transactional
    public CommonResult<String> saveSheet(WmsInventory wmsInventory, boolean submit) {
        // Saves a sheet and, when submit is true, runs the whole submit path. A null or empty task
        // list fails before anything is written. For a draft, the order's tasks and stock lines
        // are deleted and rebuilt on every call, so task ids change with each save.
        List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
        Assert.isTrue(inventoryTasks != null && inventoryTasks.size() > 0, I18nUtil.getMessage("WMS_E3549F68", LocaleContextHolder.getLocale()));
        String id = wmsInventory.getId(); // 盘点单id
        // The project's update strategy is read first so both the new-order and existing-order
        // branches store it; with no project setting it is UPDATE_BY_SUBMIT.
        StockTakeUpdateStrategyEnum stockTakeUpdateStrategy = this.getStockTakeUpdateStrategy(wmsInventory.getProjectId());
        // An order without an id is new: it is tagged "pc", its type defaults to LISTED_INVENTORY,
        // and it always starts as DRAFT whatever status was sent.
        if (StringUtil.isEmpty(id)) { // 表示盘点单新增，更改为草稿单
            wmsInventory.setCreateTag("pc");
            if (BeanUtils.isEmpty(wmsInventory.getType())) {
                wmsInventory.setType(InventoryOrderTypeEnum.LISTED_INVENTORY.getCode());
            }
            wmsInventory.setStatus(InventoryStatusEnum.DRAFT.getCode());
            wmsInventory.setUpdateStrategy(stockTakeUpdateStrategy.getStrategy());
            // 设置帐套、货主
            wmsInventory.setTakeContent(InventoryTakeContentTypeEnum.NORMAL_TYPE.getCode());
            setWhcenterAndProjectName(wmsInventory);
            // The tasks and stock lines built below take wmsInventory.getId(), so they use the id
            // this save leaves on the entity.
            save(wmsInventory);
        } else {
            // 设置帐套、货主
            setWhcenterAndProjectName(wmsInventory);
            wmsInventory.setUpdateStrategy(stockTakeUpdateStrategy.getStrategy());
            updateById(wmsInventory);
        }
        // 是否按物料盘点策略
        boolean isGoodsStrategy = this.checkIsGoodsStrategy(wmsInventory.getForm(), wmsInventory.getProjectId());
        // 库存列表
        List<WmsStockInfoOpenDto> stockList = new ArrayList<>();
        // Under the goods strategy the stock list is built from the lines the caller sent, not
        // read from the stock service; each copied DTO takes the line's stockId as its id so
        // createInventoryStock can match it later.
        if (isGoodsStrategy) {
            // 按物料盘点策略的草稿单和提交单的内容不一样，草稿单不需要实际库存
            for (WmsInventoryTask task : inventoryTasks) {
                if (BeanUtils.isNotEmpty(task.getInventoryStocks())) {
                    // stockList is reassigned further down, so the lambda needs this effectively
                    // final alias of the current list.
                    List<WmsStockInfoOpenDto> finalStockList = stockList;
                    task.getInventoryStocks().forEach(item -> {
                        WmsStockInfoOpenDto submitStock = new WmsStockInfoOpenDto();
                        BeanUtil.copyProperties(item, submitStock);
                        submitStock.setId(item.getStockId());
                        finalStockList.add(submitStock);
                    });
                }
            }
        }
        // Everything below applies only to DRAFT orders; any other order has just been saved
        // above, with its tasks and lines left as they were, and the method still returns ok.
        if (InventoryStatusEnum.DRAFT.getCode().equals(wmsInventory.getStatus())) {
            // 获取所有盘点单任务的库区ID集合
            List<String> regionIds = inventoryTasks.stream().filter(task -> StringUtil.isNotEmpty(task.getRegionId())).map(WmsInventoryTask::getRegionId).collect(Collectors.toList());
            Map<String, WmsRegionsDto> regionMap = getRegionMap(regionIds);
            // Old tasks are deleted and the sent tasks are saved again with fresh ids, the order's
            // warehouse centre, number and form, and the strategy read above.
            wmsInventoryTaskManager.removeByInventoryId(CollUtil.toList(wmsInventory.getId()));
            inventoryTasks.forEach(task -> {
                task.setId(UniqueIdUtil.getSuid());
                task.setInventoryId(wmsInventory.getId());
                task.setWhcenterId(wmsInventory.getWhcenterId());
                task.setOrderNo(wmsInventory.getOrderNo());
                task.setForm(wmsInventory.getForm());
                WmsRegionsDto region = regionMap.get(task.getRegionId());
                // A task is marked SUBMIT as soon as submit is true, but the order only becomes
                // SUBMIT after every check below passes, and that status is written at the end.
                task.setState(submit ? InventoryTaskStateEnum.SUBMIT.getCode() : InventoryTaskStateEnum.DRAFT.getCode());
                task.setType(InventoryTypeEnum.INITIAL_INVENTORY.getCode());
                task.setProjectId(wmsInventory.getProjectId());
                task.setRegionCode(region.getRegionCode());
                task.setUpdateStrategy(stockTakeUpdateStrategy.getStrategy());
            });
            wmsInventoryTaskManager.saveBatch(inventoryTasks);
            wmsInventory.setInventoryTasks(inventoryTasks);
            // Existing lines are removed so createInventoryStock can write a full new set for the
            // rebuilt tasks.
            wmsInventoryStockManager.removeByInventoryId(wmsInventory.getId());
            // Outside the goods strategy, stock is read fresh: tasks without a container by
            // location code, tasks with one by LPN. For tasks A (L1, no LPN) and B (L2, LPN P1),
            // L1 is queried by location and P1 by container. With submit true, out-locked stock
            // fails here.
            if (!isGoodsStrategy) {
                List<String> locationCodes = inventoryTasks.stream().filter(task -> StringUtil.isEmpty(task.getLpnNo())).map(WmsInventoryTask::getLocationCode).collect(Collectors.toList());
                List<String> lpnNos = inventoryTasks.stream().filter(task -> StringUtil.isNotEmpty(task.getLpnNo())).map(WmsInventoryTask::getLpnNo).collect(Collectors.toList());

                stockList = getStockByLocationCodes(locationCodes, submit);
                List<WmsStockInfoOpenDto> lpnNostockList = getStockByLpnNos(lpnNos, submit);
                if (BeanUtils.isNotEmpty(lpnNostockList)) {
                    stockList.addAll(lpnNostockList);
                }
            }
            // Builds and saves lines per task and attaches them to the tasks. A task with no
            // matching stock keeps the lines it was sent with, so the check below sees those.
            createInventoryStock(wmsInventory, stockList, regionMap);
            if (submit) {
                // 校验库位是否存在库存
                String emptyStockLocationCodes = wmsInventory.getInventoryTasks().stream()
                        .filter(task -> BeanUtils.isEmpty(task.getInventoryStocks()))
                        .map(WmsInventoryTask::getLocationCode)
                        .collect(Collectors.joining(","));
                Assert.isTrue(StringUtil.isEmpty(emptyStockLocationCodes), String.format("盘点库位：%s 无库存，请重新选择盘点库位", emptyStockLocationCodes));
                wmsInventory.setUpdateStrategy(stockTakeUpdateStrategy.getStrategy());
                wmsCargoLocationsFeignClient.getCacheCargoLocationByAttributes(CargoLocationsStatus.LocationAttributes.PD_CACHE.getCode());
                // Container tasks are checked against the container service before any location or
                // stock is locked.
                checkNotExistLpnNos(inventoryTasks);
                // 按物料盘点时，未勾选库存的盘点任务标记为[不提交]
                if (InventoryFormEnum.GOODS.getCode().equals(wmsInventory.getForm())) {
                    handleNosubmitTask(inventoryTasks);
                    inventoryTasks = inventoryTasks.stream().filter(task -> !InventoryTaskStateEnum.NOSUBMIT.getCode().equals(task.getState())).collect(Collectors.toList());
                }
                wmsInventory.setStatus(InventoryStatusEnum.SUBMIT.getCode());
                List<String> allLocationCodeList = inventoryTasks.stream().filter(task -> StringUtil.isNotEmpty(task.getLocationCode())).map(WmsInventoryTask::getLocationCode).collect(Collectors.toList());
                // Every remaining task location is checked, with or without a container; virtual
                // locations fail.
                checkVirtualLocation(allLocationCodeList);
                // Tasks without an LPN are checked for conflicts by location code, tasks with one
                // by container code.
                List<String> locationCodeList = inventoryTasks.stream().filter(task -> StringUtil.isEmpty(task.getLpnNo())).map(WmsInventoryTask::getLocationCode).collect(Collectors.toList());
                List<String> containerCodes = inventoryTasks.stream().filter(task -> StringUtil.isNotEmpty(task.getLpnNo())).map(WmsInventoryTask::getLpnNo).collect(Collectors.toList());
                // 校验盘点任务库位是否在其他已提交的单据中存在
                if (BeanUtils.isNotEmpty(locationCodeList)) {
                    // Fails if a SUBMIT task of another order already holds one of these
                    // locations; this order's own tasks are excluded by its number.
                    checkInTaskLocation(locationCodeList, wmsInventory.getOrderNo());
                }

                if (BeanUtils.isNotEmpty(containerCodes)) {
                    // 禁用的容器不可以被盘点
                    CommonResult<Collection<String>> result = wmsContainersFeignClient.getDisabledContainerCodes();
                    Assert.isTrue(result.getState(), I18nUtil.getMessage("WMS_54A02182", LocaleContextHolder.getLocale()) + result.getMessage());
                    Set<String> disabledContainerCodes = new HashSet<>(result.getValue());
                    List<String> collect = containerCodes.stream().filter(containerCode -> disabledContainerCodes.contains(containerCode)).collect(Collectors.toList());
                    Assert.isTrue(BeanUtils.isEmpty(collect), I18nUtil.getMessage("WMS_6BCFFFC3", LocaleContextHolder.getLocale()) + String.join("，", collect));
                    // 校验盘点任务容器是否在其他已提交的单据中存在
                    checkInTaskLpnNo(containerCodes, wmsInventory.getOrderNo());
                }
                // 校验并锁定单据中的盘点库位
                List<WmsCargoLocationsOpenDto> wmsCargoLocations = this.checkAndLock(wmsInventory, inventoryTasks, isGoodsStrategy);
                // 创建出库任务
                if (BeanUtils.isNotEmpty(containerCodes)) {
                    // Only container tasks get outbound WCS tasks; each must have an exit on the
                    // order's out floor or createWcsTask fails.
                    createWcsTask(containerCodes, wmsInventory.getOutFloor(), inventoryTasks, wmsCargoLocations);
                }
                // 更新盘点单
                updateById(wmsInventory);
            }
        }
        // The order id is returned as the value so the caller can reload the sheet.
        return CommonResult.ok()
                .message(I18nUtil.getMessage("WMS_1E9C721F", LocaleContextHolder.getLocale()))
                .value(wmsInventory.getId());
    }

    /**
     * Sends each container task's location id and LPN to the container service. Success with an
     * empty answer passes; any strings returned fail the submit, joined in front of the message.
     * Tasks without an LPN are not sent, and no call is made when there are none.
     */
    private void checkNotExistLpnNos(List<WmsInventoryTask> inventoryTasks) {
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            List<ContainersLpnNoOpenDto> locationLpnNos = new ArrayList<>();
            inventoryTasks.forEach(task -> {
                if (StringUtil.isNotEmpty(task.getLpnNo())) {
                    locationLpnNos.add(new ContainersLpnNoOpenDto()
                            .setLocationId(task.getLocationId())
                            .setLpnNo(task.getLpnNo()));
                }
            });
            if (BeanUtils.isNotEmpty(locationLpnNos)) {
                CommonResult<List<String>> result = wmsContainersFeignClient.checkNotExistLpnNos(locationLpnNos);
                Assert.isTrue(result.getState(), I18nUtil.getMessage("WMS_39EFEA1A", LocaleContextHolder.getLocale()) + result.getMessage());
                Assert.isTrue(BeanUtils.isEmpty(result.getValue()), String.join("，", result.getValue()) + I18nUtil.getMessage("WMS_21DBC303", LocaleContextHolder.getLocale()));
            }
        }
    }

    /**
     * Only the GOODS form triggers the remote lookup; for any other form the answer is false
     * without a call. Example: form GOODS and a project strategy list holding the GOODS code gives
     * true; form GOODS with an empty list gives false.
     */
    @Override
    public boolean checkIsGoodsStrategy(String form, String projectId) {
        // 是否按物料盘点策略
        boolean isGoodsStrategy = false;
        if (InventoryFormEnum.GOODS.getCode().equals(form)) {
            // 查询货主配置盘点策略是否为物料盘点
            CommonResult<List<String>> result = wmsProjectIoStrategyFeignClient.getProjectStrategy(projectId, IoTypeStrategyEnum.IO_STOCK_TAKE.getType());
            Assert.isTrue(result.getState(), I18nUtil.getMessage("WMS_94B43742", LocaleContextHolder.getLocale()) + result.getMessage());
            if (BeanUtils.isNotEmpty(result.getValue()) && result.getValue().contains(InventoryFormEnum.GOODS.getCode())) {
                isGoodsStrategy = true;
            }
        }
        return isGoodsStrategy;
    }

    /**
     * Duplicates are removed from the passed list before the lookup. Codes the location service
     * does not return are skipped, and any returned location of type VIRTUAL fails the check,
     * listing those codes.
     */
    private void checkVirtualLocation(List<String> locationCodes) {
        if (BeanUtils.isNotEmpty(locationCodes)) {
            // 判断虚拟库位
            BeanUtils.removeDuplicate(locationCodes);
            List<WmsCargoLocationsOpenDto> cargoLocationsByCodes = wmsCargoLocationsFeignClient.getCargoLocationsByCodes(String.join(",", locationCodes));
            if (BeanUtils.isNotEmpty(cargoLocationsByCodes)) {
                String errorCodes = cargoLocationsByCodes.stream()
                        .filter(item -> LocationTypeDict.VIRTUAL.getCode().equals(item.getLocationType()))
                        .map(WmsCargoLocationsOpenDto::getCode)
                        .collect(Collectors.joining(","));
                Assert.isTrue(StringUtil.isEmpty(errorCodes), I18nUtil.getMessage("WMS_AC27CE5F", LocaleContextHolder.getLocale()) + errorCodes + I18nUtil.getMessage("WMS_672A5CAE", LocaleContextHolder.getLocale()));
            }
        }
    }

    /**
     * Marks a task NOSUBMIT when it has lines but none flagged Y. Lines [N, N] give NOSUBMIT; [Y,
     * N] keep the state; a task with no lines keeps its state. Changed tasks are saved in one
     * batch update.
     */
    private void handleNosubmitTask(List<WmsInventoryTask> inventoryTasks) {
        List<WmsInventoryTask> noSubmitTasks = new ArrayList<>();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            for (WmsInventoryTask task : inventoryTasks) {
                if (BeanUtils.isNotEmpty(task.getInventoryStocks())) {
                    List<WmsInventoryStock> collect = task.getInventoryStocks().stream().filter(stock -> WmsInventoryStock.CHECK_FLAG_YES.equals(stock.getCheckFlag())).collect(Collectors.toList());
                    if (BeanUtils.isEmpty(collect)) {
                        task.setState(InventoryTaskStateEnum.NOSUBMIT.getCode());
                        noSubmitTasks.add(task);
                    }
                }
            }
            if (BeanUtils.isNotEmpty(noSubmitTasks)) {
                wmsInventoryTaskManager.updateBatchById(noSubmitTasks);
            }
        }
    }

    /**
     * Builds one outbound WCS task per container task and sends them as a single batch. Each
     * container code must map to an exit from getOuterMode, or the call fails listing the codes
     * that lack one, before anything is sent.
     */
    private void createWcsTask(List<String> containerCodes, String outFloor, List<WmsInventoryTask> inventoryTasks, List<WmsCargoLocationsOpenDto> wmsCargoLocations) {
        List<WmsInventoryTask> lkTasks = inventoryTasks.stream().filter(task -> StringUtil.isNotEmpty(task.getLpnNo())).collect(Collectors.toList());
        if (BeanUtils.isEmpty(lkTasks)) {
            return;
        }
        // 容器所对应的出口
        Map<String, String> outerModeMap = new HashMap<>();
        if (BeanUtils.isNotEmpty(containerCodes)) {
            // 获取立库出口
            outerModeMap = this.getOuterMode(outFloor, containerCodes);
            Map<String, String> finalOuterModeMap = outerModeMap;
            List<String> noOutModeList = containerCodes.stream().filter(containerCode -> !finalOuterModeMap.containsKey(containerCode)).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isEmpty(noOutModeList), String.format(I18nUtil.getMessage("WMS_23C646DA", LocaleContextHolder.getLocale()), String.join(",", noOutModeList)));
        }
        // Collectors.toMap throws IllegalStateException if two returned locations share a code.
        Map<String, WmsCargoLocationsOpenDto> locationsMap = wmsCargoLocations.stream().collect(Collectors.toMap(WmsCargoLocationsOpenDto::getCode, cargoLocations -> cargoLocations));
        List<CreateWcsTaskVoOpenDto> wcsTasks = new ArrayList<>();
        for (WmsInventoryTask task : inventoryTasks) {
            // 出库任务
            if (StringUtil.isEmpty(task.getLpnNo())) {
                continue;
            }
            String outMode = outerModeMap.get(task.getLpnNo());
            // The task's location must be among the checked locations, since createOutWcsTask
            // reads its aisle, layer, floor and column.
            WmsCargoLocationsOpenDto location = locationsMap.get(task.getLocationCode());
            // 出库任务生成
            CreateWcsTaskVoOpenDto outWcsTask = this.createOutWcsTask(task, location, outMode);
            wcsTasks.add(outWcsTask);
        }
        // A failed batch throws RuntimeException, which rolls back the local writes of the
        // surrounding transaction.
        CommonResult<List<WmsWcsTaskOpenDto>> wcsResult = wcsFeignClient.createWcsTaskBatch(BeanUtil.copyToList(wcsTasks, CreateWcsTaskVoOpenDto.class));
        if (!wcsResult.getState()) {
            throw new RuntimeException(I18nUtil.getMessage("WMS_A38076CC", LocaleContextHolder.getLocale()) + wcsResult.getMessage());
        }
    }

    /**
     * Resolves region ids to region DTOs keyed by id. A failed call or an empty answer fails the
     * assertion, so callers must pass at least one id the region service knows; duplicate ids in
     * the request are fine, duplicate ids in the answer would make toMap throw.
     */
    private Map<String, WmsRegionsDto> getRegionMap(List<String> regionIds) {
        CommonResult<List<WmsRegionsDto>> byIdsResult = wmsRegionsFeignClient.getByIds(regionIds);
        Assert.isTrue(byIdsResult.getState(), I18nUtil.getMessage("WMS_DD09223E", LocaleContextHolder.getLocale()) + byIdsResult.getMessage());
        List<WmsRegionsDto> regionList = byIdsResult.getValue();
        Assert.isTrue(regionList != null && regionList.size() > 0, I18nUtil.getMessage("WMS_AA08E602", LocaleContextHolder.getLocale()));
        return regionList.stream().collect(Collectors.toMap(WmsRegionsDto::getId, wmsRegions -> wmsRegions));
    }

    /**
     * 获取库存
     *
     * @param locationCodeList 库位列表
     * @param checkLock        是否校验出库锁定
     * @return 库存列表
     */
    private List<WmsStockInfoOpenDto> getStockByLocationCodes(List<String> locationCodeList, boolean checkLock) {
        // An empty code list returns an empty list with no remote call. Duplicates are removed
        // from the passed list first.
        List<WmsStockInfoOpenDto> stockList = new ArrayList<>();
        if (BeanUtils.isNotEmpty(locationCodeList)) {
            BeanUtils.removeDuplicate(locationCodeList);
            CommonResult<List<WmsStockInfoOpenDto>> stockQueryResult = wmsStockFeignClient.queryStockByLocationCodes(locationCodeList);
            Assert.isTrue(stockQueryResult.getState(), I18nUtil.getMessage("WMS_B855FE0D", LocaleContextHolder.getLocale()) + stockQueryResult.getMessage());
            if (BeanUtils.isNotEmpty(stockQueryResult.getValue())) {
                stockList = stockQueryResult.getValue();
            }
            // With checkLock, any row with an out-lock quantity above zero fails, naming each
            // location once: L1 with outLockQty 2 and L2 with 0 fail listing "L1".
            if (checkLock && BeanUtils.isNotEmpty(stockList)) {
                List<String> outLockLocationCodes = stockList.stream().filter(stock -> stock.getOutLockQty() > 0).map(WmsStockInfoOpenDto::getLocationCode).collect(Collectors.toList());
                BeanUtils.removeDuplicate(outLockLocationCodes);
                Assert.isTrue(BeanUtils.isEmpty(outLockLocationCodes), String.format(I18nUtil.getMessage("WMS_BDB93E6F", LocaleContextHolder.getLocale()), String.join(",", outLockLocationCodes)));
            }
        }
        return stockList;
    }

    private List<WmsStockInfoOpenDto> getStockByLpnNos(List<String> lpnNoList, boolean checkLock) {
        // Same flow as getStockByLocationCodes keyed by container: duplicates are removed, an
        // empty list returns empty with no call, and checkLock fails on rows with an out-lock
        // quantity above zero, naming their LPNs.
        List<WmsStockInfoOpenDto> stockList = new ArrayList<>();
        BeanUtils.removeDuplicate(lpnNoList);
        if (BeanUtils.isNotEmpty(lpnNoList)) {
            CommonResult<List<WmsStockInfoOpenDto>> stockQueryResult = wmsStockFeignClient.queryStockByLpnNos(lpnNoList);
            Assert.isTrue(stockQueryResult.getState(), I18nUtil.getMessage("WMS_98A2C4C7", LocaleContextHolder.getLocale()) + stockQueryResult.getMessage());
            if (BeanUtils.isNotEmpty(stockQueryResult.getValue())) {
                stockList = stockQueryResult.getValue();
            }
            if (checkLock && BeanUtils.isNotEmpty(stockList)) {
                List<String> outLockLpnNos = stockList.stream().filter(stock -> stock.getOutLockQty() > 0).map(WmsStockInfoOpenDto::getLpnNo).collect(Collectors.toList());
                BeanUtils.removeDuplicate(outLockLpnNos);
                Assert.isTrue(BeanUtils.isEmpty(outLockLpnNos), String.format(I18nUtil.getMessage("WMS_960A35AD", LocaleContextHolder.getLocale()), String.join(",", outLockLpnNos)));
            }
        }
        return stockList;
    }

    /**
     * 校验和锁定盘点库位
     *
     * @param wmsInventory 盘点单
     * @param inventoryTasks 盘点任务
     * @param isGoodsStrategy 是否按物料盘点策略
     * @return java.util.List
     */
    private List<WmsCargoLocationsOpenDto> checkAndLock(WmsInventory wmsInventory, List<WmsInventoryTask> inventoryTasks, boolean isGoodsStrategy) {
        // Checks every task location, then locks location, container and stock per task. Tasks are
        // keyed by location code, so two tasks in one call with the same code make toMap throw.
        // All checks run before any lock, so a failed check leaves nothing locked remotely.
        List<WmsCargoLocationsOpenDto> cargoLocationsByCodes = new ArrayList<>();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            Map<String, WmsInventoryTask> inventoryTaskMap = inventoryTasks.stream().collect(Collectors.toMap(WmsInventoryTask::getLocationCode, inventoryTask -> inventoryTask));
            List<String> locationCodes = inventoryTasks.stream().map(WmsInventoryTask::getLocationCode).collect(Collectors.toList());
            String locationCodeStr = Strings.join(locationCodes, ',');
            // 查询盘点库位
            cargoLocationsByCodes = wmsCargoLocationsFeignClient.getCargoLocationsByCodes(locationCodeStr);
            // Outside the goods strategy, at least one of the codes must resolve to a location.
            if (!isGoodsStrategy) {
                // 不是按物料盘点策略必须存在库位
                Assert.isTrue(cargoLocationsByCodes != null && cargoLocationsByCodes.size() > 0, I18nUtil.getMessage("WMS_C2DFC0F6", LocaleContextHolder.getLocale()) + Strings.join(locationCodes, ',') + I18nUtil.getMessage("WMS_CC660DF9", LocaleContextHolder.getLocale()));
            }
            // 判断库位的属性是否仓库货位
            List<WmsCargoLocationsOpenDto> locations = cargoLocationsByCodes.stream().filter(location -> !CargoLocationsStatus.LocationAttributes.STORAGE_GOODS.getCode().equals(location.getLocationAttributes()))
                    .collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isEmpty(locations), I18nUtil.getMessage("WMS_F302BDFC", LocaleContextHolder.getLocale()) + locations.stream().map(WmsCargoLocationsOpenDto::getCode).collect(Collectors.joining(",")));
            // 判断虚拟库位
            String virtualCodes = cargoLocationsByCodes.stream().filter(cargoLocations -> LocationTypeDict.VIRTUAL.getCode().equals(cargoLocations.getLocationType()))
                    .map(WmsCargoLocationsOpenDto::getCode).collect(Collectors.joining(","));
            Assert.isTrue(BeanUtils.isEmpty(virtualCodes), I18nUtil.getMessage("WMS_AC27CE5F", LocaleContextHolder.getLocale()) + virtualCodes + I18nUtil.getMessage("WMS_672A5CAE", LocaleContextHolder.getLocale()));
            // 判断占用状态
            List<WmsCargoLocationsOpenDto> errorLocations = cargoLocationsByCodes.stream()
                    .filter(cargoLocations -> !CargoLocationsStatus.UsageStatus.FREE.getCode().equals(cargoLocations.getUsageStatus())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isEmpty(errorLocations), I18nUtil.getMessage("WMS_AC27CE5F", LocaleContextHolder.getLocale()) + errorLocations.stream().map(WmsCargoLocationsOpenDto::getCode).collect(Collectors.joining(",")) + I18nUtil.getMessage("WMS_92990272", LocaleContextHolder.getLocale()));
            // 校验载荷状态与库存数量，对应不上抛出异常
            List<WmsCargoLocationsOpenDto> freeLocations = cargoLocationsByCodes.stream()
                    .filter(cargoLocations -> CargoLocationsStatus.UsageStatus.FREE.getCode().equals(cargoLocations.getLoadStatus())
                            && BeanUtils.isEmpty(inventoryTaskMap.get(cargoLocations.getCode()).getInventoryStocks()))
                    .collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isEmpty(freeLocations), I18nUtil.getMessage("WMS_AC27CE5F", LocaleContextHolder.getLocale()) + freeLocations.stream().map(WmsCargoLocationsOpenDto::getCode).collect(Collectors.joining(",")) + I18nUtil.getMessage("WMS_5725E647", LocaleContextHolder.getLocale()));

            // For each task, lock the location key, then the container when there is one, then the
            // location's usage state PD_OUT_ORDER tagged with the task number, then the stock.
            inventoryTasks.forEach(task -> {
                redisLock.tryLock(task.getLocationId(), 100L);
                if (StringUtil.isNotEmpty(task.getLpnNo())) {
                    // 校验并锁定容器
                    wmsContainersFeignClient.checkAndLockUsageStatus(task.getLpnNo(),
                            CargoLocationsStatus.UsageStatus.PD_OUT_ORDER.getCode(), task.getTaskNo());
                }
                // 锁定库位
                UpdateCargoLocationStatueOpenDto param = new UpdateCargoLocationStatueOpenDto();
                param.setLocationCodes(Collections.singletonList(task.getLocationCode()));
                param.setUsageStatus(CargoLocationsStatus.UsageStatus.PD_OUT_ORDER);
                param.setWmsTaskCode(task.getTaskNo());
                wmsCargoLocationsFeignClient.updateLocationState(param);

                // Under the goods strategy, a location task without a container locks only the
                // selected ("Y") stock ids that have no container, for example rows s1 and s2 out of
                // five at the location. Every other case locks all stock at the location.
                if (InventoryFormEnum.GOODS.getCode().equals(wmsInventory.getForm())
                        && StringUtil.isEmpty(task.getLpnNo()) && isGoodsStrategy) {
                    List<String> stockIds = task.getInventoryStocks()
                            .stream().filter(item -> StringUtil.isEmpty(item.getLpnNo()) && WmsInventoryStock.CHECK_FLAG_YES.equals(item.getCheckFlag()))
                            .map(WmsInventoryStock::getStockId).distinct().collect(Collectors.toList());
                    // 锁定库存
                    wmsStockFeignClient.inventoryLockStockByIds(stockIds, "lock",
                            wmsContext.getCurrentWhcenterId(false), WmsStockHistoryTypeDict.STOCKTAKE_LOCK.getCode(),
                            BusinessTypeEnum.T104.getCode(), task.getTaskNo());
                } else {
                    // 锁定库存
                    wmsStockFeignClient.inventoryLockStockByLocation("lock", wmsContext.getCurrentWhcenterId(false),
                            task.getLocationCode(), WmsStockHistoryTypeDict.STOCKTAKE_LOCK.getCode(),
                            BusinessTypeEnum.T104.getCode(), task.getTaskNo());
                }
            });
        }
        return cargoLocationsByCodes;
    }

    /**
     * Turns stock rows into saved lines for the order's current tasks. Rows are grouped by
     * location code, so every row must have one (groupingBy rejects a null key). A container task
     * keeps only rows with its LPN: at L2 with two rows in P1 and one in P2, task (L2, P1) gets
     * two lines. A task without an LPN takes every row at its location.
     */
    @Transactional
    public void createInventoryStock(WmsInventory wmsInventory, List<WmsStockInfoOpenDto> stockList, Map<String, WmsRegionsDto> regionMap) {
        Map<String, List<WmsStockInfoOpenDto>> stockMap = stockList.stream().collect(Collectors.groupingBy(WmsStockInfoOpenDto::getLocationCode));

        List<WmsInventoryStock> inventoryStockList = new ArrayList<>();
        List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
        for (WmsInventoryTask task : inventoryTasks) {
            List<WmsStockInfoOpenDto> taskStocks = stockMap.get(task.getLocationCode());
            // 每个盘点任务的库存筛选
            if (BeanUtils.isNotEmpty(taskStocks) && StringUtil.isNotEmpty(task.getLpnNo())) {
                taskStocks = taskStocks.stream().filter(stock -> task.getLpnNo().equals(stock.getLpnNo())).collect(Collectors.toList());
            }
            // Tasks with no rows are skipped and keep whatever lines they already had.
            if (BeanUtils.isEmpty(taskStocks)) {
                continue;
            }
            List<WmsInventoryStock> taskStockList = transInventoryStockList(taskStocks, task, regionMap);
            if (BeanUtils.isNotEmpty(taskStockList)) {
                inventoryStockList.addAll(taskStockList);
            }
            task.setInventoryStocks(taskStockList);
        }
        wmsInventoryStockManager.saveBatch(inventoryStockList);
    }

    /**
     * Copies each stock row into a new line tied to the task. For GOODS tasks that already carry
     * lines, stock ids flagged Y there are flagged Y again: earlier lines s1 (Y) and s2 (N) give
     * new lines with s1 flagged and s2 left as copied. Each row's region id must be in regionMap.
     */
    private List<WmsInventoryStock> transInventoryStockList(List<WmsStockInfoOpenDto> taskStocks, WmsInventoryTask task, Map<String, WmsRegionsDto> regionMap) {
        Set<String> stockIds = new HashSet<>();
        if (InventoryFormEnum.GOODS.getCode().equals(task.getForm()) && BeanUtils.isNotEmpty(task.getInventoryStocks())) {
            stockIds = task.getInventoryStocks().stream().filter(inventoryStock -> WmsInventoryStock.CHECK_FLAG_YES.equals(inventoryStock.getCheckFlag())).map(WmsInventoryStock::getStockId).collect(Collectors.toSet());
        }
        List<WmsInventoryStock> inventoryStockList = new ArrayList<>();
        Set<String> finalStockIds = stockIds;
        taskStocks.forEach(stock -> {
            WmsRegionsDto region = regionMap.get(stock.getRegionId());
            WmsInventoryStock inventoryStock = new WmsInventoryStock();
            org.springframework.beans.BeanUtils.copyProperties(stock, inventoryStock);
            // Id and audit fields are cleared so the copied stock values are not stored on the new
            // line and it is inserted as a new row.
            inventoryStock.setId(null);
            inventoryStock.setInventoryId(task.getInventoryId());
            inventoryStock.setOrderNo(task.getOrderNo());
            inventoryStock.setTaskId(task.getId());
            inventoryStock.setTaskNo(task.getTaskNo());
            inventoryStock.setState(InventoryStockStateEnum.DRAFT.getCode());
            inventoryStock.setStockId(stock.getId());
            // The book quantity is the stock row's total quantity at the moment of copying.
            inventoryStock.setBookQty(stock.getTotalQty());
            inventoryStock.setRegionCode(region.getRegionCode());
            inventoryStock.setRegionName(region.getRegionName());
            inventoryStock.setCreateTime(null);
            inventoryStock.setUpdateTime(null);
            inventoryStock.setCreateBy(null);
            inventoryStock.setUpdateBy(null);
            inventoryStock.setCreatorName(null);
            if (finalStockIds.contains(stock.getId())) {
                inventoryStock.setCheckFlag(WmsInventoryStock.CHECK_FLAG_YES);
            }
            inventoryStockList.add(inventoryStock);
        });
        return inventoryStockList;
    }

    /**
     * Fails if any task of another order in SUBMIT state holds one of these locations. The message
     * lists the conflicting tasks' location codes and the first conflicting order number. Tasks in
     * other states do not block.
     */
    private void checkInTaskLocation(List<String> locationCodeList, String orderNo) {
        if (BeanUtils.isNotEmpty(locationCodeList)) {
            List<WmsInventoryTask> list = wmsInventoryTaskManager.list(new LambdaQueryWrapper<WmsInventoryTask>()
                    .eq(WmsInventoryTask::getState, InventoryStatusEnum.SUBMIT.getCode())
                    .ne(WmsInventoryTask::getOrderNo, orderNo)
                    .in(WmsInventoryTask::getLocationCode, locationCodeList)
            );
            Assert.isTrue(BeanUtils.isEmpty(list), String.format(I18nUtil.getMessage("WMS_1850EC02", LocaleContextHolder.getLocale()), String.join(",", list.stream().map(WmsInventoryTask::getLocationCode).collect(Collectors.toList())), BeanUtils.isNotEmpty(list) ? list.get(0).getOrderNo() : ""));
        }
    }

    /**
     * Same check keyed by container code: a SUBMIT task of another order on one of these LPNs
     * fails, listing the LPNs and the first order number.
     */
    private void checkInTaskLpnNo(List<String> containerCodes, String orderNo) {
        if (BeanUtils.isNotEmpty(containerCodes)) {
            List<WmsInventoryTask> list = wmsInventoryTaskManager.list(new LambdaQueryWrapper<WmsInventoryTask>()
                    .eq(WmsInventoryTask::getState, InventoryStatusEnum.SUBMIT.getCode())
                    .ne(WmsInventoryTask::getOrderNo, orderNo)
                    .in(WmsInventoryTask::getLpnNo, containerCodes)
            );
            Assert.isTrue(BeanUtils.isEmpty(list), String.format(I18nUtil.getMessage("WMS_5B9EAF05", LocaleContextHolder.getLocale()), String.join(",", list.stream().map(WmsInventoryTask::getLpnNo).collect(Collectors.toList())), BeanUtils.isNotEmpty(list) ? list.get(0).getOrderNo() : ""));
        }
    }

    /**
     * Asks for an exit per container on the given floor; the map goes from container code to exit.
     * A failed call fails the assertion, and containers missing from the map are rejected by
     * createWcsTask.
     */
    private Map<String, String> getOuterMode(String outFloor, List<String> containerCodes) {
        FloorAndContainerCodeDto floorAndContainerCodeDto = new FloorAndContainerCodeDto(outFloor, containerCodes);
        // 获取出口
        CommonResult<Map<String, String>> wmsInOutStockPointsResult = wmsInOutStockPointsFeignClient.getByFloorAndContainerCodeDto(floorAndContainerCodeDto);
        Assert.isTrue(wmsInOutStockPointsResult.getState(), I18nUtil.getMessage("WMS_7009B90A", LocaleContextHolder.getLocale()) + wmsInOutStockPointsResult.getMessage());
        return wmsInOutStockPointsResult.getValue();
    }

    /**
     * Builds a STOCKTAKE_OUT task of type OUT that carries the container from its location to the
     * exit. The WMS business task id is the stock-take task id, which getWcsTaskStatus keys on.
     * The exit is both end and put location. Layer, floor and column go through String.valueOf
     * then Integer.valueOf, so a null value throws NumberFormatException; get floor comes from
     * layerNum and get shelf from floorNum.
     */
    private CreateWcsTaskVoOpenDto createOutWcsTask(WmsInventoryTask inventoryTask, WmsCargoLocationsOpenDto location, String outMode) {
        CreateWcsTaskVoOpenDto wcsTaskVo = new CreateWcsTaskVoOpenDto();
        wcsTaskVo.setWcsTaskBizType(WcsTaskBizTypeEnum.STOCKTAKE_OUT.getCode());
        wcsTaskVo.setProjectId(inventoryTask.getProjectId());
        wcsTaskVo.setOwnerId(inventoryTask.getOwnerId());
        wcsTaskVo.setWhcenterId(inventoryTask.getWhcenterId());
        wcsTaskVo.setTaskType(TaskTypeEnum.OUT.getCode());
        wcsTaskVo.setWmsBizOrderNo(inventoryTask.getTaskNo());
        wcsTaskVo.setWmsBizTaskId(inventoryTask.getId());
        wcsTaskVo.setContainerNo(inventoryTask.getLpnNo());
        wcsTaskVo.setEndLocation(outMode);
        wcsTaskVo.setPutLocationNo(outMode);
        wcsTaskVo.setGetChannelNo(location.getRoadWayCode());
        wcsTaskVo.setGetChannelName(location.getRoadWayName());
        wcsTaskVo.setGetLocationNo(location.getCode());
        wcsTaskVo.setGetFloorNo(Integer.valueOf(String.valueOf(location.getLayerNum())));
        wcsTaskVo.setGetShelfNo(Integer.valueOf(String.valueOf(location.getFloorNum())));
        wcsTaskVo.setGetColumnNo(Integer.valueOf(String.valueOf(location.getColumnNum())));
        return wcsTaskVo;
    }

    /**
     * Groups tasks by order id and builds recount orders for each group. All groups share one
     * transaction, so a failure in any group rolls back every group; an empty or null list does
     * nothing.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reviewByTask(List<WmsInventoryTask> tasks) {
        if (BeanUtils.isEmpty(tasks)) {
            return;
        }
        Map<String, List<WmsInventoryTask>> inventoryMap = tasks.stream().collect(Collectors.groupingBy(WmsInventoryTask::getInventoryId));
        for (String inventoryId : inventoryMap.keySet()) {
            List<WmsInventoryTask> taskList = inventoryMap.get(inventoryId);
            toReviewByTask(taskList);
        }
    }

    /**
     * Creates one new recount order with one task for each source task of a single order, then
     * locks and sends containers out. The order comes from the first task's order id. Container
     * tasks need every container enabled, FREE, and at a known non-virtual location. If every task
     * is skipped, the assertion after the loop fails.
     */
    private void toReviewByTask(List<WmsInventoryTask> tasks) {
        WmsInventory inventory = this.get(tasks.get(0).getInventoryId());

        // 是否按物料盘点策略
        boolean isGoodsStrategy = this.checkIsGoodsStrategy(inventory.getForm(), inventory.getProjectId());

        List<String> lpnNoList = tasks.stream().filter(task -> BeanUtils.isNotEmpty(task.getLpnNo())).map(WmsInventoryTask::getLpnNo).collect(Collectors.toList());
        // 创建复盘单
        List<WmsInventory> reviewInventorys = new ArrayList<>();
        // 创建复盘任务
        List<WmsInventoryTask> reviewTasks = new ArrayList<>();

        Map<String, WmsCargoLocationsOpenDto> locationMap = new HashMap<>();
        if (BeanUtils.isNotEmpty(lpnNoList)) {
            CommonResult<List<WmsContainersOpenDto>> containerByCodes = wmsContainersFeignClient.getContainerByCodes(lpnNoList);
            Assert.isTrue(containerByCodes.getState(), I18nUtil.getMessage("WMS_4AC81B2F", LocaleContextHolder.getLocale()) + containerByCodes.getMessage());
            List<WmsContainersOpenDto> containers = containerByCodes.getValue();
            Assert.isTrue(BeanUtils.isNotEmpty(containers), I18nUtil.getMessage("WMS_9550D6CF", LocaleContextHolder.getLocale()));
            // 禁用的容器校验
            String disabledCodes = containers.stream().filter(item -> item.getEnabled() != 1).map(WmsContainersOpenDto::getCode).collect(Collectors.joining(","));
            Assert.isTrue(StringUtil.isEmpty(disabledCodes), I18nUtil.getMessage("WMS_6BCFFFC3", LocaleContextHolder.getLocale()) + disabledCodes);
            // 只有【空闲状态】的容器才可以发起盘点
            String errorCodes = containers.stream()
                    .filter(container -> !CargoLocationsStatus.UsageStatus.FREE.getCode().equals(container.getUsageStatus()))
                    .map(WmsContainersOpenDto::getCode).collect(Collectors.joining(","));
            Assert.isTrue(StringUtil.isEmpty(errorCodes), String.format(I18nUtil.getMessage("WMS_5C8A2236", LocaleContextHolder.getLocale()), errorCodes));

            CommonResult<Map<String, WmsCargoLocationsOpenDto>> result = wmsCargoLocationsFeignClient.getLocationByLpnNos(lpnNoList);
            Assert.isTrue(result.getState(), I18nUtil.getMessage("WMS_D6DF12FC", LocaleContextHolder.getLocale()) + result.getMessage());
            // Maps each LPN to the location it now sits in; the recount task takes its location
            // from here.
            locationMap = result.getValue();
        }
        // With no container tasks the map is empty, so this virtual-location check passes.
        String errorCodes = locationMap.values().stream().filter(item -> LocationTypeDict.VIRTUAL.getCode().equals(item.getLocationType()))
                .map(WmsCargoLocationsOpenDto::getCode).collect(Collectors.joining(","));
        Assert.isTrue(StringUtil.isEmpty(errorCodes), I18nUtil.getMessage("WMS_AC27CE5F", LocaleContextHolder.getLocale()) + errorCodes + I18nUtil.getMessage("WMS_672A5CAE", LocaleContextHolder.getLocale()));

        Map<String, WmsCargoLocationsOpenDto> finalLocationMap = locationMap;
        for (WmsInventoryTask task : tasks) {
            List<WmsInventoryStock> checkFlagStocks = new ArrayList<>();
            // A GOODS task is recounted only if it has Y-flagged lines whose stock, read fresh,
            // still has a total quantity above zero; a failed stock call or no such stock skips
            // the task.
            if (InventoryFormEnum.GOODS.getCode().equals(task.getForm())) {
                checkFlagStocks = wmsInventoryStockManager.list(new LambdaQueryWrapper<WmsInventoryStock>()
                        .eq(WmsInventoryStock::getTaskId, task.getId())
                        .eq(WmsInventoryStock::getCheckFlag, WmsInventoryStock.CHECK_FLAG_YES));
                if (BeanUtils.isEmpty(checkFlagStocks)) {
                    continue;
                }

                CommonResult<List<WmsStockInfoOpenDto>> checkFlagStockResult = wmsStockFeignClient.queryStockByIds(checkFlagStocks.stream().map(WmsInventoryStock::getStockId).collect(Collectors.toList()));
                if (!checkFlagStockResult.getState() || BeanUtils.isEmpty(checkFlagStockResult.getValue())) {
                    continue;
                }
                // 过滤掉没库存的
                List<WmsStockInfoOpenDto> collect = checkFlagStockResult.getValue().stream().filter(stock -> stock.getTotalQty() > 0).collect(Collectors.toList());
                if (BeanUtils.isEmpty(collect)) {
                    continue;
                }
            }

            // Each task gets its own recount order, so the two lists grow in step and index i
            // pairs order i with task i further down.
            WmsInventory reviewInventory = this.getReviewInventory(inventory);
            reviewInventorys.add(reviewInventory);

            reviewInventory.setForm(task.getForm());

            WmsInventoryTask reviewTask = this.getReviewTask(task, finalLocationMap);
            // Handing the Y-flagged lines to the recount task lets transInventoryStockList flag
            // the same stock ids again.
            if (InventoryFormEnum.GOODS.getCode().equals(task.getForm()) && BeanUtils.isNotEmpty(checkFlagStocks)) {
                reviewTask.setInventoryStocks(checkFlagStocks);
            }
            reviewTask.setProjectId(inventory.getProjectId());
            reviewTasks.add(reviewTask);
        }
        Assert.isTrue(BeanUtils.isNotEmpty(reviewInventorys), I18nUtil.getMessage("WMS_B3690CA7", LocaleContextHolder.getLocale()));
        List<String> locationCodeList = reviewTasks.stream().filter(task -> StringUtil.isEmpty(task.getLpnNo())).map(WmsInventoryTask::getLocationCode).collect(Collectors.toList());
        List<String> containerCodes = reviewTasks.stream().filter(task -> StringUtil.isNotEmpty(task.getLpnNo())).map(WmsInventoryTask::getLpnNo).collect(Collectors.toList());
        List<WmsStockInfoOpenDto> stockList = new ArrayList<>();
        // Outside the goods strategy, stock is read fresh by location or container with the
        // out-lock check. Under it, stock is read by the ids of every line of the source tasks,
        // flagged or not.
        if (!isGoodsStrategy){
            stockList = getStockByLocationCodes(locationCodeList, true);
            List<WmsStockInfoOpenDto> lpnNostockList = getStockByLpnNos(containerCodes, true);
            if (BeanUtils.isNotEmpty(lpnNostockList)) {
                stockList.addAll(lpnNostockList);
            }
        }else {
            List<String> taskIds = tasks.stream().map(task -> task.getId()).collect(Collectors.toList());
            List<WmsInventoryStock> inventoryStocks = wmsInventoryStockManager.list(new LambdaQueryWrapper<WmsInventoryStock>()
                    .in(WmsInventoryStock::getTaskId, taskIds));
            if (BeanUtils.isNotEmpty(inventoryStocks)) {
                List<String> stockIds = inventoryStocks.stream().map(inventoryStock -> inventoryStock.getStockId()).collect(Collectors.toList());
                CommonResult<List<WmsStockInfoOpenDto>> stock = wmsStockFeignClient.queryStockByIds(stockIds);
                Assert.isTrue(stock.getState(), stock.getMessage());
                stockList = stock.getValue();
            }
        }
        // 校验盘点任务库位是否在其他单存在
        if (BeanUtils.isNotEmpty(locationCodeList)) {
            // Conflict checks exclude the source order's number; the new tasks are not saved yet,
            // so they cannot match themselves.
            checkInTaskLocation(locationCodeList, inventory.getOrderNo());
        }
        if (BeanUtils.isNotEmpty(containerCodes)) {
            // 校验盘点任务容器是否在其他单存在
            this.checkInTaskLpnNo(containerCodes, inventory.getOrderNo());
        }

        // Ids and order numbers are read from the orders after saveBatch, so values filled on
        // insert reach the tasks.
        this.saveBatch(reviewInventorys);
        for (int i = 0; i < reviewInventorys.size(); i++) {
            WmsInventory reviewInventory = reviewInventorys.get(i);
            reviewTasks.get(i).setInventoryId(reviewInventory.getId());
            reviewTasks.get(i).setOrderNo(reviewInventory.getOrderNo());
            reviewInventory.setInventoryTasks(Collections.singletonList(reviewTasks.get(i)));
        }
        wmsInventoryTaskManager.saveBatch(reviewTasks);

        // Region ids come from the tasks and from the stock rows, so every row's region can be
        // resolved when lines are built.
        List<String> regionIds = reviewTasks.stream().filter(task -> StringUtil.isNotEmpty(task.getRegionId())).map(WmsInventoryTask::getRegionId).collect(Collectors.toList());
        if (BeanUtils.isNotEmpty(stockList)) {
            regionIds.addAll(stockList.stream().map(WmsStockInfoOpenDto::getRegionId).collect(Collectors.toList()));
        }
        Map<String, WmsRegionsDto> regionMap = getRegionMap(regionIds);

        List<WmsInventoryStock> reviewStocks = new ArrayList<>();
        // Rows are matched to tasks by location code only; unlike createInventoryStock, container
        // tasks are not narrowed to their own LPN here.
        Map<String, List<WmsStockInfoOpenDto>> locationStockMap = stockList.stream().collect(Collectors.groupingBy(WmsStockInfoOpenDto::getLocationCode));
        reviewTasks.forEach(task -> {
            List<WmsStockInfoOpenDto> taskStocks = locationStockMap.get(task.getLocationCode());
            if (BeanUtils.isNotEmpty(taskStocks)) {
                List<WmsInventoryStock> taskStockList = this.transInventoryStockList(taskStocks, task, regionMap);
                if (BeanUtils.isNotEmpty(taskStockList)) {
                    reviewStocks.addAll(taskStockList);
                }
            }
        });
        wmsInventoryStockManager.saveBatch(reviewStocks);

        // Each recount order is locked on its own, so checkAndLock sees one task per call, and
        // only a container task gets a WCS outbound task.
        for (WmsInventory wmsInventory : reviewInventorys) {
            List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
            // 校验并锁定单据中的盘点库位
            List<WmsCargoLocationsOpenDto> wmsCargoLocations = this.checkAndLock(wmsInventory, inventoryTasks, isGoodsStrategy);
            if (BeanUtils.isNotEmpty(inventoryTasks) && StringUtil.isNotEmpty(inventoryTasks.get(0).getLpnNo())) {
                this.createWcsTask(Collections.singletonList(inventoryTasks.get(0).getLpnNo()), wmsInventory.getOutFloor(), inventoryTasks, wmsCargoLocations);
            }
        }
    }

    /**
     * The recount order is a REPLAY_INVENTORY order, already SUBMIT. Its parentId holds the source
     * order's number, not its id; out floor and project are copied and the caller sets the form.
     */
    private WmsInventory getReviewInventory(WmsInventory inventory) {
        WmsInventory reviewInventory = new WmsInventory();
        reviewInventory.setType(InventoryTypeEnum.REPLAY_INVENTORY.getCode());
        reviewInventory.setStatus(InventoryStatusEnum.SUBMIT.getCode());
        reviewInventory.setParentId(inventory.getOrderNo());
        reviewInventory.setOutFloor(inventory.getOutFloor());
        reviewInventory.setProjectId(inventory.getProjectId());
        return reviewInventory;
    }

    /**
     * A container task takes its location from where the container now sits (it must be found) and
     * that location's region id; the region code is still copied from the source task. Other tasks
     * copy the source location. parentId holds the source task number.
     */
    private WmsInventoryTask getReviewTask(WmsInventoryTask task, Map<String, WmsCargoLocationsOpenDto> locationMap) {
        WmsInventoryTask reviewTask = new WmsInventoryTask();
        reviewTask.setType(InventoryTypeEnum.REPLAY_INVENTORY.getCode());
        reviewTask.setRegionId(task.getRegionId());
        reviewTask.setRegionCode(task.getRegionCode());
        if (StringUtil.isNotEmpty(task.getLpnNo())) {
            reviewTask.setLpnNo(task.getLpnNo());
            WmsCargoLocationsOpenDto locations = locationMap.get(task.getLpnNo());
            Assert.isTrue(BeanUtils.isNotEmpty(locations), String.format(I18nUtil.getMessage("WMS_433AD604", LocaleContextHolder.getLocale()), task.getLpnNo()));
            reviewTask.setLocationId(locations.getId());
            reviewTask.setLocationCode(locations.getCode());
            reviewTask.setLocationName(locations.getName());
            reviewTask.setRegionId(locations.getRegionId());
        } else {
            reviewTask.setLocationId(task.getLocationId());
            reviewTask.setLocationCode(task.getLocationCode());
            reviewTask.setLocationName(task.getLocationName());
        }
        reviewTask.setState(InventoryTaskStateEnum.SUBMIT.getCode());
        reviewTask.setParentId(task.getTaskNo());
        reviewTask.setForm(task.getForm());
        return reviewTask;
    }

    /**
     * 获取盘点单库存调整策略
     */
    @Override
    public StockTakeUpdateStrategyEnum getStockTakeUpdateStrategy(String projectId) {
        // The first configured value decides the strategy; an empty list gives UPDATE_BY_SUBMIT,
        // and a value with no matching enum fails the assertion with that value appended.
        CommonResult<List<String>> result = wmsProjectIoStrategyFeignClient.getProjectStrategy(projectId, IoTypeStrategyEnum.IO_STOCK_TAKE_UPDATE.getCode());
        Assert.isTrue(result.getState(), I18nUtil.getMessage("WMS_94B43742", LocaleContextHolder.getLocale()) + result.getMessage());
        if (BeanUtils.isEmpty(result.getValue())) {
            return StockTakeUpdateStrategyEnum.UPDATE_BY_SUBMIT;
        }
        StockTakeUpdateStrategyEnum byStrategy = StockTakeUpdateStrategyEnum.getByStrategy(result.getValue().get(0));
        Assert.isTrue(byStrategy != null, I18nUtil.getMessage("WMS_94B43742", LocaleContextHolder.getLocale()) + result.getValue().get(0));
        return byStrategy;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public CommonResult<String> createByLocationCode(String locationCode) {
        Assert.isTrue(StringUtil.isNotEmpty(locationCode), I18nUtil.getMessage("WMS_6F200E1A", LocaleContextHolder.getLocale()));
        // 校验库位、校验库位的任务
        CommonResult<WmsCargoLocationsOpenDto> result = wmsCargoLocationsFeignClient.getFullCargoLocationsByCode(locationCode);
        Assert.isTrue(result.getState(), I18nUtil.getMessage("WMS_4251BD69", LocaleContextHolder.getLocale()) + result.getMessage());
        WmsCargoLocationsOpenDto location = result.getValue();
        Assert.isTrue(BeanUtils.isNotEmpty(location), String.format(I18nUtil.getMessage("WMS_467C669A", LocaleContextHolder.getLocale()), locationCode));
        Assert.isTrue(!LocationTypeDict.VIRTUAL.getCode().equals(location.getLocationType()), I18nUtil.getMessage("WMS_AC27CE5F", LocaleContextHolder.getLocale()) + locationCode + I18nUtil.getMessage("WMS_672A5CAE", LocaleContextHolder.getLocale()));
        // 生成盘点单
        wmsCargoLocationsFeignClient.getCacheCargoLocationByAttributes(CargoLocationsStatus.LocationAttributes.PD_CACHE.getCode());
        if (RegionTypeEnum.STAND.getCode().equals(location.getRegionType())) {
            Assert.isTrue(StringUtil.isNotEmpty(location.getLpnNo()), I18nUtil.getMessage("WMS_9E39B622", LocaleContextHolder.getLocale()));
        }
        // The order is saved before its task so the task can copy the order's id and number.
        WmsInventory wmsInventory = this.createInventoryByLocation();
        this.save(wmsInventory);

        WmsInventoryTask inventoryTask = this.createInventoryTasks(wmsInventory, location);
        wmsInventoryTaskManager.save(inventoryTask);
        wmsInventory.setInventoryTasks(CollUtil.toList(inventoryTask));
        List<WmsStockInfoOpenDto> stockList = new ArrayList<>();
        if (StringUtil.isNotEmpty(location.getLpnNo())) {
            // 查询出当前库位LpnNo的库存
            stockList = getStockByLpnNos(CollUtil.toList(location.getLpnNo()), true);
        } else {
            stockList = getStockByLocationCodes(CollUtil.toList(location.getCode()), true);
        }
        Assert.isTrue(BeanUtils.isNotEmpty(stockList), I18nUtil.getMessage("WMS_C580FCB0", LocaleContextHolder.getLocale()));
        // The region map holds only the location's own region, so every stock row must carry that
        // region id for transInventoryStockList to resolve it.
        Map<String, WmsRegionsDto> regionMap = new HashMap<>();
        WmsRegionsDto region = new WmsRegionsDto();
        region.setId(location.getRegionId());
        region.setRegionCode(location.getRegionCode());
        region.setRegionName(location.getRegionName());
        region.setRegionType(location.getRegionType());
        regionMap.put(region.getId(), region);
        // 生成盘点单库存明细表
        this.createInventoryStock(wmsInventory, stockList, regionMap);
        // 校验容器是否已经存在任务
        if (StringUtil.isNotEmpty(location.getLpnNo())) {
            // 校验容器是否已经被禁用
            CommonResult<WmsContainersOpenDto> containerByCode = wmsContainersFeignClient.getContainerByCode(location.getLpnNo());
            Assert.isTrue(containerByCode.getState(), I18nUtil.getMessage("WMS_65787DE5", LocaleContextHolder.getLocale()) + containerByCode.getMessage());
            Assert.isTrue(containerByCode.getValue() != null, I18nUtil.getMessage("WMS_8A3D2CC5", LocaleContextHolder.getLocale()) + location.getLpnNo());
            Assert.isTrue(containerByCode.getValue().getEnabled() == 1, I18nUtil.getMessage("WMS_6BCFFFC3", LocaleContextHolder.getLocale()) + location.getLpnNo());
            // 校验盘点任务容器是否在其他单存在
            this.checkInTaskLpnNo(CollUtil.toList(location.getLpnNo()), wmsInventory.getOrderNo());
        } else {
            // 校验盘点任务库位是否在其他单存在
            this.checkInTaskLocation(CollUtil.toList(location.getCode()), wmsInventory.getOrderNo());
        }
        // 校验并锁定单据中的盘点库位
        List<WmsCargoLocationsOpenDto> wmsCargoLocations = this.checkAndLock(wmsInventory, CollUtil.toList(inventoryTask), false);
        // 创建出库任务
        if (BeanUtils.isNotEmpty(location.getLpnNo())) {
            this.createWcsTask(CollUtil.toList(location.getLpnNo()), wmsInventory.getOutFloor(), CollUtil.toList(inventoryTask), wmsCargoLocations);
        }
        // 更新盘点单
        updateById(wmsInventory);
        return CommonResult.ok().value(inventoryTask.getId());
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> pcSaveInventory(WmsInventory wmsInventory) {
        List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            for (WmsInventoryTask inventoryTask : inventoryTasks) {
                // 只有提交和待复盘状态才可以保存
                if (!InventoryStatusEnum.SUBMIT.getCode().equals(inventoryTask.getState())
                        && !InventoryStatusEnum.WAIT_REPLAY.getCode().equals(inventoryTask.getState())) {
                    continue;
                }
                wmsInventoryTaskManager.saveOrSubmit(inventoryTask, false, null);
            }
        }
        return CommonResult.ok();
    }

    /**
     * 初盘完成
     *
     * @param wmsInventory 盘点单
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> pcInitialComplete(WmsInventory wmsInventory) {
        // Uses the tasks sent by the caller, not the database copies. Tasks not yet
        // INITIAL_COMPLETE must exist, and every one of their lines needs a counted quantity; each
        // is then submitted as INITIAL_COMPLETE. The order is reloaded before its status is set so
        // only the status changes. No tasks gives an error result instead of an exception.
        List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            // 过滤出未完成状态的
            List<WmsInventoryTask> initialCompleteTasks = inventoryTasks.stream().filter(inventoryTask -> !InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(inventoryTask.getState())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isNotEmpty(initialCompleteTasks), I18nUtil.getMessage("WMS_221E5253", LocaleContextHolder.getLocale()));
            // 校验
            this.checkInventoryTask(initialCompleteTasks);
            for (WmsInventoryTask inventoryTask : initialCompleteTasks) {
                wmsInventoryTaskManager.saveOrSubmit(inventoryTask, true, InventoryStatusEnum.INITIAL_COMPLETE);
            }
            wmsInventory = this.get(wmsInventory.getId());
            wmsInventory.setStatus(InventoryStatusEnum.INITIAL_COMPLETE.getCode());
            update(wmsInventory);
            return CommonResult.ok();
        }
        return CommonResult.error().message(I18nUtil.getMessage("WMS_8C32C594", LocaleContextHolder.getLocale()));
    }

    /**
     * 初盘取消
     *
     * @param id 盘点单id
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> pcInitialCancel(String id) {
        // Cancels tasks read from the database that have not completed a count, then sets the
        // order status from what is left. With three tasks, one INITIAL_COMPLETE and two SUBMIT,
        // two are cancelled and the order becomes INITIAL_COMPLETE; if every task is cancelled it
        // becomes INITIAL_CANCEL. Only the cancelled tasks' lines are unlocked.
        WmsInventory wmsInventory = get(id);
        List<WmsInventoryTask> inventoryTasks = wmsInventoryTaskManager.getListByInventoryId(id);
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            List<String> completeTaskStatus = new ArrayList<>();
            completeTaskStatus.add(InventoryStatusEnum.INITIAL_COMPLETE.getCode());
            completeTaskStatus.add(InventoryStatusEnum.REPLAY_COMPLETE.getCode());
            List<String> taskIds = inventoryTasks.stream().filter(inventoryTask -> !completeTaskStatus.contains(inventoryTask.getState())).map(WmsInventoryTask::getId)
                    .collect(Collectors.toList());
            if (BeanUtils.isNotEmpty(taskIds)) {
                wmsInventoryTaskManager.cancel(taskIds);
            }
            if (inventoryTasks.size() == taskIds.size()) {
                wmsInventory.setStatus(InventoryStatusEnum.INITIAL_CANCEL.getCode());
            }else {
                // The order is reloaded so the update keeps the result the cancel rolled up.
                wmsInventory = get(id);
                // 有已完成复盘的任务则为复盘完成，否则为初盘完成
                long count = inventoryTasks.stream().filter(inventoryTask -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(inventoryTask.getState())).count();
                wmsInventory.setStatus(count > 0 ? InventoryStatusEnum.REPLAY_COMPLETE.getCode() : InventoryStatusEnum.INITIAL_COMPLETE.getCode());
            }
            // No cancelled tasks means an empty list, so unlockStocks releases nothing.
            List<WmsInventoryStock> stocks = BeanUtils.isEmpty(taskIds) ? new ArrayList<>() : wmsInventoryStockManager.list(new LambdaQueryWrapper<WmsInventoryStock>()
                    .in(WmsInventoryStock::getTaskId, taskIds));

            unlockStocks(stocks, wmsInventory);

            update(wmsInventory);
            return CommonResult.ok();
        }
        return CommonResult.error().message(I18nUtil.getMessage("WMS_8C32C594", LocaleContextHolder.getLocale()));
    }

    /**
     * 初盘确认
     *
     * @param id 盘点单id
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> pcInitialConfirmed(String id) {
        // Confirms the initial count. Tasks come from getDetail so their lines are attached; at
        // least one must be INITIAL_COMPLETE. Those tasks and the order become INITIAL_CONFIRMED,
        // then their lines are passed to unlockStocks.
        WmsInventory wmsInventory = getDetail(id);
        List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            List<WmsInventoryStock> inventoryStocks = new ArrayList<>();
            List<WmsInventoryTask> initialCompleteTasks = inventoryTasks.stream().filter(inventoryTask -> InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(inventoryTask.getState())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isNotEmpty(initialCompleteTasks), I18nUtil.getMessage("WMS_4A1A1B11", LocaleContextHolder.getLocale()));
            for (WmsInventoryTask inventoryTask : initialCompleteTasks) {
                inventoryTask.setState(InventoryStatusEnum.INITIAL_CONFIRMED.getCode());
                inventoryStocks.addAll(inventoryTask.getInventoryStocks());
            }
            wmsInventoryTaskManager.saveOrUpdateBatch(initialCompleteTasks);
            wmsInventory.setStatus(InventoryStatusEnum.INITIAL_CONFIRMED.getCode());
            update(wmsInventory);
            unlockStocks(inventoryStocks, wmsInventory);
            return CommonResult.ok();
        }
        return CommonResult.error().message(I18nUtil.getMessage("WMS_8C32C594", LocaleContextHolder.getLocale()));
    }

    /**
     * 解锁库存
     *
     * @param wmsInventoryStocks 盘点库存
     * @param wmsInventory       盘点单
     */
    private void unlockStocks(List<WmsInventoryStock> wmsInventoryStocks, WmsInventory wmsInventory) {
        // A line is unlocked when it has a stock id and either no counted quantity or one equal to
        // the book quantity. Book 10 counted 10 unlocks; book 10 uncounted unlocks; book 10
        // counted 8 stays locked. Unlocks are tagged with the order number, not the task numbers
        // used when locking.
        if (BeanUtils.isNotEmpty(wmsInventoryStocks)) {
            List<String> stockIds = wmsInventoryStocks.stream()
                    .filter(inventoryStock -> StringUtil.isNotEmpty(inventoryStock.getStockId())
                            && (BeanUtils.isEmpty(inventoryStock.getInventoryQty()) || Objects.equals(inventoryStock.getBookQty(), inventoryStock.getInventoryQty())))
                    .map(WmsInventoryStock::getStockId)
                    .collect(Collectors.toList());
            if (BeanUtils.isNotEmpty(stockIds)) {
                wmsStockFeignClient.inventoryLockStockByIds(stockIds, "unlock", wmsContext.getCurrentWhcenterId(false),
                        WmsStockHistoryTypeDict.STOCKTAKE_UNLOCK.getCode(),
                        BusinessTypeEnum.T105.getCode(), wmsInventory.getOrderNo());
            }
            // For GOODS orders, stock-take-locked stock in the lines' containers that is not among
            // these lines is unlocked too. Container P1 with locked s1, s2 and s3 and a single
            // line s1 counted 9 against 10 unlocks s2 and s3, while s1 stays locked.
            if (InventoryFormEnum.GOODS.getCode().equals(wmsInventory.getForm())) {
                // 按物料盘点时，收集盘点库存所在的容器编码
                List<String> lpnNos = wmsInventoryStocks.stream()
                        .filter(item -> StringUtil.isNotEmpty(item.getLpnNo()) && StringUtil.isNotEmpty(item.getStockId()))
                        .map(WmsInventoryStock::getLpnNo)
                        .distinct().collect(Collectors.toList());
                if (BeanUtils.isNotEmpty(lpnNos)) {
                    // 根据容器编码获取锁定的库存
                    CommonResult<List<WmsStockInfoOpenDto>> result = wmsStockFeignClient.getStockTakeLockByLpnNos(lpnNos);
                    Assert.isTrue(result.getState(), "根据按物料盘点的容器编号获取锁定库存出现异常：" + result.getMessage());
                    if (BeanUtils.isNotEmpty(result.getValue())) {
                        Set<String> stockIdSet = wmsInventoryStocks.stream().filter(inventoryStock -> StringUtil.isNotEmpty(inventoryStock.getStockId())).map(WmsInventoryStock::getStockId).collect(Collectors.toSet());
                        List<String> lockStockIds = result.getValue().stream().filter(stock -> !stockIdSet.contains(stock.getId())).map(WmsStockInfoOpenDto::getId).collect(Collectors.toList());
                        if(BeanUtils.isNotEmpty(lockStockIds)) {
                            wmsStockFeignClient.inventoryLockStockByIds(lockStockIds, "unlock",
                                    wmsContext.getCurrentWhcenterId(false), WmsStockHistoryTypeDict.STOCKTAKE_UNLOCK.getCode(),
                                    BusinessTypeEnum.T105.getCode(), wmsInventory.getOrderNo());
                        }
                    }
                }
            }
        }
    }


    /**
     * 复盘
     *
     * @param id 盘点单id
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> replay(String id) {
        // Starts a recount for every INITIAL_COMPLETE task by turning the loaded task objects into
        // new tasks. Each gets a fresh id and points to the old id as parent, so saveOrUpdateBatch
        // writes new rows and the initial-count rows keep their state. Stock locks are left as
        // they are.
        WmsInventory wmsInventory = getDetail(id);
        List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            List<WmsInventoryTask> initialCompleteTasks = inventoryTasks.stream().filter(inventoryTask -> InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(inventoryTask.getState())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isNotEmpty(initialCompleteTasks), I18nUtil.getMessage("WMS_4A1A1B11", LocaleContextHolder.getLocale()));
            for (WmsInventoryTask inventoryTask : initialCompleteTasks) {
                inventoryTask.setParentId(inventoryTask.getId());
                inventoryTask.setId(UniqueIdUtil.getSuid());
                inventoryTask.setState(InventoryStatusEnum.WAIT_REPLAY.getCode());
                inventoryTask.setTaskNo(null);
                inventoryTask.setType(InventoryTypeEnum.REPLAY_INVENTORY.getCode());
                inventoryTask.setResult(null);
            }
            // 保存复盘任务，原初盘任务作为父任务
            wmsInventoryTaskManager.saveOrUpdateBatch(initialCompleteTasks);
            // 创建复盘库存
            List<WmsInventoryStock> inventoryStocks = new ArrayList<>();
            // Each line with a stock id is copied under a fresh id: the counted quantity becomes
            // the initial quantity, the executor fields move to the init* fields, and the count,
            // state and result are reset. Lines without a stock id are not carried into the
            // recount.
            for (WmsInventoryTask inventoryTask : initialCompleteTasks) {
                if (BeanUtils.isNotEmpty(inventoryTask.getInventoryStocks())) {
                    inventoryTask.getInventoryStocks().forEach(inventoryStock -> {
                        // 只有关联库存的行才创建复盘库存行
                        if (StringUtil.isNotEmpty(inventoryStock.getStockId())) {
                            inventoryStock.setId(UniqueIdUtil.getSuid());
                            inventoryStock.setTaskId(inventoryTask.getId());
                            // The task number is copied from the task as it stands after the save
                            // above.
                            inventoryStock.setTaskNo(inventoryTask.getTaskNo());
                            inventoryStock.setInitialQty(inventoryStock.getInventoryQty());
                            inventoryStock.setInventoryQty(null);
                            inventoryStock.setInitExecutor(inventoryStock.getExecutor());
                            inventoryStock.setInitExecutorId(inventoryStock.getExecutorId());
                            inventoryStock.setInitExecuteTime(inventoryStock.getExecuteTime());
                            inventoryStock.setState(InventoryStockStateEnum.DRAFT.getCode());
                            inventoryStock.setResult(null);
                            inventoryStocks.add(inventoryStock);
                        }
                    });
                }
            }
            wmsInventoryStockManager.saveBatch(inventoryStocks);
            // The order waits for the recount and its earlier result is cleared.
            wmsInventory.setStatus(InventoryStatusEnum.WAIT_REPLAY.getCode());
            wmsInventory.setResult(null);
            update(wmsInventory);
            return CommonResult.ok();
        }
        return CommonResult.error().message(I18nUtil.getMessage("WMS_8C32C594", LocaleContextHolder.getLocale()));
    }

    /**
     * 复盘完成
     *
     * @param wmsInventory 盘点单
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> pcReplayComplete(WmsInventory wmsInventory) {
        // Same flow as pcInitialComplete for tasks in WAIT_REPLAY: every line needs a counted
        // quantity, then each task is submitted as REPLAY_COMPLETE and the reloaded order takes
        // that status. No tasks gives an error result.
        List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            // 过滤出待复盘状态的
            List<WmsInventoryTask> replayCompleteTasks = inventoryTasks.stream().filter(inventoryTask -> InventoryStatusEnum.WAIT_REPLAY.getCode().equals(inventoryTask.getState())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isNotEmpty(replayCompleteTasks), I18nUtil.getMessage("WMS_B97AC97D", LocaleContextHolder.getLocale()));
            // 校验并保存
            this.checkInventoryTask(replayCompleteTasks);
            for (WmsInventoryTask inventoryTask : replayCompleteTasks) {
                wmsInventoryTaskManager.saveOrSubmit(inventoryTask, true, InventoryStatusEnum.REPLAY_COMPLETE);
            }
            wmsInventory = this.get(wmsInventory.getId());
            wmsInventory.setStatus(InventoryStatusEnum.REPLAY_COMPLETE.getCode());
            update(wmsInventory);
            return CommonResult.ok();
        }
        return CommonResult.error().message(I18nUtil.getMessage("WMS_8C32C594", LocaleContextHolder.getLocale()));
    }

    /**
     * Every line of every task must have a counted quantity; zero counts as counted, null does
     * not. Each task passed must carry a line list.
     */
    private void checkInventoryTask(List<WmsInventoryTask> completeTasks) {
        completeTasks.forEach(inventoryTask -> {
            List<WmsInventoryStock> errorList = inventoryTask.getInventoryStocks().stream()
                    .filter(inventoryStock -> inventoryStock.getInventoryQty() == null)
                    .collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isEmpty(errorList), I18nUtil.getMessage("WMS_4F6D1B45", LocaleContextHolder.getLocale()));
        });
    }

    /**
     * 复盘取消
     *
     * @param id 盘点单id
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> pcReplayCancel(String id) {
        // Cancels the waiting recount tasks and restores the order status from what remains. After
        // a recount starts, the initial tasks are still INITIAL_COMPLETE, so cancelling the only
        // recount task returns the order to INITIAL_COMPLETE. The state change is applied to the
        // loaded objects, so the counts below already leave the cancelled tasks out. No stock is
        // unlocked here.
        WmsInventory wmsInventory = get(id);
        List<WmsInventoryTask> inventoryTasks = wmsInventoryTaskManager.getListByInventoryId(id);
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            List<WmsInventoryTask> replayCompleteTasks = inventoryTasks.stream().filter(inventoryTask -> InventoryStatusEnum.WAIT_REPLAY.getCode().equals(inventoryTask.getState())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isNotEmpty(replayCompleteTasks), I18nUtil.getMessage("WMS_B97AC97D", LocaleContextHolder.getLocale()));
            // 待复盘的任务更新为复盘取消
            if (BeanUtils.isNotEmpty(replayCompleteTasks)) {
                replayCompleteTasks.forEach(inventoryTask -> {
                    inventoryTask.setState(InventoryStatusEnum.REPLAY_CANCEL.getCode());
                });
                wmsInventoryTaskManager.saveOrUpdateBatch(replayCompleteTasks);
            }
            // 有复盘完成的任务则为复盘完成，否则有初盘完成的任务则为初盘完成，都没有则为初盘取消
            long initCount = inventoryTasks.stream().filter(inventoryTask -> InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(inventoryTask.getState())).count();
            long replayCount = inventoryTasks.stream().filter(inventoryTask -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(inventoryTask.getState())).count();
            if (replayCount > 0) {
                wmsInventory.setStatus(InventoryStatusEnum.REPLAY_COMPLETE.getCode());
            }else if (initCount > 0) {
                // 存在已完成初盘的单子，更新完成初盘状态
                wmsInventory.setStatus(InventoryStatusEnum.INITIAL_COMPLETE.getCode());
            } else {
                // 无初盘，更新取消状态
                wmsInventory.setStatus(InventoryStatusEnum.INITIAL_CANCEL.getCode());
            }
            this.calculateResult(wmsInventory);
            update(wmsInventory);
            return CommonResult.ok();
        }
        return CommonResult.error().message(I18nUtil.getMessage("WMS_8C32C594", LocaleContextHolder.getLocale()));
    }

    /**
     * 计算盘点单处理结果
     */
    private void calculateResult(WmsInventory inventory) {
        // Rebuilds the order result from its tasks' results; when no tasks are left after
        // excluding cancelled ones, the result is left unchanged. An INITIAL_CANCEL order has its
        // result cleared.
        if (InventoryStatusEnum.INITIAL_CANCEL.getCode().equals(inventory.getStatus())) {
            inventory.setResult(null);
        } else {
            List<String> stateList = Arrays.asList(InventoryStatusEnum.INITIAL_CANCEL.getCode(), InventoryStatusEnum.REPLAY_CANCEL.getCode());
            List<WmsInventoryTask> list = wmsInventoryTaskManager.list(
                    new LambdaQueryWrapper<WmsInventoryTask>().eq(WmsInventoryTask::getInventoryId, inventory.getId()).notIn(WmsInventoryTask::getState, stateList));
            if (BeanUtils.isNotEmpty(list)) {
                // 如果存在复盘完成的任务，则过滤掉该盘点任务的初盘数据,如果都是初盘的单，无需过滤
                if(InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(inventory.getStatus())) {
                    Set<String> locationIdSet = new HashSet<>();
                    List<WmsInventoryTask> replayList = list.stream().filter(task -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(task.getState())).collect(Collectors.toList());
                    if (BeanUtils.isNotEmpty(replayList)) {
                        locationIdSet = replayList.stream().map(task -> task.getLocationId()).collect(Collectors.toSet());
                    }
                    Set<String> finalLocationIdSet = locationIdSet;
                    list = list.stream().filter(task -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(task.getState())
                            || (InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(task.getState()) && !finalLocationIdSet.contains(task.getLocationId()))
                    ).collect(Collectors.toList());
                }else {
                    list = list.stream().filter(task -> InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(task.getState())).collect(Collectors.toList());
                }

                // Results are split on "/" and merged as a set: "X/Y" and "Y/Z" give X, Y and Z
                // joined by "/". HashSet order decides the joined order, so it can vary between
                // runs.
                Set<String> resultSet = new HashSet<>();
                list.forEach(task -> {
                    if (StringUtil.isNotEmpty(task.getResult())) {
                        String[] split = task.getResult().split("/");
                        resultSet.addAll(Arrays.asList(split));
                    }
                });
                inventory.setResult(String.join("/", resultSet));
            }
        }
    }

    /**
     * 复盘确认
     *
     * @param id 盘点单id
     * @return com.branovik.base.model.CommonResult<java.lang.String>
     */
    @Override
    public CommonResult<String> pcReplayConfirmed(String id) {
        // Confirms the recount. At least one task must be REPLAY_COMPLETE. Recount tasks, plus
        // initial tasks at locations without a completed recount, become REPLAY_CONFIRMED and
        // their lines go to unlockStocks. Through confirmedBatch this runs inside that method's
        // transaction.
        WmsInventory wmsInventory = getDetail(id);
        List<WmsInventoryTask> inventoryTasks = wmsInventory.getInventoryTasks();
        if (BeanUtils.isNotEmpty(inventoryTasks)) {
            List<WmsInventoryStock> inventoryStocks = new ArrayList<>();
            List<WmsInventoryTask> replayCompleteTasks = inventoryTasks.stream().filter(inventoryTask -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(inventoryTask.getState())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isNotEmpty(replayCompleteTasks), I18nUtil.getMessage("WMS_81925B98", LocaleContextHolder.getLocale()));
            // 如果存在复盘完成的任务，则过滤掉该盘点任务的初盘数据
            Set<String> locationIdSet = new HashSet<>();
            if (BeanUtils.isNotEmpty(replayCompleteTasks)) {
                locationIdSet = replayCompleteTasks.stream().map(task -> task.getLocationId()).collect(Collectors.toSet());
            }
            Set<String> finalLocationIdSet = locationIdSet;
            replayCompleteTasks = inventoryTasks.stream().filter(task -> InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(task.getState())
                    || (InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(task.getState()) && !finalLocationIdSet.contains(task.getLocationId()))
            ).collect(Collectors.toList());
            for (WmsInventoryTask inventoryTask : replayCompleteTasks) {
                inventoryTask.setState(InventoryStatusEnum.REPLAY_CONFIRMED.getCode());
                inventoryStocks.addAll(inventoryTask.getInventoryStocks());
            }
            wmsInventoryTaskManager.saveOrUpdateBatch(replayCompleteTasks);
            wmsInventory.setStatus(InventoryStatusEnum.REPLAY_CONFIRMED.getCode());
            update(wmsInventory);
            unlockStocks(inventoryStocks, wmsInventory);
            return CommonResult.ok();
        }
        return CommonResult.error().message(I18nUtil.getMessage("WMS_D6531382", LocaleContextHolder.getLocale()));
    }

    /**
     * 完成
     *
     * @param ids 盘点单id
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> completeBatch(List<String> ids) {
        // Checks that every order is SUBMIT or WAIT_REPLAY and that all their tasks have completed
        // a count. It then completes the recount for waiting orders and the initial count for the
        // others, using fresh detail loads. The calls go through this, so they join this method's
        // single transaction.
        List<WmsInventory> inventories = this.getCompleteByIdsAndCheck(ids, true);
        for (WmsInventory inventory : inventories) {
            if (InventoryStatusEnum.WAIT_REPLAY.getCode().equals(inventory.getStatus())) {
                this.pcReplayComplete(this.getDetail(inventory.getId()));
            } else {
                this.pcInitialComplete(this.getDetail(inventory.getId()));
            }
        }
        return CommonResult.ok();
    }

    /**
     * 取消
     *
     * @param ids 盘点单id
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> cancelBatch(List<String> ids) {
        // Only order states are checked here (SUBMIT or WAIT_REPLAY), not task states. Waiting
        // orders get their recount cancelled and the others their initial count; all share this
        // method's transaction.
        List<WmsInventory> inventories = this.getCompleteByIdsAndCheck(ids, false);
        for (WmsInventory inventory : inventories) {
            if (InventoryStatusEnum.WAIT_REPLAY.getCode().equals(inventory.getStatus())) {
                this.pcReplayCancel(inventory.getId());
            } else {
                this.pcInitialCancel(inventory.getId());
            }
        }
        return CommonResult.ok();
    }

    /**
     * 确认
     *
     * @param ids 盘点单id
     * @return java.lang.String
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public CommonResult<String> confirmedBatch(List<String> ids) {
        // Orders must be INITIAL_COMPLETE or REPLAY_COMPLETE; the former get the initial confirm,
        // every other passing order the recount confirm, all within this method's transaction.
        List<WmsInventory> inventories = this.getConfirmedByIdsAndCheck(ids);
        for (WmsInventory inventory : inventories) {
            if (InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(inventory.getStatus())) {
                this.pcInitialConfirmed(inventory.getId());
            } else {
                this.pcReplayConfirmed(inventory.getId());
            }
        }
        return CommonResult.ok();
    }

    /**
     * Ids with no row are ignored, and none found returns an empty list with no checks. When
     * completing, every task of these orders must be INITIAL_COMPLETE or REPLAY_COMPLETE;
     * otherwise the failure lists the distinct order numbers and task numbers joined by "、".
     */
    private List<WmsInventory> getCompleteByIdsAndCheck(List<String> ids, boolean isComplete) {
        List<WmsInventory> inventories = list(new LambdaQueryWrapper<WmsInventory>()
                .in(WmsInventory::getId, ids));
        if (BeanUtils.isNotEmpty(inventories)) {
            // 校验单据是否为提交状态或者待复盘
            List<String> checkSates = Arrays.asList(InventoryStatusEnum.SUBMIT.getCode(), InventoryStatusEnum.WAIT_REPLAY.getCode());
            List<WmsInventory> errorStatesInventories = inventories.stream().filter(inventory -> !checkSates.contains(inventory.getStatus())).collect(Collectors.toList());

            Assert.isTrue(BeanUtils.isEmpty(errorStatesInventories), I18nUtil.getMessage("WMS_119D5093", LocaleContextHolder.getLocale()));
            if (isComplete) {
                // 找出子任务，校验子任务是否为初盘完成或复盘完成
                List<WmsInventoryTask> inventoryTasks = wmsInventoryTaskManager.list(new LambdaQueryWrapper<WmsInventoryTask>()
                        .in(WmsInventoryTask::getInventoryId, ids));
                Assert.isTrue(BeanUtils.isNotEmpty(inventoryTasks), I18nUtil.getMessage("WMS_8C32C594", LocaleContextHolder.getLocale()));
                List<WmsInventoryTask> errorStatesInventoryTasks = inventoryTasks.stream()
                        .filter(inventoryTask -> !InventoryStatusEnum.INITIAL_COMPLETE.getCode().equals(inventoryTask.getState())
                                && !InventoryStatusEnum.REPLAY_COMPLETE.getCode().equals(inventoryTask.getState()))
                        .collect(Collectors.toList());

                List<String> orderNos = errorStatesInventoryTasks.stream().map(WmsInventoryTask::getOrderNo).distinct().collect(Collectors.toList());
                List<String> taskNos = errorStatesInventoryTasks.stream().map(WmsInventoryTask::getTaskNo).distinct().collect(Collectors.toList());

                Assert.isTrue(BeanUtils.isEmpty(errorStatesInventoryTasks),
                        String.format(I18nUtil.getMessage("WMS_A0CE9049", LocaleContextHolder.getLocale()),
                                String.join("、", orderNos),
                                String.join("、", taskNos)
                        ));
            }
        }
        return inventories;
    }

    /**
     * Only orders already INITIAL_COMPLETE or REPLAY_COMPLETE pass; any other found order fails
     * the whole batch, and none found returns an empty list.
     */
    private List<WmsInventory> getConfirmedByIdsAndCheck(List<String> ids) {
        List<WmsInventory> inventories = list(new LambdaQueryWrapper<WmsInventory>()
                .in(WmsInventory::getId, ids));
        if (BeanUtils.isNotEmpty(inventories)) {
            // 校验单据是否为初盘完成或复盘完成状态
            List<String> checkSates = Arrays.asList(InventoryStatusEnum.INITIAL_COMPLETE.getCode(), InventoryStatusEnum.REPLAY_COMPLETE.getCode());
            List<WmsInventory> errorStatesInventories = inventories.stream().filter(inventory -> !checkSates.contains(inventory.getStatus())).collect(Collectors.toList());
            Assert.isTrue(BeanUtils.isEmpty(errorStatesInventories), I18nUtil.getMessage("WMS_BB8315C8", LocaleContextHolder.getLocale()));
        }
        return inventories;
    }

    /**
     * 根据库位创建盘点单
     */
    private WmsInventory createInventoryByLocation() {
        // Builds an order that is SUBMIT from the start, with a preset id, tag "mobile", form ALL,
        // out floor "1", and the current project and warehouse centre from the context. Here the
        // strategy is stored as getCode(), while saveSheet stores getStrategy().
        String projectId = wmsContext.getCurrentProjectId(true);
        WmsInventory inventory = new WmsInventory();
        inventory.setId(UniqueIdUtil.getSuid());
        inventory.setCreateTag("mobile");
        inventory.setType(InventoryOrderTypeEnum.LISTED_INVENTORY.getCode());
        inventory.setStatus(InventoryStatusEnum.SUBMIT.getCode());
        inventory.setTakeContent(InventoryTakeContentTypeEnum.NORMAL_TYPE.getCode());
        inventory.setOutFloor("1");
        inventory.setProjectId(projectId);
        // 按库位盘点单允许混合盘点
        inventory.setForm(InventoryFormEnum.ALL.getCode());
        inventory.setWhcenterId(wmsContext.getCurrentWhcenterId(true));
        StockTakeUpdateStrategyEnum stockTakeUpdateStrategy = this.getStockTakeUpdateStrategy(projectId);
        inventory.setUpdateStrategy(stockTakeUpdateStrategy.getCode());
        setWhcenterAndProjectName(inventory);
        return inventory;
    }

    /**
     * 获取帐套、货主名称
     *
     * @param wmsInventory 盘点单
     */
    private void setWhcenterAndProjectName(WmsInventory wmsInventory) {
        // Does nothing without a project id; otherwise the project lookup must succeed and return
        // a project, and its warehouse-centre and project names are copied onto the order.
        if (BeanUtils.isNotEmpty(wmsInventory) && StringUtil.isNotEmpty(wmsInventory.getProjectId())) {
            // 获取帐套名称
            CommonResult<WmsProjectDto> projectById = wmsProjectFeignClient.getProjectById(wmsInventory.getProjectId());
            Assert.isTrue(projectById.getState(), I18nUtil.getMessage("WMS_4B34D170", LocaleContextHolder.getLocale()) + projectById.getMessage());
            Assert.isTrue(projectById.getValue() != null, I18nUtil.getMessage("WMS_8A413650", LocaleContextHolder.getLocale()) + wmsInventory.getProjectId());
            wmsInventory.setWhcenterName(projectById.getValue().getWhcenterName());
            wmsInventory.setProjectName(projectById.getValue().getProjectName());
        }
    }

    /**
     * Builds the single SUBMIT initial-count task for one location, taking its LPN, region and
     * location fields from the location. The order number is read from the order as it stands
     * after its save, and the strategy comes from the order.
     */
    private WmsInventoryTask createInventoryTasks(WmsInventory inventory, WmsCargoLocationsOpenDto location) {
        WmsInventoryTask task = new WmsInventoryTask();
        task.setId(UniqueIdUtil.getSuid());
        task.setInventoryId(inventory.getId());
        task.setWhcenterId(inventory.getWhcenterId());
        task.setOrderNo(inventory.getOrderNo());
        task.setForm(inventory.getForm());
        task.setState(InventoryTaskStateEnum.SUBMIT.getCode());
        task.setType(InventoryTypeEnum.INITIAL_INVENTORY.getCode());
        task.setProjectId(inventory.getProjectId());
        task.setRegionCode(location.getRegionCode());
        task.setLpnNo(location.getLpnNo());
        task.setLocationCode(location.getCode());
        task.setLocationId(location.getId());
        task.setLocationName(location.getName());
        task.setRegionId(location.getRegionId());
        task.setUpdateStrategy(inventory.getUpdateStrategy());
        return task;
    }

    /**
     * Rejects locations or LPNs still held by another order (when orderNo is empty no order is
     * excluded). A matching task fails at once when it is UPDATE_BY_SUBMIT in SUBMIT state. An
     * UPDATE_BY_CONFIRM task in an in-progress state fails only if its order is also in an
     * in-progress status. The second query then checks unsettled stock lines.
     */
    private void commonCheck(List<String> locationCodesOrLpnNos, String orderNo, boolean isLpnNo) {
        if (BeanUtils.isNotEmpty(locationCodesOrLpnNos)) {
            List<String> ingStatusList = Arrays.asList(InventoryStatusEnum.SUBMIT.getCode(), InventoryStatusEnum.WAIT_REPLAY.getCode(),
                    InventoryStatusEnum.INITIAL_COMPLETE.getCode(), InventoryStatusEnum.REPLAY_COMPLETE.getCode(), InventoryStatusEnum.WAIT_REPLAY.getCode());
            LambdaQueryWrapper<WmsInventoryTask> queryWrapper = new LambdaQueryWrapper<WmsInventoryTask>()
                    .ne(StringUtil.isNotEmpty(orderNo), WmsInventoryTask::getOrderNo, orderNo);
            if (isLpnNo) {
                queryWrapper.in(WmsInventoryTask::getLpnNo, locationCodesOrLpnNos);
            } else {
                queryWrapper.in(WmsInventoryTask::getLocationCode, locationCodesOrLpnNos);
            }
            queryWrapper.and(wrapper -> {
                wrapper.and(wrapper1 -> wrapper1.eq(WmsInventoryTask::getUpdateStrategy, StockTakeUpdateStrategyEnum.UPDATE_BY_SUBMIT.getCode()).eq(WmsInventoryTask::getState, InventoryStatusEnum.SUBMIT.getCode()))
                        .or(wrapper2 -> wrapper2.eq(WmsInventoryTask::getUpdateStrategy, StockTakeUpdateStrategyEnum.UPDATE_BY_CONFIRM.getCode()).in(WmsInventoryTask::getState, ingStatusList));
            });
            List<WmsInventoryTask> submitlist = wmsInventoryTaskManager.list(queryWrapper);
            if (BeanUtils.isNotEmpty(submitlist)) {
                List<WmsInventoryTask> collect1 = submitlist.stream().filter(item -> StockTakeUpdateStrategyEnum.UPDATE_BY_SUBMIT.getCode().equals(item.getUpdateStrategy())).collect(Collectors.toList());
                Assert.isTrue(BeanUtils.isEmpty(collect1), String.format(I18nUtil.getMessage("WMS_1850EC02", LocaleContextHolder.getLocale()), collect1.stream().map(WmsInventoryTask::getLocationCode).distinct().collect(Collectors.joining(",")), BeanUtils.isNotEmpty(collect1) ? collect1.get(0).getOrderNo() : ""));
                List<WmsInventoryTask> collect2 = submitlist.stream().filter(item -> StockTakeUpdateStrategyEnum.UPDATE_BY_CONFIRM.getCode().equals(item.getUpdateStrategy())).collect(Collectors.toList());
                if (BeanUtils.isNotEmpty(collect2)) {
                    List<WmsInventory> list = this.list(
                            new LambdaQueryWrapper<WmsInventory>()
                                    .in(WmsInventory::getStatus, ingStatusList)
                                    .in(WmsInventory::getId, collect2.stream().map(WmsInventoryTask::getInventoryId).collect(Collectors.toList()))
                    );
                    if (BeanUtils.isNotEmpty(list)) {
                        Set<String> inventoryIdSet = list.stream().map(WmsInventory::getId).collect(Collectors.toSet());
                        collect2 = collect2.stream().filter(item -> inventoryIdSet.contains(item.getInventoryId())).collect(Collectors.toList());
                        Assert.isTrue(BeanUtils.isEmpty(collect2), String.format(I18nUtil.getMessage("WMS_1850EC02", LocaleContextHolder.getLocale()), collect2.stream().map(WmsInventoryTask::getLocationCode).distinct().collect(Collectors.joining(",")), BeanUtils.isNotEmpty(collect2) ? collect2.get(0).getOrderNo() : ""));
                    }
                }
            }
            // Second check: UPDATE_BY_CONFIRM tasks outside DRAFT and the cancel states still
            // block while their lines are unsettled.
            List<String> notInStatusList = Arrays.asList(InventoryStatusEnum.DRAFT.getCode(), InventoryStatusEnum.INITIAL_CANCEL.getCode(), InventoryStatusEnum.REPLAY_CANCEL.getCode());
            LambdaQueryWrapper<WmsInventoryTask> queryWrapper2 = new LambdaQueryWrapper<WmsInventoryTask>()
                    .notIn(WmsInventoryTask::getState, notInStatusList)
                    .ne(StringUtil.isNotEmpty(orderNo), WmsInventoryTask::getOrderNo, orderNo)
                    .eq(WmsInventoryTask::getUpdateStrategy, StockTakeUpdateStrategyEnum.UPDATE_BY_CONFIRM.getCode());
            if (isLpnNo) {
                queryWrapper2.in(WmsInventoryTask::getLpnNo, locationCodesOrLpnNos);
            } else {
                queryWrapper2.in(WmsInventoryTask::getLocationCode, locationCodesOrLpnNos);
            }
            List<WmsInventoryTask> confirmlist = wmsInventoryTaskManager.list(queryWrapper2);
            if (BeanUtils.isNotEmpty(confirmlist)) {
                // A task that is the parent of another returned task is dropped, so only the
                // latest count is judged: with initial task T1 and recount task T2 (parent T1),
                // only T2's lines are checked.
                Set<String> parentIds = confirmlist.stream().filter(confirm -> StringUtil.isNotEmpty(confirm.getParentId())).map(WmsInventoryTask::getParentId).collect(Collectors.toSet());
                confirmlist = confirmlist.stream().filter(confirm -> !parentIds.contains(confirm.getId())).collect(Collectors.toList());
                List<String> taskIds = confirmlist.stream().map(WmsInventoryTask::getId).distinct().collect(Collectors.toList());
                // A line blocks when its handle status is not YES and its result is not
                // RESULT_CORRECT or is empty; the failure lists the lines' location codes and the
                // first line's order number.
                LambdaQueryWrapper<WmsInventoryStock> wrapper = new LambdaQueryWrapper<WmsInventoryStock>().in(WmsInventoryStock::getTaskId, taskIds)
                        .ne(WmsInventoryStock::getHandleStatus, WmsInventoryStock.HANDLE_STATUS_YES);
                wrapper.and(wrapper1 -> wrapper1.ne(WmsInventoryStock::getResult, InventoryResultEnum.RESULT_CORRECT.getCode()).or()
                        .isNull(WmsInventoryStock::getResult));
                List<WmsInventoryStock> stocks = wmsInventoryStockManager.list(wrapper);
                Assert.isTrue(BeanUtils.isEmpty(stocks), String.format(I18nUtil.getMessage("WMS_1850EC02", LocaleContextHolder.getLocale()), stocks.stream().map(WmsInventoryStock::getLocationCode).distinct().collect(Collectors.joining(",")), BeanUtils.isNotEmpty(stocks) ? stocks.get(0).getOrderNo() : ""));
            }
        }
    }
}
