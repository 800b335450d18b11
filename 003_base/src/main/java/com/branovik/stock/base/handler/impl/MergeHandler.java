/*
 * Builds the change set that merges stock records into the container named by the target container
 * code in ext, and writes nothing itself. Each item's source must be among the locked stocks. Its
 * target is looked up by the item's template id, or otherwise through WmsStockManager with a copy
 * of the source moved to the target container. When a target exists, the four counters are added
 * onto it, the source is zeroed and ghosted, and its id is remapped to the target. When no target
 * exists, the source record itself is moved. mergedTargets carries running totals from item to
 * item, so several sources merging into one target add up.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;

import jakarta.annotation.Resource;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 合并处理器（MERGE）合并容器库存/批量货物重组
 * <p>
 * 输入：多条 stockItem（可能来自同一容器或不同容器）
 * 目标容器编号通过 ext["targetContainerCode"] 传入
 * 处理逻辑：
 *   1. 遍历每条 stockItem，以其数量累加到目标容器内已存在的相同物品库存
 *   2. 若目标容器内未找到相同库存记录，则更新原记录的容器信息（直接迁移）
 *   3. 合并后的源库存记录（已并入他处）标记为 ghost
 * <p>
 * stockRecord.remark 记录：
 *   目标库存「[合并] 来源容器库存并入，+数量」，源库存「[合并] 并入目标容器 yyy」
 */
@Component
public class MergeHandler implements StockOperateHandler {

    /**
     * Used only to look up an existing target when the item's template has no id.
     */
    @Resource
    private WmsStockManager wmsStockManager;

    @Override
    public String getOperateType() {
        return StockOperateType.MERGE.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "合并条目（源库存）不能为空");
        // handle does not repeat these checks, so it relies on this running first for a non-empty
        // item list and a target container.
        Assert.notBlank(dto.extStr(StockExtKeys.TARGET_CONTAINER_CODE), "目标容器编码不能为空");
    }

    @Override
    public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
        // The same code serves the lookup template, the container of a moved record and the merge
        // remark.
        String targetContainer = dto.extStr(StockExtKeys.TARGET_CONTAINER_CODE);
        String bizNo = dto.getBizNo();
        // For example, bizNo B1 gives the ghost reason MERGE:B1, and a blank bizNo gives just
        // MERGE.
        StockOperationResult result = new StockOperationResult()
                .setHistoryType(WmsStockHistoryTypeDict.CONTAINER_MERGE)
                .setBizNo(bizNo)
                .setWmsTaskCode(dto.getWmsTaskCode())
                .setRemark(dto.getRemark())
                .setGhostReason(StockOperateType.MERGE.name()
                        + (StrUtil.isNotBlank(bizNo) ? ":" + bizNo : ""));
        // Targets already merged into by earlier items, by id, with their quantities after those merges
        Map<String, WmsStock> mergedTargets = new HashMap<>();

        for (StockItem item : dto.getItems()) {
            WmsStock source = lockedStocks.get(item.getStockId());
            // Hutool's Assert throws IllegalArgumentException, so one missing source fails the
            // whole request.
            Assert.notNull(source, "源库存不存在: " + item.getStockId());

            // 用 stockTemplate 确认目标位置：优先通过模板 id 精确查找，否则按模板匹配目标容器
            WmsStock targetTpl = item.getStockTemplate();
            // A template id that is not among the locked stocks yields null and sends the item
            // down the move branch. A template without an id is ignored for the lookup, which is
            // built from the source instead.
            WmsStock target = (targetTpl != null && StrUtil.isNotBlank(targetTpl.getId()))
                    ? lockedStocks.get(targetTpl.getId())
                    : wmsStockManager.findExistingStock(buildMatchTemplate(source, targetContainer));

            if (target != null) {
                // An earlier item may already have merged into this target. For example, target 10
                // plus a first source of 4 is stored as 14, and a second source of 3 then starts
                // from 14 and gives 17.
                target = mergedTargets.getOrDefault(target.getId(), target);
                // 目标库存存在，写入目标字段（各库存量累加）
                long origTargetTotal = nz(target.getTotalQty());
                // All four counters move to the target. For example, a target total of 10 plus a
                // source total of 4 gives 14. The origin fields keep the target's values from
                // before this item's merge, which include earlier items merged into the same target.
                long mergedTotal = origTargetTotal + nz(source.getTotalQty());
                long mergedOutLock = nz(target.getOutLockQty()) + nz(source.getOutLockQty());
                long mergedFrozen = nz(target.getFrozenQty()) + nz(source.getFrozenQty());
                long mergedStocktake = nz(target.getStocktakeQty()) + nz(source.getStocktakeQty());

                WmsStock targetAfter = WmsStock.partial();
                targetAfter.setId(target.getId());
                targetAfter.setTotalQty(mergedTotal);
                targetAfter.setOutLockQty(mergedOutLock);
                targetAfter.setFrozenQty(mergedFrozen);
                targetAfter.setStocktakeQty(mergedStocktake);
                // Only the id and the four counters are kept, which is all that later items read
                // from it.
                mergedTargets.put(target.getId(), targetAfter);
                result.getChanges().add(new StockOperationResult.StockChange()
                        .setSourceItem(item)
                        .setStock(targetAfter)
                        .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                        .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                        .setOriginTotalQty(origTargetTotal)
                        .setOriginOutLockQty(nz(target.getOutLockQty()))
                        .setOriginFrozenQty(nz(target.getFrozenQty()))
                        .setOriginStocktakeQty(nz(target.getStocktakeQty()))
                        .setHistoryType(WmsStockHistoryTypeDict.CONTAINER_MERGE)
                        .setRemark("[合并] 来源容器库存并入，+" + source.getTotalQty()));

                // 合并后源库存以快照形式记录 ghost；entity 内各数量字段清零
                WmsStock sourceAfter = WmsStock.partial();
                sourceAfter.setId(source.getId());
                sourceAfter.setTotalQty(0L);
                sourceAfter.setOutLockQty(0L);
                sourceAfter.setFrozenQty(0L);
                // All four counters are cleared, because each has been added onto the target
                // above.
                sourceAfter.setStocktakeQty(0L);
                result.getChanges().add(new StockOperationResult.StockChange()
                        .setSourceItem(item)
                        .setStock(sourceAfter)
                        .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                        .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                        .setOriginTotalQty(nz(source.getTotalQty()))
                        .setHistoryType(WmsStockHistoryTypeDict.CONTAINER_MERGE)
                        .setRemark("[合并] 并入目标容器 " + targetContainer));
                // The snapshot copies the source as loaded, so the ghost keeps its pre-merge
                // quantities.
                result.getStocksToGhost().add(copySnapshot(source));
                // Lets callers map the absorbed source id to the stock that now holds its
                // quantity.
                result.getStockIdRemap().put(source.getId(), target.getId());
            } else {
                // 目标库存不存在：以 stockTemplate 中的目标字段迁移本记录
                WmsStock after = WmsStock.partial();
                // The record keeps its id and quantities and only changes place, so no ghost or
                // remap is produced.
                after.setId(source.getId());
                // The container always changes; location fields change only when a template was
                // given. Without one, the stock keeps its location.
                after.setLpnNo(targetContainer);
                if (targetTpl != null) {
                    // Template values are copied as they are, including any nulls.
                    after.setLocationId(targetTpl.getLocationId());
                    after.setLocationCode(targetTpl.getLocationCode());
                    after.setRegionId(targetTpl.getRegionId());
                }
                result.getChanges().add(new StockOperationResult.StockChange()
                        .setSourceItem(item)
                        .setStock(after)
                        .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                        .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                        .setOriginTotalQty(nz(source.getTotalQty()))
                        .setHistoryType(WmsStockHistoryTypeDict.CONTAINER_MERGE)
                        .setRemark("[迁移] 源容器→目标容器 " + targetContainer));
            }
        }
        return result;
    }

    /** 构造库存匹配模板：复制源库存业务属性，仅切换目标容器，用于在目标容器中查找同物品同批次记录 */
    private WmsStock buildMatchTemplate(WmsStock source, String targetContainer) {
        WmsStock tpl = new WmsStock();
        // Copies all business fields from the source, so the lookup matches on the same goods and
        // batch attributes.
        BeanUtil.copyProperties(source, tpl);
        tpl.setId(null); // 清除源 stock 的 id，不作为匹配条件
        // Only the container differs from the source, which points the lookup at the target
        // container.
        tpl.setLpnNo(targetContainer);
        return tpl;
    }

    /**
     * A full separate object, so later changes to the result do not alter the ghost snapshot.
     */
    private WmsStock copySnapshot(WmsStock src) {
        WmsStock snap = new WmsStock();
        BeanUtil.copyProperties(src, snap);
        return snap;
    }

    /**
     * Treats a missing counter as zero so that sums and origin values never hit a null.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
