/*
 * Builds the changes for a STOCK_TAKE request, where each item gives the counted total of a locked
 * stock row. Each item becomes one by-id TARGET update. preValidate requires TARGET quantity mode,
 * a non-empty item list, and for each item a stock id and a non-negative totalQty. handle rejects
 * a missing row. A target of 0 zeroes the total, adds a snapshot of the row to stocksToGhost, and
 * lists the row's LPN for release, plus its location when freeLocation is set. A positive target
 * overwrites the total, the frozen quantity if the item gives one, and stocktakeQty when the row
 * has an LPN. Every change carries the request's business type, falling back to T104.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 库存盘点处理器（STOCK_TAKE）。
 *
 * <p>盘点语义理解：用户给出的是"该条目盘点后的实际库存"（TARGET 模式），而非记录的总量。
 * 目标数量 == 0 等价于该库存已为空，处理为「量零换账」：
 * <ol>
 *   <li>将 totalQty 写成 0（账面置零）</li>
 *   <li>把该行快照登记入幽灵库存</li>
 *   <li>按需释放容器（lpnNo）/ 库位（locationCode）</li>
 * </ol>
 * 目标数量 > 0 则按常规"更新至目标值"写入，有 LPN 时同步登记 stocktakeQty 字段值。
 */
@Component
public class StockTakeHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.STOCK_TAKE.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        // DELTA mode is rejected, because each item's totalQty is treated as the final count.
        Assert.isTrue(dto.getQtyMode() == StockOperateDto.QtyMode.TARGET,
                "STOCK_TAKE 必须使用 TARGET 数量模式");
        Assert.notEmpty(dto.getItems(), "盘点条目不能为空");
        for (StockItem item : dto.getItems()) {
            Assert.notNull(item.getStockId(), "库存ID不能为空");
            // Non-null is required because handle unboxes totalQty directly.
            Assert.notNull(item.getTotalQty(), "目标数量不能为空");
            // 目标数量允许为0（量零换账），仅禁止负数
            Assert.isTrue(item.getTotalQty() >= 0, "目标数量不能为负数");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        // The history type is set once on the result and applies to every item.
        StockOperationResult result = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.STOCK_TAKE)
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark());

        // 是否量零换账时顺带释放库位（extensions.freeLocation=true）
        boolean freeLocation = dto.extBool(StockExtKeys.FREE_LOCATION);

        for (StockItem item : dto.getItems()) {
            WmsStock existing = lockedStocks.get(item.getStockId());
            // Unlike StockCheckHandler, a missing row fails the whole request.
            Assert.notNull(existing, "库存不存在: " + item.getStockId());

            // Unboxing relies on preValidate having rejected null; a null here would throw.
            long targetQty = item.getTotalQty();
            long originTotal = nz(existing.getTotalQty());

            WmsStock after = WmsStock.partial();
            after.setId(existing.getId()); // 按id直接更新

            // The zero path sets only the total. Frozen and stocktake quantities are left
            // unchanged even if the item supplies them.
            if (targetQty == 0L) {
                // === 量零换账：幽灵行为 ===
                after.setTotalQty(0L);
                // 登记快照入幽灵库存表
                result.getStocksToGhost().add(copySnapshot(existing));
                // The reason does not depend on the item, so setting it again for each zero item
                // gives the same value.
                result.setGhostReason(buildReason(dto));
                // 按需释放容器
                if (StrUtil.isNotBlank(existing.getLpnNo())) {
                    // The LPN is listed for any zero item. The location is listed only when
                    // freeLocation is true.
                    result.getContainersToRelease().add(existing.getLpnNo());
                }
                // 可选释放库位
                if (freeLocation && StrUtil.isNotBlank(existing.getLocationCode())) {
                    result.getLocationsToRelease().add(existing.getLocationCode());
                }
            } else {
                // === 常规覆写 ===
                after.setTotalQty(targetQty);
                // A null frozenQty leaves the row's frozen quantity as it is.
                if (item.getFrozenQty() != null) {
                    after.setFrozenQty(item.getFrozenQty());
                }
                // 登记盘点结果到 stocktakeQty（如有 LPN，记录实盘数量）
                if (StrUtil.isNotBlank(existing.getLpnNo())) {
                    // Rows without an LPN keep their stocktakeQty unchanged.
                    after.setStocktakeQty(targetQty);
                }
            }

            // The origin values are the row before the count, with nulls read as 0. The item's
            // remark takes precedence over the request's.
            result.getChanges().add(new StockOperationResult.StockChange()
                    .setSourceItem(item)
                    .setStock(after)
                    .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                    .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                    .setOriginTotalQty(originTotal)
                    .setOriginOutLockQty(nz(existing.getOutLockQty()))
                    .setOriginFrozenQty(nz(existing.getFrozenQty()))
                    .setOriginStocktakeQty(nz(existing.getStocktakeQty()))
                    .setBusinessType(resolveBusinessType(dto.getBusinessType(), BusinessTypeEnum.T104))
                    .setRemark(item.getRemark() != null ? item.getRemark() : dto.getRemark()));
        }
        return result;
    }

    private WmsStock copySnapshot(WmsStock src) {
        WmsStock snap = new WmsStock();
        BeanUtil.copyProperties(src, snap);
        return snap;
    }

    /**
     * Returns "STOCK_TAKE", or "STOCK_TAKE:" followed by bizNo when bizNo is not blank.
     */
    private String buildReason(StockOperateDto dto) {
        return StockOperateType.STOCK_TAKE.name() + (StrUtil.isNotBlank(dto.getBizNo()) ? ":" + dto.getBizNo() : "");
    }

    /**
     * A blank code or one that getByCode does not match returns the fallback. For example, an
     * empty string gives T104.
     */
    private BusinessTypeEnum resolveBusinessType(String code, BusinessTypeEnum fallback) {
        if (StrUtil.isBlank(code)) {
            return fallback;
        }
        BusinessTypeEnum t = BusinessTypeEnum.getByCode(code);
        return t != null ? t : fallback;
    }

    /**
     * Reads a null quantity as 0.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
