/*
 * Shared base for the lock and unlock handlers. handle resolves the action, the history type and
 * the business type once per request. It then turns each item whose stock is present in
 * lockedStocks into an UPDATE_BY_ID change that writes one lock field as a TARGET value.
 * Subclasses choose that field (setTargetField), read its current value (currentLockValue), and
 * supply the history type per action and the fallback business type. preValidate is meant to run
 * before handle, and lockedStocks must be keyed by stockId. The result only describes changes and
 * writes nothing itself.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

/**
 * 锁定类 Handler 公共抽象
 * <p>
 * 提供公共 preValidate 与 handle 实现，子类覆写差异化钩子：
 * <ul>
 *   <li>{@link #historyType(String)} - 锁定/解锁对应的 historyType</li>
 *   <li>{@link #defaultBusinessType()} - 默认 businessType</li>
 *   <li>{@link #lockAction(StockOperateDto)} - 解析 LOCK/UNLOCK 动作（默认 LOCK）</li>
 *   <li>{@link #currentLockValue(WmsStock)} - 查询锁定 stock 当前该锁定维度的值</li>
 *   <li>{@link #setTargetField(WmsStock, long)} - 设 TARGET qty</li>
 * </ul>
 */
public abstract class AbstractLockHandler implements StockOperateHandler {

    /**
     * 解析 lockAction：LOCK / UNLOCK。为空时视为 LOCK（子类可覆写）
     */
    protected String lockAction(StockOperateDto dto) {
        // The LOCK_ACTION value is upper-cased, so "lock" and "LOCK" match alike. Any other
        // non-blank value is returned as is and later counts as UNLOCK.
        String s = dto.extStr(StockExtKeys.LOCK_ACTION);
        return StrUtil.isNotBlank(s) ? s.toUpperCase() : "LOCK";
    }

    protected boolean isLockOperation(StockOperateDto dto) {
        return "LOCK".equals(lockAction(dto));
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        // Only the item list is checked here; handle skips items whose stockId has no entry in
        // lockedStocks instead of rejecting them.
        Assert.notEmpty(dto.getItems(), "锁定条目不能为空");
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        boolean lock = isLockOperation(dto);
        WmsStockHistoryTypeDict historyType = historyType(lock ? "LOCK" : "UNLOCK");
        // A blank businessType code, or one getByCode does not recognise, falls back to the
        // subclass default instead of failing.
        BusinessTypeEnum businessType = resolveBusinessType(dto.getBusinessType(), defaultBusinessType());

        StockOperationResult result = new StockOperationResult()
                .setHistoryType(historyType)
                .setBusinessType(businessType)
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark())
                .setLockHistory(true);

        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            if (existing == null) {
                continue;
            }
            long totalQty = nz(existing.getTotalQty());
            // currentLock only picks the quantity shown in the remark; it never changes the value
            // written.
            long currentLock = nz(currentLockValue(existing));
            long targetLockQty;
            if (lock) {
                targetLockQty = totalQty;
            } else {
                // UNLOCK：备注中显示的解锁数量；当前锁数为 0 且有库存时按 totalQty 显示
                if (totalQty > 0 && currentLock == 0) {
                    // Example: totalQty 10 with currentLock 0 gives a remark of 解锁：10, while
                    // currentLock 4 gives 解锁：4.
                    targetLockQty = totalQty;
                } else {
                    targetLockQty = currentLock;
                }
            }

            // The partial object carries only the id and the one lock field, so the update by id
            // touches just that dimension. LOCK writes the whole totalQty (for example 10), and
            // UNLOCK writes 0.
            WmsStock after = WmsStock.partial();
            after.setId(existing.getId());
            setTargetField(after, lock ? totalQty : 0L);

            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(totalQty)
                    .setOriginOutLockQty(nz(existing.getOutLockQty()))
                    .setOriginFrozenQty(nz(existing.getFrozenQty()))
                    .setOriginStocktakeQty(nz(existing.getStocktakeQty()))
                    .setRemark(buildLockRemark(lock, targetLockQty, dto)));
        }
        return result;
    }

    /**
     * 子类提供：查询锁定 stock 当前该锁定维度的值
     */
    protected abstract Long currentLockValue(WmsStock stock);

    /**
     * 子类提供：设锁定/解锁的 TARGET qty
     */
    protected abstract void setTargetField(WmsStock stock, long qty);

    /** 子类提供：LOCK/UNLOCK 对应的 historyType */
    protected abstract WmsStockHistoryTypeDict historyType(String action);

    /** 子类提供：默认 businessType */
    protected abstract BusinessTypeEnum defaultBusinessType();

    /** 备注拼接（默认输出 "锁定：N" 或 "解锁：N"） */
    protected String buildLockRemark(boolean lock, long qty, StockOperateDto dto) {
        // A non-blank request remark replaces the generated text, so every item in the request
        // gets that same remark.
        if (StrUtil.isNotBlank(dto.getRemark())) {
            return dto.getRemark();
        }
        return lock ? ("锁定：" + qty) : ("解锁：" + qty);
    }

    protected BusinessTypeEnum resolveBusinessType(String raw, BusinessTypeEnum defaultType) {
        if (StrUtil.isBlank(raw)) return defaultType;
        BusinessTypeEnum parsed = BusinessTypeEnum.getByCode(raw);
        return parsed != null ? parsed : defaultType;
    }

    protected static long nz(Long v) {
        // Treats a null quantity as 0, so the comparisons and origin snapshots never see null.
        return v == null ? 0L : v;
    }
}
