/*
 * Builds the stock changes for a container inbound. For each item it looks up stock matching the
 * item's template and plans either a new row or an update of the matched row. Both kinds of change
 * use TARGET mode, so the item's quantity becomes the stored total instead of being added to it.
 * handle only plans writes into a StockOperationResult tagged IN_STOCK and never reads the
 * locked-stock map. preValidate must pass first, because handle dereferences each template and
 * quantity without its own checks.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.util.UniqueIdUtil;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;

import jakarta.annotation.Resource;

import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class ContainerInboundHandler implements StockOperateHandler {

    @Resource
    private WmsStockManager wmsStockManager;

    @Override
    public String getOperateType() {
        return StockOperateType.CONTAINER_INBOUND.name();
    }

    @Override
    public void preValidate(StockOperateDto dto) {
        Assert.notEmpty(dto.getItems(), "容器入库条目不能为空");
        for (StockItem item : dto.getItems()) {
            Assert.notNull(item.getStockTemplate(), "库存模板不能为空");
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
            // The template is changed in place: a fresh id and fixed project and owner-batch
            // values are set before the lookup, so both the match and any copied new row carry
            // them.
            tpl.setId(String.valueOf(UniqueIdUtil.getSuid()));
            tpl.setProjectId("-1");
            tpl.setOwnerBatchNo("-1");

            WmsStock existing = wmsStockManager.findExistingStock(tpl);
            // A missing stock or a null total counts as zero, and originQty is recorded only on
            // the update branch.
            long originQty = existing == null ? 0L : nz(existing.getTotalQty());
            long newQty = nz(item.getTotalQty());

            if (existing == null) {
                WmsStock newStock = new WmsStock();
                // The new row copies every template property, including the generated id, and then
                // takes the item quantity as its total.
                BeanUtil.copyProperties(tpl, newStock);
                newStock.setTotalQty(newQty);

                result.getChanges().add(new StockOperationResult.StockChange()
                        .setSourceItem(item)
                        .setStock(newStock)
                        .setStrategy(StockOperationResult.WriteStrategy.SAVE_NEW)
                        .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                        .setOriginTotalQty(0L)
                        .setHistoryType(WmsStockHistoryTypeDict.IN_STOCK));
            } else {
                // The partial object carries only the id, the target total and possibly the LPN.
                // For example, an existing total of 30 and an item quantity of 12 plan a total of
                // 12 with an origin of 30.
                WmsStock after = WmsStock.partial();
                after.setId(existing.getId());
                after.setTotalQty(newQty);
                // A blank LPN on the template leaves the stored LPN out of the change.
                if (StrUtil.isNotBlank(tpl.getLpnNo())) {
                    after.setLpnNo(tpl.getLpnNo());
                }

                result.getChanges().add(new StockOperationResult.StockChange()
                        .setSourceItem(item)
                        .setStock(after)
                        .setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
                        .setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
                        .setOriginTotalQty(originQty)
                        .setHistoryType(WmsStockHistoryTypeDict.IN_STOCK));
            }
        }
        return result;
    }

    /**
     * Reads a null quantity as zero, so unset values never fail on unboxing.
     */
    private static long nz(Long v) {
        return v == null ? 0L : v;
    }
}
