/*
 * Handles inbound requests in DELTA mode. Each item's template is first completed with an in-time
 * and resolved names, then matched against existing stock. A new row is planned in TARGET mode
 * when nothing matches, and an id-based DELTA update when a row exists. Name lookups run through
 * StockFeignUtil before the match, so new rows copy the resolved names. Updates that bring the
 * total to zero or below also queue a snapshot of the row as it was before the change, and
 * afterCommit later walks the planned changes to log bad-goods inbounds that carry an inbound
 * order id.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.GoodsStateEnum;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.dto.WmsPartnerDto;
import com.branovik.stock.base.dto.WmsProjectDto;
import com.branovik.stock.base.dto.WmsWhcenterDto;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;

import jakarta.annotation.Resource;

import java.time.LocalDateTime;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 入库处理器。
 * <p>
 * 按库存模板查找已有库存：不存在则新建，存在则按 DELTA 累加数量。
 */
@Component
public class InboundHandler implements StockOperateHandler {

    private static final Logger log = LoggerFactory.getLogger(InboundHandler.class);

    @Resource
    private WmsStockManager wmsStockManager;

    @Resource
    private StockFeignUtil stockFeignUtil;

    @Override
    public String getOperateType() {
        return StockOperateType.INBOUND.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        // Only DELTA requests are accepted, matching how item quantities are combined with the
        // matched row's recorded origin values.
        Assert.isTrue(dto.getQtyMode() == StockOperateDto.QtyMode.DELTA,
                "INBOUND 必须使用 DELTA 数量模式");
        Assert.notEmpty(dto.getItems(), "入库条目不能为空");
        for (StockItem item : dto.getItems()) {
            Assert.notNull(item.getStockTemplate(), "入库库存模板不能为空");
            Assert.notNull(item.getTotalQty(), "入库数量不能为空");
        }
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        StockOperationResult result = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.IN_STOCK)
                .setBizNo(dto.getBizNo())
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark());

        for (StockItem item : dto.getItems()) {
            WmsStock tpl = item.getStockTemplate();
            // A missing in-time is set to now on the template itself, so the same value is later
            // used when an emptied row is given a new in-time.
            if (tpl.getInTime() == null) {
                tpl.setInTime(LocalDateTime.now());
            }
            fillNameAttributes(tpl);

            long qty = nz(item.getTotalQty());
            // The item's frozen quantity is a change in frozen stock, and a null means no change.
            long frozenDelta = nz(item.getFrozenQty());

            // The match runs on the enriched template; the locked-stock map is not used here.
            WmsStock existing = wmsStockManager.findExistingStock(tpl);
            long originQty = existing == null ? 0L : nz(existing.getTotalQty());

            // 该位置无库存且数量为负时，跳过该条目
            if (existing == null && qty < 0) {
                log.warn("扣减库存失败, {} 无库存", tpl.getLocationCode());
                continue;
            }

            // A new row takes qty as its absolute total, which equals the delta against an implied
            // origin of zero. For example, qty 8 creates a row with total 8 and origin 0.
            if (existing == null) {
                WmsStock newStock = new WmsStock();
                BeanUtil.copyProperties(tpl, newStock);
                newStock.setTotalQty(qty);
                newStock.setFrozenQty(frozenDelta);

                // An item-supplied history code overrides IN_STOCK for this change only, while the
                // result-level type stays IN_STOCK.
                WmsStockHistoryTypeDict histType = resolveHistType(item, WmsStockHistoryTypeDict.IN_STOCK);

                result.getChanges().add(new StockOperationResult.StockChange()
                        .setSourceItem(item)
                        .setStock(newStock)
                        .setStrategy(StockOperationResult.WriteStrategy.SAVE_NEW)
                        .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                        .setOriginTotalQty(0L)
                        .setOriginFrozenQty(0L)
                        .setHistoryType(histType));
            } else {
                WmsStock after = WmsStock.partial();
                after.setId(existing.getId());
                after.setTotalQty(qty);
                after.setFrozenQty(frozenDelta);
                // Only a row whose stored total was zero receives the template's in-time; rows
                // that still held stock keep theirs.
                if (originQty == 0L && tpl.getInTime() != null) {
                    after.setInTime(tpl.getInTime());
                }
                // A blank LPN leaves the stored LPN out of the change.
                if (StrUtil.isNotBlank(tpl.getLpnNo())) {
                    after.setLpnNo(tpl.getLpnNo());
                }

                WmsStockHistoryTypeDict histType = resolveHistType(item, WmsStockHistoryTypeDict.IN_STOCK);

                result.getChanges().add(new StockOperationResult.StockChange()
                        .setSourceItem(item)
                        .setStock(after)
                        .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                        .setApplyMode(StockOperationResult.QtyApplyMode.DELTA)
                        .setOriginTotalQty(originQty)
                        .setOriginOutLockQty(nz(existing.getOutLockQty()))
                        .setOriginFrozenQty(nz(existing.getFrozenQty()))
                        .setOriginStocktakeQty(nz(existing.getStocktakeQty()))
                        .setHistoryType(histType));

                // 入库后若 originQty + qty <= 0，该 stock 自然变 GHOST
                if (originQty + qty <= 0) {
                    // The snapshot copies the row as read before this change. For example, origin
                    // 5 with qty -5 sums to 0 and is queued. Every queued item sets the same
                    // reason string: INBOUND followed by a colon and bizNo, or plain INBOUND when
                    // bizNo is blank.
                    result.getStocksToGhost().add(copySnapshot(existing));
                    result.setGhostReason(StockOperateType.INBOUND.name() + (StrUtil.isNotBlank(dto.getBizNo()) ? ":" + dto.getBizNo() : ""));
                }
            }
        }

        return result;
    }

    /**
     * afterCommit：提交后的扩展点，不良品入库时记录日志。
     */
    @Override
    public void afterCommit(StockOperateDto dto, StockOperationResult result) {
        // Walks the changes planned by handle, skipping any change that lacks a source item or
        // template.
        for (StockOperationResult.StockChange change : result.getChanges()) {
            StockItem item = change.getSourceItem();
            if (item == null || item.getStockTemplate() == null) continue;

            WmsStock tpl = item.getStockTemplate();

            // 入库类型为 IN_STOCK，且货品状态为不良品 → 钩子日志
            if (WmsStockHistoryTypeDict.IN_STOCK.getCode()
                    .equals(resolveHistTypeCode(item))
                    && GoodsStateEnum.BAD.getState().equals(tpl.getGoodsState())
                    && StrUtil.isNotBlank(tpl.getInOrderId())) {
                log.info("不良品入库待创建内部冻结单 stockId={}, inOrderId={}（afterCommit 扩展点）",
                        change.getStock().getId(), tpl.getInOrderId());
            }
        }
    }

    /**
     * Fills blank name fields through remote lookups. The project lookup sets both the project and
     * warehouse names, so the warehouse lookup runs only if the warehouse name is still blank
     * afterwards, for example when no project was found. Only the warehouse and owner lookups are
     * guarded by a non-null id.
     */
    private void fillNameAttributes(WmsStock s) {
        if (StrUtil.isBlank(s.getProjectName())) {
            WmsProjectDto proj = stockFeignUtil.getProjectById(s.getProjectId());
            if (proj != null) {
                s.setProjectName(proj.getProjectName());
                s.setWhcenterName(proj.getWhcenterName());
            }
        }
        if (StrUtil.isBlank(s.getWhcenterName()) && s.getWhcenterId() != null) {
            WmsWhcenterDto wh = stockFeignUtil.getWhcenterById(s.getWhcenterId());
            if (wh != null) {
                s.setWhcenterName(wh.getWhName());
            }
        }
        if (StrUtil.isBlank(s.getOwnerName()) && s.getOwnerId() != null) {
            WmsPartnerDto partner = stockFeignUtil.getPartnerDetailById(s.getOwnerId());
            if (partner != null) {
                s.setOwnerName(partner.getPartnerName());
            }
        }
    }

    /**
     * A blank or unrecognised code returns the fallback, so the result is non-null whenever the
     * fallback is.
     */
    private WmsStockHistoryTypeDict resolveHistType(StockItem item, WmsStockHistoryTypeDict fallback) {
        if (StrUtil.isBlank(item.getHistoryType())) return fallback;
        WmsStockHistoryTypeDict t = WmsStockHistoryTypeDict.getByCode(item.getHistoryType());
        return t != null ? t : fallback;
    }

    private String resolveHistTypeCode(StockItem item) {
        return resolveHistType(item, WmsStockHistoryTypeDict.IN_STOCK).getCode();
    }

    /**
     * Copies properties into a fresh object, so the queued snapshot is a separate object from the
     * looked-up row.
     */
    private WmsStock copySnapshot(WmsStock src) {
        WmsStock snap = new WmsStock();
        BeanUtil.copyProperties(src, snap);
        return snap;
    }

    /**
     * Reads a null quantity as zero.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
