package com.branovik.stock.base.handler;

import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

/**
 * 库存操作 Handler 策略接口。
 * <p>实现类只负责业务计算，加锁/写库/副作用由 StockOperateDispatcher 统一接管。
 * <p>Dispatcher 在 @PostConstruct 建立 operateType→handler 映射表。
 *
 * <h3>执行顺序</h3>
 * <pre>
 *   Dispatcher.dispatch(dto)
 *     ├─ 1) preValidate(dto)      ← 干跑校验（事务内）
 *     ├─ 2) 加锁（按 LockMode + ProjectStockGranularity 计算 keys）
 *     ├─ 3) handle(dto, stocks)   ← 业务计算（事务内）
 *     ├─ 4) Dispatcher 统一写库   ← saveBatch / updateBatchById
 *     ├─ 5) 记录 WmsStockHistory
 *     ├─ 6) 幽灵归档（如有）
 *     ├─ 7) 事务提交
 *     └─ 8) afterCommit 副作用
 * </pre>
 */
public interface StockOperateHandler {

    /** 返回本 Handler 负责的操作类型名称 */
    String getOperateType();

    /**
     * 干跑校验。
     * <p>失败抛异常，在加锁之前执行。
     */
    default void preValidate(StockOperateDto dto) {
        // 默认无额外校验，子类可覆盖
    }

    /**
     * 核心业务计算。
     *
     * @param dto       操作请求 DTO
     * @param stockMap  预加载的库存快照（{@code stockId → WmsStock}），由
     *                  {@link StockOperateDispatcher#preloadStocks(StockOperateDto)} 提供
     */
    StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> stockMap);

    /**
     * 事务提交后的副作用。
     */
    default void afterCommit(StockOperateDto dto, StockOperationResult result) {
        // 默认无操作
    }
}
