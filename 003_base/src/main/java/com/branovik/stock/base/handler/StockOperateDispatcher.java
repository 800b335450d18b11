/*
 * Runs each stock operation through a fixed pipeline: an idempotency check, the handler's
 * preValidate, Redis locks, a reread of the affected rows, the handler's handle, and then one
 * place where writes, history, ghost archiving and remote stock-id remapping happen. Handlers are
 * picked by operate type from a map built once at startup; they only return a
 * StockOperationResult, which this class turns into saves and updates. Work on other modules, such
 * as freeing containers and locations, is deferred until the transaction commits and is followed
 * by the handler's own afterCommit. The batch entry repeats the same steps per request inside one
 * shared transaction.
 */
package com.branovik.stock.base.handler;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.exception.BaseException;
import com.branovik.base.service.RedisLock;
import com.branovik.base.util.TransactionUtil;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.dto.UpdateStockIdOpenDto;
import com.branovik.stock.base.feignclient.OutFeignClient;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.manager.impl.WmsStockManagerImpl;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.service.ProjectStockGranularityCache;
import com.branovik.stock.base.service.StockGhostArchiveService;
import com.branovik.stock.base.service.StockIdempotencyService;
import com.branovik.stock.base.service.WmsStockHistoryBuilder;
import com.branovik.stock.base.util.StockFeignUtil;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Isolation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 库存操作调度器。
 * <p>职责：
 * <ol>
 *   <li>校验：bizNo 幂等（requiresBizNo → 必须传）+ 干跑校验（preValidate）</li>
 *   <li>锁：根据 LockMode + ProjectStockGranularity 计算 keys → Redis 加锁</li>
 *   <li>执行 handler（handle，入参为 preloadStocks 预加载的库存快照）</li>
 *   <li>统一写入：saveBatch / updateBatchById</li>
 *   <li>记录变更快照（WmsStockHistoryBuilder）、幽灵归档、stockId 重映射远端同步</li>
 *   <li>注册 afterCommit：先跨模块副作用（释放容器/库位等），再执行 handler.afterCommit</li>
 * </ol>
 */
@Component
public class StockOperateDispatcher {

    private static final Logger log = LoggerFactory.getLogger(StockOperateDispatcher.class);

    /**
     * Every StockOperateHandler bean in the context, read only by init to build handlerMap.
     */
    @Resource
    private List<StockOperateHandler> handlers;

    @Resource
    private WmsStockManager wmsStockManager;

    @Resource
    private WmsStockHistoryBuilder historyBuilder;

    @Resource
    private StockGhostArchiveService ghostArchiveService;

    @Resource
    private StockIdempotencyService idempotencyService;

    @Resource
    private ProjectStockGranularityCache granularityCache;

    @Resource
    private RedisLock redisLock;

    @Resource
    private StockFeignUtil stockFeignUtil;

    @Resource
    private OutFeignClient outFeignClient;

    /**
     * Filled once in init and only read afterwards; when two handlers report the same type, the
     * first in the injected list wins and the other is never used.
     */
    private Map<String, StockOperateHandler> handlerMap;

    @PostConstruct
    public void init() {
        handlerMap = handlers.stream()
                .collect(Collectors.toMap(
                        StockOperateHandler::getOperateType,
                        Function.identity(),
                        (a, b) -> a,
                        LinkedHashMap::new
                ));
        log.info("StockOperateDispatcher 初始化完成，已注册 {} 个 Handler: {}",
                handlerMap.size(), handlerMap.keySet());
    }

    /**
     * 主调度入口：单条操作。
     *
     * <p>事务内：幂等 → preValidate → 加锁 → handle → 写库/历史/归档 <br/>
     * <p>事务提交后：容器/库位副作用 + handler.afterCommit <br/>
     */
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_COMMITTED)
    public void dispatch(StockOperateDto dto) {
        Assert.notNull(dto, "操作请求不能为空");
        Assert.notEmpty(dto.getItems(), "操作条目不能为空");

        // 1) 幂等校验：requiresBizNo 时缺 bizNo 拒绝，tryAcquire 占位
        if (!checkIdempotency(dto)) {
            log.info("重复请求已拦截，operateType={}, bizNo={}", dto.getOperateType(), dto.getBizNo());
            return;
        }

        // 2) 干跑校验
        StockOperateHandler handler = getHandler(dto.getOperateType());
        // Runs before any lock or row reread, so a rejected request holds no lock; an exception it
        // throws rolls back the transaction.
        handler.preValidate(dto);

        // 3) 执行（含加锁）
        StockOperationResult result = executeWithLock(dto, handler);

        // 4) 副作用调度（统一在事务提交后）
        registerAfterCommit(dto, handler, result);
    }

    /**
     * 批量操作入口：复用单条调度逻辑。
     */
    @Transactional(rollbackFor = Exception.class, isolation = Isolation.READ_COMMITTED)
    public void dispatchBatch(List<StockOperateDto> dtos) {
        // All requests run one after another in this one transaction, since dispatchOneWithinBatch
        // is a private call on the same object and never goes through the transactional proxy; the
        // first exception stops the loop and rolls back the writes of every earlier request.
        Assert.notEmpty(dtos, "批量操作请求不能为空");
        for (StockOperateDto dto : dtos) {
            dispatchOneWithinBatch(dto);
        }
    }

    /**
     * 批量场景下单条操作的内部执行（不单独开事务，复用外层事务）。
     */
    private void dispatchOneWithinBatch(StockOperateDto dto) {
        Assert.notNull(dto, "操作请求不能为空");
        Assert.notEmpty(dto.getItems(), "操作条目不能为空");
        // Repeats inside a batch are skipped one by one, so the remaining requests still run.
        if (!checkIdempotency(dto)) {
            log.info("批量中重复请求已拦截，operateType={}, bizNo={}", dto.getOperateType(), dto.getBizNo());
            return;
        }
        StockOperateHandler handler = getHandler(dto.getOperateType());
        handler.preValidate(dto);
        StockOperationResult result = executeWithLock(dto, handler);
        registerAfterCommit(dto, handler, result);
    }

    /**
     * Computing the keys may read stock rows without a lock, which is why the rows passed to
     * handle are read again once the locks are held.
     */
    private StockOperationResult executeWithLock(StockOperateDto dto, StockOperateHandler handler) {
        List<String> lockKeys = resolveLockKeys(dto);
        acquireLocks(dto.getLockMode(), lockKeys);

        // Stocks are loaded only after the locks are taken, so handle sees the rows as read under
        // the lock (read committed: a read before the locks fixes no older snapshot).
        Map<String, WmsStock> lockedStocks = preloadStocks(dto);
        StockOperationResult result = handler.handle(dto, lockedStocks);
        executeStockChange(dto, result);
        return result;
    }

    /**
     * 根据 LockMode + ProjectStockGranularity 计算 keys，去重排序后返回。
     */
    List<String> resolveLockKeys(StockOperateDto dto) {
        // GLOBAL ignores the items and contends with every other holder of the one shared
        // stock-move key.
        if (dto.getLockMode() == StockOperateDto.LockMode.GLOBAL) {
            return Collections.singletonList(WmsStockManagerImpl.STOCK_MOVE_LOCK_KEY);
        }
        if (dto.getLockMode() == StockOperateDto.LockMode.NONE) {
            return Collections.emptyList();
        }
        // Each stock found contributes one key, built from its own unique key at its project's
        // granularity.
        List<String> keys = new ArrayList<>();
        for (StockItem item : dto.getItems()) {
            WmsStock stk = item.getStockTemplate();
            // A stockTemplate on the item is used before a database lookup, unless it carries no
            // project (then it only holds the fields to change). Items with neither a template nor
            // an existing stock add no key, so they run without a lock.
            if ((stk == null || stk.getProjectId() == null) && StrUtil.isNotBlank(item.getStockId())) {
                stk = wmsStockManager.getById(item.getStockId());
            }
            if (stk == null) {
                continue;
            }
            String granularity = granularityCache.get(stk.getProjectId());
            // Duplicates are removed below; e.g. three items yielding keys B, A, B end as [A, B],
            // the same order in every caller, so two requests never take shared keys in opposite
            // order.
            keys.add(stk.getUniqueKey(granularity));
        }
        // 去重 + 排序，保证加锁顺序稳定
        return keys.stream().distinct().sorted().toList();
    }

    private void acquireLocks(StockOperateDto.LockMode mode, List<String> keys) {
        // Returns without locking for NONE and also when no item yielded a key, so those requests
        // run unlocked.
        if (mode == StockOperateDto.LockMode.NONE || keys.isEmpty()) {
            return;
        }
        if (keys.size() == 1) {
            // 单 key 直接 tryLock
            redisLock.tryLock(keys.get(0), 100L);
            return;
        }
        // 多 key 一次性加锁
        try {
            // Several keys are taken together with a no-op supplier; any exception is rethrown as
            // a BaseException naming the keys, which rolls back the transaction.
            redisLock.lockMultipleKeys(keys, () -> null,
                    "库存操作加锁失败: " + keys);
        } catch (Exception e) {
            throw new BaseException("库存操作加锁失败: " + keys + ", " + e.getMessage());
        }
    }

    /**
     * 预加载条目关联的库存快照（stockId → WmsStock），作为
     * {@link StockOperateHandler#handle(StockOperateDto, Map)} 的入参。
     */
    Map<String, WmsStock> preloadStocks(StockOperateDto dto) {
        // Ids that match no row are absent from the map, so a handler may get null for an item's
        // stock; duplicate rows in the reply keep the first.
        List<String> stockIds = dto.getItems().stream()
                .map(StockItem::getStockId)
                .filter(CharSequenceUtil::isNotBlank)
                .distinct()
                .toList();
        if (stockIds.isEmpty()) {
            return new HashMap<>();
        }
        List<WmsStock> list = wmsStockManager.listByIds(stockIds);
        return list.stream().collect(Collectors.toMap(WmsStock::getId, Function.identity(), (a, b) -> a));
    }

    /**
     * 执行统一持久化 + 副作用。
     * 顺序：SAVE_NEW → 更新 → 历史 → 幽灵归档 → stockId 重映射。
     */
    private void executeStockChange(StockOperateDto dto, StockOperationResult result) {
        // Changes are first sorted into inserts and updates so each kind goes to the database as
        // one batch call, inserts first.
        List<WmsStock> toSave = new ArrayList<>();
        List<WmsStock> toUpdate = new ArrayList<>();

        for (StockOperationResult.StockChange change : result.getChanges()) {
            WmsStock stock = change.getStock();
            // A change without a stock has nothing to write and is skipped whatever its strategy.
            if (stock == null) {
                continue;
            }
            switch (change.getStrategy()) {
                case SAVE_NEW -> toSave.add(stock);
                // Both update groups take the same path: applyQty resolves the quantities and the
                // row is written by id.
                case UPDATE_BY_ID, BATCH_UPDATE -> {
                    applyQty(change);
                    toUpdate.add(stock);
                }
                case ATOMIC_ADD_TOTAL_QTY, SET_SQL -> {
                    applyQty(change);
                    toUpdate.add(stock);
                }
                case NO_OP -> { }
                // An unknown strategy throws before any row of this result is written, and the
                // transaction rolls back.
                default -> throw new BaseException("未知的写入策略: " + change.getStrategy());
            }
        }

        if (!toSave.isEmpty()) {
            wmsStockManager.saveBatch(toSave);
        }
        if (!toUpdate.isEmpty()) {
            wmsStockManager.updateBatchById(toUpdate);
        }

        // 历史快照
        historyBuilder.recordAll(result);

        // 幽灵归档
        if (CollUtil.isNotEmpty(result.getStocksToGhost())) {
            // The handler's ghost reason wins; otherwise type T with bizNo B1 gives "T:B1", and T
            // without a bizNo gives just "T".
            String reason = StrUtil.isNotBlank(result.getGhostReason())
                    ? result.getGhostReason()
                    : dto.getOperateType() + (StrUtil.isNotBlank(dto.getBizNo()) ? ":" + dto.getBizNo() : "");
            ghostArchiveService.archive(result.getStocksToGhost(), reason);
        }

        // stockId 重映射远端同步（事务内同步调用）
        if (!result.getStockIdRemap().isEmpty()) {
            // Each old-to-new stock-id pair becomes one UpdateStockIdOpenDto and the list goes out
            // in a single remote call inside the transaction, so if that call throws, the stock
            // writes roll back.
            List<UpdateStockIdOpenDto> remapList = result.getStockIdRemap().entrySet().stream()
                    .map(e -> {
                        UpdateStockIdOpenDto u = new UpdateStockIdOpenDto();
                        u.setSourceStockId(e.getKey());
                        u.setTargetStockId(e.getValue());
                        return u;
                    })
                    .toList();
            outFeignClient.updateStockId(remapList);
        }
    }

    /**
     * applyMode=DELTA 时，依据 change 上的 originXxxQty 把 stock 数量字段就地覆盖为 origin + delta；
     * 其他模式跳过。totalQty 的 origin 为 null 时按 0 处理，其余字段 origin 为 null 时跳过该字段。
     */
    private void applyQty(StockOperationResult.StockChange change) {
        // In DELTA mode the stock's quantity fields hold deltas; any other mode means they already
        // hold the values to write. Since the mode becomes TARGET at the end, a second call on the
        // same change adds nothing.
        if (change.getApplyMode() != StockOperationResult.QtyApplyMode.DELTA) {
            return;
        }
        WmsStock stock = change.getStock();
        // totalQty is resolved whenever a delta is set, with a missing origin taken as 0: origin
        // 10 and delta -3 give 7, no origin and delta -3 give -3.
        if (stock.getTotalQty() != null) {
            long origin = nz(change.getOriginTotalQty());
            stock.setTotalQty(origin + stock.getTotalQty());
        }
        // The other three fields change only when both the delta and the origin are present;
        // otherwise they are left as set on the stock.
        if (stock.getOutLockQty() != null && change.getOriginOutLockQty() != null) {
            stock.setOutLockQty(nz(change.getOriginOutLockQty()) + stock.getOutLockQty());
        }
        if (stock.getFrozenQty() != null && change.getOriginFrozenQty() != null) {
            stock.setFrozenQty(nz(change.getOriginFrozenQty()) + stock.getFrozenQty());
        }
        if (stock.getStocktakeQty() != null && change.getOriginStocktakeQty() != null) {
            stock.setStocktakeQty(nz(change.getOriginStocktakeQty()) + stock.getStocktakeQty());
        }
        // The stock now holds the values after the change, so the history reads them as targets.
        change.setApplyMode(StockOperationResult.QtyApplyMode.TARGET);
    }

    /**
     * 注册事务提交后的副作用 hook。
     * 1) 先释放跨模块容器/库位状态
     * 2) 再执行 handler 的 afterCommit（副作用失败时也会执行）
     */
    private void registerAfterCommit(StockOperateDto dto, StockOperateHandler handler, StockOperationResult result) {
        // A single non-empty list of releases or status updates is enough to route through the
        // side-effect hook.
        boolean hasSideEffect = CollUtil.isNotEmpty(result.getContainersToRelease())
                || CollUtil.isNotEmpty(result.getLocationsToRelease())
                || CollUtil.isNotEmpty(result.getContainerStatusUpdates())
                || CollUtil.isNotEmpty(result.getLocationStatusUpdates());

        if (!hasSideEffect) {
            TransactionUtil.afterCommit(() -> handler.afterCommit(dto, result));
            return;
        }

        TransactionUtil.afterCommit(() -> {
            try {
                // An exception stops the remaining releases and updates of this result, is logged
                // and is not rethrown; the handler's afterCommit in finally runs either way.
                executeSideEffects(result);
            } catch (Exception e) {
                // 事务已提交，失败仅记录日志供人工核查
                log.error("afterCommit 跨模块副作用执行失败，operateType={}, bizNo={}, 需人工核查",
                        dto.getOperateType(), dto.getBizNo(), e);
            } finally {
                handler.afterCommit(dto, result);
            }
        });
    }

    /**
     * 跨模块副作用执行，在事务提交后调用。
     * <p>容器/库位释放受 result.checkContainerEmptyBeforeRelease / result.checkLocationEmptyBeforeRelease
     * 控制：true → 释放前再查一次是否仍被占用，仍被占用时跳过释放；false → 无条件释放。
     * 容器/库位状态同步无条件执行。
     */
    private void executeSideEffects(StockOperationResult result) {
        // 容器释放
        for (String container : result.getContainersToRelease()) {
            // With the check on, a container that still holds stock rows stays occupied; with it
            // off, it is freed without a lookup. Each container gets its own remote call.
            if (result.isCheckContainerEmptyBeforeRelease()
                    && !CollUtil.isEmpty(wmsStockManager.queryUseStockByLpnNo(container))) {
                continue;
            }
            ContainersStatusOpenDto vo = new ContainersStatusOpenDto();
            // Freeing a container also sets updateLocation with a null locationId and marks load
            // and usage FREE.
            vo.setLpnNos(Collections.singletonList(container))
                    .setUpdateLocation(true)
                    .setLocationId(null)
                    .setLoadStatus(CargoLocationsStatus.LoadStatus.FREE.getCode())
                    .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE.getCode());
            stockFeignUtil.updateContainerStatus(vo);
        }
        // 库位释放
        for (String loc : result.getLocationsToRelease()) {
            // Same rule for locations: with the check on, codes that still hold stock are skipped.
            if (result.isCheckLocationEmptyBeforeRelease()
                    && !CollUtil.isEmpty(wmsStockManager.queryUseStockByLocationCode(loc))) {
                continue;
            }
            UpdateCargoLocationStatueOpenDto vo = new UpdateCargoLocationStatueOpenDto();
            vo.setLocationCodes(Collections.singletonList(loc))
                    .setUsageStatus(CargoLocationsStatus.UsageStatus.FREE)
                    .setLoadStatus(CargoLocationsStatus.LoadStatus.FREE);
            stockFeignUtil.updateLocationState(vo);
        }
        // 容器状态同步
        for (ContainersStatusOpenDto cu : result.getContainerStatusUpdates()) {
            // Status updates built by the handler are forwarded as they are, after all releases.
            stockFeignUtil.updateContainerStatus(cu);
        }
        // 库位状态同步
        for (UpdateCargoLocationStatueOpenDto lu : result.getLocationStatusUpdates()) {
            stockFeignUtil.updateLocationState(lu);
        }
    }

    private boolean checkIdempotency(StockOperateDto dto) {
        StockOperateType type = StockOperateType.fromName(dto.getOperateType());
        if (idempotencyService.requiresBizNo(type)) {
            // For types that need a bizNo, a blank one fails the request before any key is taken.
            Assert.notBlank(dto.getBizNo(),
                    "操作类型[" + dto.getOperateType() + "]会触发库存归零，必须提供 bizNo 以保证幂等");
        }
        String key = idempotencyService.buildKey(dto);
        // The key comes from the whole dto; a false result makes both callers treat the request as
        // a repeat.
        return idempotencyService.tryAcquire(key);
    }

    private StockOperateHandler getHandler(String operateType) {
        StockOperateHandler handler = handlerMap.get(operateType);
        // An unknown type fails here, after the idempotency check and before preValidate.
        Assert.notNull(handler, "不支持的库存操作类型: " + operateType);
        return handler;
    }

    /**
     * 返回只读的 operateType → handler 注册表。
     */
    public Map<String, StockOperateHandler> getHandlerMap() {
        // A read-only view over the live map, not a copy.
        return Collections.unmodifiableMap(handlerMap);
    }

    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
