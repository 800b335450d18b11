/*
 * Overwrites totalQty on locked stock rows with caller-given target values during out-move, and
 * outLockQty too when supplied, returning one update-by-id change per resolvable item. preValidate
 * requires TARGET qty mode and non-empty items. A row whose new total is 0 is also copied in full
 * into the result's ghost list, which is tagged with a reason built from the operate type and biz
 * number.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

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
 * 操作 Handler：移库数量更新（出库过程中的中间量）。
 *
 * <p><b>qtyMode 固定为 TARGET</b>：传入"扣减后的期望 totalQty"，直接覆盖原 totalQty。</p>
 *
 * <p>outLockQty 仅在调用方显式传入时跟随更新，否则保持原值。</p>
 *
 * <p>ghost：扣减后 totalQty=0 的库存快照加入结果的 ghost 清理名单。</p>
 */
@Component
public class UpdateOutMoveQtyBatchHandler implements StockOperateHandler {

	@Override
	public String getOperateType() {
		return StockOperateType.UPDATE_OUT_MOVE_QTY_BATCH.name();
	}

	@Override
	public void preValidate(StockOperateDto dto) {
		Assert.isTrue(dto.getQtyMode() == StockOperateDto.QtyMode.TARGET,
				"UPDATE_OUT_MOVE_QTY_BATCH 必须使用 TARGET 数量模式");
		Assert.notEmpty(dto.getItems(), "条目不能为空");
	}

	@Override
	public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
		// With bizNo B1 the ghost reason is "UPDATE_OUT_MOVE_QTY_BATCH:B1"; with a blank bizNo it
		// is the operate type name alone.
		StockOperationResult result = new StockOperationResult()
				.setHistoryType(WmsStockHistoryTypeDict.OUT_MOVE)
				.setBizNo(dto.getBizNo())
				.setWmsTaskCode(dto.getWmsTaskCode())
				.setRemark(dto.getRemark())
				.setGhostReason(StockOperateType.UPDATE_OUT_MOVE_QTY_BATCH.name()
						+ (StrUtil.isNotBlank(dto.getBizNo()) ? ":" + dto.getBizNo() : ""));

		for (StockItem item : dto.getItems()) {
			WmsStock s = lockedStocks.get(item.getStockId());
			// Unlocked stock ids are skipped, so they get neither a change nor a ghost entry.
			if (s == null) {
				continue;
			}

			long originTotal = nz(s.getTotalQty());

			// after：更新 totalQty，必要时更新 outLockQty
			WmsStock after = WmsStock.partial();
			after.setId(s.getId());
			// A null target total is written as 0; for a row holding 10, a null target sets 0 and
			// ghosts the row.
			after.setTotalQty(nz(item.getTotalQty()));
			// 调用方显式传了 outLockQty 则跟随，否则保持原值
			if (item.getOutLockQty() != null) {
				after.setOutLockQty(item.getOutLockQty());
			}

			// Example: origin 10 and target 4 give the remark "移库数量更新：10→4".
			result.getChanges().add(new StockOperationResult.StockChange()
					.setSourceItem(item)
					.setStock(after)
					// 按 ID 更新
					.setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
					.setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
					.setOriginTotalQty(originTotal)
					.setOriginOutLockQty(nz(s.getOutLockQty()))
					.setOriginFrozenQty(nz(s.getFrozenQty()))
					.setOriginStocktakeQty(nz(s.getStocktakeQty()))
					.setRemark("移库数量更新：" + originTotal + "→" + item.getTotalQty()));

			// ghost：扣减后为 0 的库存快照加入清理名单
			if (nz(item.getTotalQty()) == 0) {
				// The snapshot copies the locked row as read before the change, so the ghost list
				// holds pre-update quantities, not the zero total.
				WmsStock snap = new WmsStock();
				BeanUtil.copyProperties(s, snap);
				result.getStocksToGhost().add(snap);
			}
		}
		return result;
	}

	/** null → 0 工具 */
	private static long nz(Long v) {
		return v == null ? 0L : v;
	}

}
