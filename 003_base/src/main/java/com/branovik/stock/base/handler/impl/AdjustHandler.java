/*
 * Sets one stock's totalQty to a requested target. The target may not go below the quantity
 * already occupied, and the stock's current quantity must be non-zero. A differing owner batch
 * number from the item template is also written, and the remark records that change. The result
 * holds one UPDATE_BY_ID change with origin snapshots. When the target is 0 it also lists a full
 * copy of the stock to ghost, plus its container and location to release. preValidate guarantees
 * the single item and its non-negative target that handle reads without checks.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;

import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * ADJUST 调整 Handler
 * <p>
 * TARGET 语义：将库存 totalQty 调整到 items[0].totalQty
 * (含归 ghost / 更新批号 + remark)。
 * 默认业务类型 T103，产出历史类型 ADJUST。
 */
@Component
public class AdjustHandler implements StockOperateHandler {

    @Override
    public String getOperateType() {
        return StockOperateType.ADJUST.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.isTrue(dto.getQtyMode() == StockOperateDto.QtyMode.TARGET,
                "ADJUST 必须使用 TARGET 数量模式");
        // Exactly one item is allowed, because handle reads only index 0.
        Assert.isTrue(dto.getItems() != null && dto.getItems().size() == 1,
                "ADJUST 仅支持单条（批量用 ADJUST_BATCH）");
        StockItem item = dto.getItems().get(0);
        Assert.notNull(item.getStockId(), "库存ID不能为空");
        Assert.notNull(item.getTotalQty(), "目标数量不能为空");
        Assert.isTrue(item.getTotalQty() >= 0, "目标数量不能为负数");
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        StockItem item = dto.getItems().get(0);
        WmsStock existing = lockedStocks.get(item.getStockId());
        // Unlike the lock handlers, a stock missing from lockedStocks is an error here, not a
        // skip.
        Assert.notNull(existing, "库存不存在: " + item.getStockId());

        long targetQty = item.getTotalQty();
        long totalQty = nz(existing.getTotalQty());
        long occupyQty = nz(existing.getOutLockQty())
                + nz(existing.getFrozenQty())
                + nz(existing.getStocktakeQty());
        // Occupied quantity is outLock + frozen + stocktake, with nulls as 0. Example: 3 + 2 + 0 =
        // 5, so a target of 4 fails and 5 passes. A target of 0 therefore passes only when nothing
        // is occupied.
        Assert.isTrue(targetQty >= occupyQty, "目标数量不能小于占用数量");

        // The check runs after the occupancy check, so a stock whose totalQty is 0 (or null) is
        // rejected even with a positive target.
        Assert.isTrue(totalQty != 0, "当前库存为0，不允许调整");

        String remark = dto.getRemark();
        WmsStock templ = item.getStockTemplate();
        // Example: existing batch A, template batch B and remark "x" give "x；批次号由 A 调整为 B"; with
        // no remark the separator is dropped.
        if (templ != null && StrUtil.isNotBlank(templ.getOwnerBatchNo())
                && !templ.getOwnerBatchNo().equals(existing.getOwnerBatchNo())) {
            String prev = StrUtil.isNotBlank(remark) ? remark : "";
            String sep = StrUtil.isNotBlank(remark) ? "；" : "";
            remark = prev + sep + "批次号由 " + existing.getOwnerBatchNo()
                    + " 调整为 " + templ.getOwnerBatchNo();
        }

        // 构建更新 stock（仅更新需要变更的字段）
        WmsStock after = WmsStock.partial();
        // Only id, totalQty and, when given, ownerBatchNo are set on the partial object, so other
        // columns are left to the update-by-id write.
        after.setId(existing.getId());
        after.setTotalQty(targetQty);
        // 模板带 ownerBatchNo 时同步更新批次号，未传则不变
        if (templ != null && StrUtil.isNotBlank(templ.getOwnerBatchNo())) {
            // A blank template batch number leaves the stored batch unchanged.
            after.setOwnerBatchNo(templ.getOwnerBatchNo());
        }

        // The business type falls back to T103 when the code is blank or not recognised by
        // getByCode.
        StockOperationResult result = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.ADJUST)
                .setBusinessType(resolveBusinessType(dto.getBusinessType(), BusinessTypeEnum.T103))
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(remark);

        result.getChanges().add(new StockOperationResult.StockChange()
                .setSourceItem(item)
                .setStock(after)
                .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                .setOriginTotalQty(totalQty)
                .setOriginOutLockQty(nz(existing.getOutLockQty()))
                .setOriginFrozenQty(nz(existing.getFrozenQty()))
                .setOriginStocktakeQty(nz(existing.getStocktakeQty())));

        // 归 ghost：targetQty=0 且非占用（占用已被上面 Assert 校验）
        if (targetQty == 0) {
            // The snapshot copies the stock as it was before this change, so the ghost record
            // keeps the original quantities and batch.
            result.getStocksToGhost().add(copySnapshot(existing));
            result.setGhostReason(buildReason(dto));
            // Container and location are queued for release only when their codes are non-blank.
            if (StrUtil.isNotBlank(existing.getLpnNo())) {
                result.getContainersToRelease().add(existing.getLpnNo());
            }
            if (StrUtil.isNotBlank(existing.getLocationCode())) {
                result.getLocationsToRelease().add(existing.getLocationCode());
            }
        }
        return result;
    }

    private WmsStock copySnapshot(WmsStock src) {
        WmsStock snap = new WmsStock();
        BeanUtil.copyProperties(src, snap);
        return snap;
    }

    private String buildReason(StockOperateDto dto) {
        // The reason is "ADJUST:<bizNo>", or plain "ADJUST" when bizNo is blank.
        return StockOperateType.ADJUST.name()
                + (StrUtil.isNotBlank(dto.getBizNo()) ? (":" + dto.getBizNo()) : "");
    }

    private BusinessTypeEnum resolveBusinessType(String raw, BusinessTypeEnum defaultType) {
        if (StrUtil.isBlank(raw)) return defaultType;
        BusinessTypeEnum parsed = BusinessTypeEnum.getByCode(raw);
        return parsed != null ? parsed : defaultType;
    }

    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
