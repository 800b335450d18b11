/*
 * Moves locked stock rows to the target location in the ext map, emitting one update-by-id change
 * per resolvable item that sets location id and code, plus region id when one is supplied.
 * preValidate requires items and a non-blank TARGET_LOCATION_ID; handle does not check the target
 * id again.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.util.StrUtil;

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
 * 操作 Handler：改库位 — 把库存从当前库位转移到目标库位，保持其他字段不变。
 *
 * <p>直接基于 lock 住的源行更新 locationId / locationCode（按 ID 操作），
 * ext 中传入 targetLocationId（必填）、targetLocationCode、targetRegionId（可选）。</p>
 */
@Component
public class UpdateLocationHandler implements StockOperateHandler {

	@Override
	public String getOperateType() {
		return StockOperateType.UPDATE_LOCATION.name();
	}

	@Override
	public void preValidate(StockOperateDto dto) {
		Assert.notEmpty(dto.getItems(), "条目不能为空");
		Assert.notBlank(dto.extStr(StockExtKeys.TARGET_LOCATION_ID), "目标库位ID不能为空");
	}

	@Override
	public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
		String targetLocationId = dto.extStr(StockExtKeys.TARGET_LOCATION_ID);
		// Optional; when absent, the new-location part of each remark reads "null".
		String targetLocationCode = dto.extStr(StockExtKeys.TARGET_LOCATION_CODE);
		String targetRegionId = dto.extStr(StockExtKeys.TARGET_REGION_ID);

		WmsStockHistoryTypeDict histType = WmsStockHistoryTypeDict.CONTAINER_LOCATION_AUTO_REALLOCATE;
		// 简化处理：一律用 CONTAINER_LOCATION_AUTO_REALLOCATE

		StockOperationResult result = new StockOperationResult()
				.setHistoryType(histType)
				.setBizNo(dto.getBizNo())
				.setWmsTaskCode(dto.getWmsTaskCode());

		for (StockItem item : dto.getItems()) {
			WmsStock s = lockedStocks.get(item.getStockId());
			// Items whose stockId is not in the locked map are skipped without error, so the
			// change list can be shorter than the item list.
			if (s == null) {
				continue;
			}

			// 改库位核心：构造只更新 locationId/locationCode/regionId 的 after 对象
			WmsStock after = WmsStock.partial();
			after.setId(s.getId());
			after.setLocationId(targetLocationId);
			after.setLocationCode(targetLocationCode);
			// A blank region id leaves regionId unset on the after object, so only a non-blank
			// value is carried in the change.
			if (StrUtil.isNotBlank(targetRegionId)) {
				after.setRegionId(targetRegionId);
			}

			// Example: a row at A-01 moved with target code B-02 gives "原库位：A-01 新库位：B-02".
			String remark = "原库位：" + s.getLocationCode() + " 新库位：" + targetLocationCode;
			// Origin quantities come from the locked row with null read as 0; the after object
			// carries no quantity fields.
			result.getChanges().add(new StockOperationResult.StockChange()
					.setSourceItem(item)
					.setStock(after)
					.setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
					.setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
					.setOriginTotalQty(nz(s.getTotalQty()))
					.setOriginOutLockQty(nz(s.getOutLockQty()))
					.setOriginFrozenQty(nz(s.getFrozenQty()))
					.setOriginStocktakeQty(nz(s.getStocktakeQty()))
					.setRemark(remark));
		}
		return result;
	}

	/** null → 0 工具 */
	private static long nz(Long v) {
		return v == null ? 0L : v;
	}

}
