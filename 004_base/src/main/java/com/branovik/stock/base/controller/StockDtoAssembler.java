/*
 * Converts controller inputs (stock records, view objects or plain stock ids) into StockOperateDto
 * commands, with one method per operation type. Each method names the operate type and usually
 * sets a quantity mode. Adjusts, stocktakes and the container, move and lock operations use
 * TARGET, while inbound, outbound, freeze, thaw and release use DELTA. Some methods also set a
 * lock mode. Values that have no field of their own, such as a new owner or a target location,
 * travel in the dto's extensions map. Where the caller supplies no bizNo, one is made from an
 * operation prefix plus the current epoch milliseconds.
 */
package com.branovik.stock.base.controller;

import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.dto.ReleaseOutLockDto;
import com.branovik.stock.base.dto.StockAdjustDataDto;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.vo.BatchStockAdjustData;
import com.branovik.stock.base.vo.StockOutVO;
import com.branovik.stock.base.vo.StocktakeVO;
import com.branovik.stock.base.vo.TransOwnerVO;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Holds no fields, so each call builds and returns its own new dto and calls do not affect one
 * another.
 */
@Component
public class StockDtoAssembler {

    /**
     * The whole WmsStock is passed as the item template, and its total and frozen quantities go in
     * as deltas. The bizNo is always generated here, as "INBOUND_" followed by epoch millis.
     */
    public StockOperateDto fromInbound(WmsStock wmsStock) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.INBOUND.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA)
                .setWmsTaskCode(wmsStock.getWmsTaskCode())
                .setBizNo("INBOUND_" + System.currentTimeMillis());
        StockItem item = new StockItem()
                .setStockTemplate(wmsStock)
                .setTotalQty(wmsStock.getTotalQty())
                .setFrozenQty(wmsStock.getFrozenQty());
        dto.setItems(List.of(item));
        return dto;
    }

    public StockOperateDto fromAdjust(StockAdjustDataDto adjustData) {
        String bizNo = adjustData.getBizNo();
        // A null or blank bizNo falls back to the stock id plus a timestamp. For example, stockId
        // "S1" gives "S1_" followed by epoch millis, and a null stockId gives "null_" followed by
        // the millis.
        if (bizNo == null || bizNo.isBlank()) {
            bizNo = adjustData.getStockId() + "_" + System.currentTimeMillis();
        }
        StockOperateDto dto = StockOperateDto.of(StockOperateType.ADJUST.name())
                .setQtyMode(StockOperateDto.QtyMode.TARGET)
                .setRemark(adjustData.getRemark())
                .setBizNo(bizNo);
        // The requested target quantity travels in totalQty, and the dto is in TARGET mode rather
        // than DELTA.
        StockItem item = new StockItem()
                .setStockId(adjustData.getStockId())
                .setTotalQty(adjustData.getTargetQty());
        // A template is attached only when a non-blank owner batch number is given. Otherwise the
        // item carries just the id and the quantity.
        if (adjustData.getOwnerBatchNo() != null && !adjustData.getOwnerBatchNo().isBlank()) {
            WmsStock tpl = new WmsStock();
            tpl.setOwnerBatchNo(adjustData.getOwnerBatchNo());
            item.setStockTemplate(tpl);
        }
        dto.setItems(List.of(item));
        return dto;
    }

    public StockOperateDto fromStockTake(List<StocktakeVO> vos) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.STOCK_TAKE.name())
                .setQtyMode(StockOperateDto.QtyMode.TARGET);
        // The first non-blank bizNo among the rows names the whole operation, and every row still
        // keeps its own bizNo on its item. For example, with rows whose bizNo values are null,
        // "T7" and "T9", the dto gets "T7". With no usable bizNo, a STOCK_TAKE_ timestamp is used.
        String bizNo = vos.stream().map(StocktakeVO::getBizNo)
                .filter(s -> s != null && !s.isBlank()).findFirst()
                .orElse("STOCK_TAKE_" + System.currentTimeMillis());
        dto.setBizNo(bizNo);
        dto.setItems(vos.stream().map(vo -> new StockItem()
                .setStockId(vo.getStockId())
                .setTotalQty(vo.getTargetQty())
                .setFrozenQty(vo.getFrozenQty())
                .setBizNo(vo.getBizNo())
                .setRemark(vo.getRemark())
        ).collect(Collectors.toList()));
        // The flag is true as soon as any single row is a free location, so one flagged row marks
        // the whole dto. An empty list gives false.
        boolean anyFree = vos.stream().anyMatch(StocktakeVO::isFreeLocation);
        dto.getExtensions().put(StockExtKeys.FREE_LOCATION, anyFree);
        // The dto's wmsTaskCode comes from the first non-blank wcsTaskCode among the rows. If
        // there is none, it is left unset.
        vos.stream().map(StocktakeVO::getWcsTaskCode)
                .filter(s -> s != null && !s.isBlank()).findFirst()
                .ifPresent(dto::setWmsTaskCode);
        return dto;
    }

    /**
     * Each row's qty becomes that stock's totalQty delta, keyed by the row's id.
     */
    public StockOperateDto fromStockOut(List<StockOutVO> vos) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.OUTBOUND.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA)
                .setBizNo("OUTBOUND_" + System.currentTimeMillis());
        dto.setItems(vos.stream().map(vo -> new StockItem()
                .setStockId(vo.getId())
                .setTotalQty(vo.getQty())
        ).collect(Collectors.toList()));
        return dto;
    }

    /**
     * The amount goes into frozenQty with no sign. Only the operate type tells freezing apart from
     * thawing, which below uses the same field.
     */
    public StockOperateDto fromFreeze(String id, Long frozenQty) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.INNER_FREEZE.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA)
                .setBizNo("INNER_FREEZE_" + System.currentTimeMillis());
        dto.setItems(List.of(new StockItem()
                .setStockId(id)
                .setFrozenQty(frozenQty)));
        return dto;
    }

    public StockOperateDto fromThaw(String id, Long thawQty) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.THAW.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA)
                .setBizNo("THAW_" + System.currentTimeMillis());
        dto.setItems(List.of(new StockItem()
                .setStockId(id)
                .setFrozenQty(thawQty)));
        return dto;
    }

    /**
     * Items carry only stock ids and no quantities. The receiving owner is passed once for all of
     * them through the NEW_OWNER_ID extension.
     */
    public StockOperateDto fromTransOwner(TransOwnerVO vo) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.TRANS_OWNER.name())
                .setLockMode(StockOperateDto.LockMode.NONE)
                .setBizNo("TRANS_OWNER_" + System.currentTimeMillis());
        dto.setItems(vo.getStockIds().stream()
                .map(StockItem::of)
                .collect(Collectors.toList()));
        dto.getExtensions().put(StockExtKeys.NEW_OWNER_ID, vo.getNewOwnerId());
        return dto;
    }

    /**
     * A null or blank bizNo gets a BATCH_ADJUST_ timestamp. Every listed stock id receives the
     * same target quantity, so ids ["a","b"] with targetQty 10 give two items, each with totalQty
     * 10.
     */
    public StockOperateDto fromBatchAdjust(BatchStockAdjustData data) {
        String bizNo = data.getBizNo();
        if (bizNo == null || bizNo.isBlank()) {
            bizNo = "BATCH_ADJUST_" + System.currentTimeMillis();
        }
        StockOperateDto dto = StockOperateDto.of(StockOperateType.ADJUST_BATCH.name())
                .setQtyMode(StockOperateDto.QtyMode.TARGET)
                .setRemark(data.getRemark())
                .setBizNo(bizNo);
        dto.setItems(data.getStockIds().stream()
                .map(id -> new StockItem()
                        .setStockId(id)
                        .setTotalQty(data.getTargetQty()))
                .collect(Collectors.toList()));
        return dto;
    }

    /**
     * No quantity mode or lock mode is set here, so whatever StockOperateDto.of leaves in place
     * applies. Only the ids of the given stocks are kept.
     */
    public StockOperateDto fromOutboundContainer(List<WmsStock> wmsStocks) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.OUTBOUND_CONTAINER.name())
                .setBizNo("OUTBOUND_CONTAINER_" + System.currentTimeMillis());
        dto.setItems(wmsStocks.stream()
                .map(s -> StockItem.of(s.getId()))
                .collect(Collectors.toList()));
        return dto;
    }

    /**
     * Differs from fromUnlockContainer only in operate type and fallback prefix. Both fill in a
     * timestamped bizNo when none is given.
     */
    public StockOperateDto fromLockContainer(List<String> stockIds, String bizNo) {
        if (bizNo == null || bizNo.isBlank()) {
            bizNo = "OUT_LOCK_" + System.currentTimeMillis();
        }
        StockOperateDto dto = StockOperateDto.of(StockOperateType.OUT_LOCK.name())
                .setLockMode(StockOperateDto.LockMode.NONE)
                .setQtyMode(StockOperateDto.QtyMode.TARGET)
                .setBizNo(bizNo);
        dto.setItems(stockIds.stream().map(StockItem::of).collect(Collectors.toList()));
        return dto;
    }

    public StockOperateDto fromUnlockContainer(List<String> stockIds, String bizNo) {
        if (bizNo == null || bizNo.isBlank()) {
            bizNo = "OUT_UNLOCK_" + System.currentTimeMillis();
        }
        StockOperateDto dto = StockOperateDto.of(StockOperateType.OUT_UNLOCK.name())
                .setLockMode(StockOperateDto.LockMode.NONE)
                .setQtyMode(StockOperateDto.QtyMode.TARGET)
                .setBizNo(bizNo);
        dto.setItems(stockIds.stream().map(StockItem::of).collect(Collectors.toList()));
        return dto;
    }

    /**
     * Any type other than "lock" (compared ignoring case), null included, becomes UNLOCK. Unlike
     * the container lock methods, bizNo is used as passed, with no fallback.
     */
    public StockOperateDto fromMoveLock(String type, List<String> stockIds, String historyType, String businessType, String bizNo) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.MOVE_LOCK.name())
                .setLockMode(StockOperateDto.LockMode.NONE)
                .setQtyMode(StockOperateDto.QtyMode.TARGET)
                .setBusinessType(businessType)
                .setBizNo(bizNo);
        // Lock vs. unlock is distinguished by this extension, not by the operate type
        dto.getExtensions().put(StockExtKeys.LOCK_ACTION, "lock".equalsIgnoreCase(type) ? "LOCK" : "UNLOCK");
        // The same historyType is stamped on every item.
        dto.setItems(stockIds.stream().map(id -> {
            StockItem item = StockItem.of(id);
            item.setHistoryType(historyType);
            return item;
        }).collect(Collectors.toList()));
        return dto;
    }

    /**
     * Each stock's outLockQty is sent as a delta to release, keyed by its stock id.
     */
    public StockOperateDto fromReleaseOutLocks(List<ReleaseOutLockDto> dtos) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.RELEASE_OUT_LOCK.name())
                .setQtyMode(StockOperateDto.QtyMode.DELTA)
                .setBizNo("RELEASE_OUT_LOCK_" + System.currentTimeMillis());
        dto.setItems(dtos.stream().map(r -> StockItem.of(r.getStockId())
                .setOutLockQty(r.getOutLockQty())
        ).collect(Collectors.toList()));
        return dto;
    }

    /**
     * Uses GLOBAL locking, while the lock-style methods above use NONE. The target location id and
     * code are always put, even when null.
     */
    public StockOperateDto fromStockMove(List<String> stockIds, String targetLocationId, String targetLocationCode, String targetRegionId) {
        StockOperateDto dto = StockOperateDto.of(StockOperateType.STOCK_MOVE.name())
                .setLockMode(StockOperateDto.LockMode.GLOBAL)
                .setBizNo("STOCK_MOVE_" + System.currentTimeMillis());
        dto.getExtensions().put(StockExtKeys.TARGET_LOCATION_ID, targetLocationId);
        dto.getExtensions().put(StockExtKeys.TARGET_LOCATION_CODE, targetLocationCode);
        // The region key is added only when a region is given, so when it is null the key is
        // absent rather than mapped to null.
        if (targetRegionId != null) {
            dto.getExtensions().put(StockExtKeys.TARGET_REGION_ID, targetRegionId);
        }
        dto.setItems(stockIds.stream().map(StockItem::of).collect(Collectors.toList()));
        return dto;
    }
}
