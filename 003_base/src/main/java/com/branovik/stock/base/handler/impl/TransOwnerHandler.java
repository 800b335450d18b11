/*
 * Moves locked stock rows from their current owner to the owner in the NEW_OWNER_ID ext key, and
 * builds update-by-id changes instead of writing anything itself. preValidate rejects empty items
 * or a blank new owner id. handle resolves the items against the locked map and requires a single
 * goods code and a new owner that no row already has. It then fetches the new owner's partner
 * record and that owner's goods record through StockFeignUtil. Each change rewrites only owner id,
 * owner name and goods id, and records the row's original quantities.
 */
package com.branovik.stock.base.handler.impl;

import cn.hutool.core.lang.Assert;
import cn.hutool.core.text.CharSequenceUtil;
import cn.hutool.core.util.StrUtil;

import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.exception.BaseException;
import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.dto.StockOperationResult;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;
import com.branovik.stock.base.dto.WmsPartnerDto;
import com.branovik.stock.base.handler.StockOperateHandler;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * 操作 Handler：货主转移 — 跨货主移动库存。
 *
 * <p>业务语义：将原货主（ownerId）下的库存移动至新货主（ext 中的 newOwnerId）。</p>
 *
 * <p>特殊约束：
 * <ul>
 *   <li><b>仅允许同种条码（goodsCode）转移</b>，跨多种 goodsCode 抛错</li>
 *   <li>原货主 ≠ 新货主校验</li>
 *   <li>新货主档案必须存在</li>
 *   <li>新货主下必须存在同条码的货物档案</li>
 * </ul>
 * <p>基于 lock 行应用字段级 update：
 * <ul>
 *   <li>ownerId / ownerName / goodsId 全部更新到新货主信息</li>
 *   <li>数量 / 状态字段不动</li>
 * </ul>
 * </p>
 */
@Component
public class TransOwnerHandler implements StockOperateHandler {

	/**
	 * Used for both remote lookups in handle; a null partner or null goods stops the transfer
	 * before any change is built.
	 */
	@Resource
	private StockFeignUtil stockFeignUtil;

	@Override
	public String getOperateType() {
		return StockOperateType.TRANS_OWNER.name();
	}

	@Override
	public void preValidate(StockOperateDto dto) {
		Assert.notEmpty(dto.getItems(), "货主转移条目不能为空");
		String newOwnerId = dto.extStr(StockExtKeys.NEW_OWNER_ID);
		Assert.notBlank(newOwnerId, "新货主ID不能为空");
	}

	@Override
	public StockOperationResult handle(StockOperateDto dto, Map<String, WmsStock> lockedStocks) {
		String newOwnerId = dto.extStr(StockExtKeys.NEW_OWNER_ID);
		// Repeated here so handle fails with the same message even when it is called without
		// preValidate.
		Assert.notBlank(newOwnerId, "新货主ID不能为空");

		// 取所有待转移的库存
		List<WmsStock> stocks = dto.getItems().stream()
				.map(StockItem::getStockId)
				.map(lockedStocks::get)
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		// Items whose stockId has no locked row are dropped above, so this fires only when none
		// resolved; two items with one missing still transfer the other row.
		Assert.notEmpty(stocks, "待转移库存不存在");

		// 校验：仅允许同种条码
		Set<String> goodsCodes = stocks.stream()
				.map(WmsStock::getGoodsCode)
				.filter(code -> CharSequenceUtil.isNotBlank(code))
				.collect(Collectors.toSet());
		// Blank codes are filtered out before counting, so rows coded "A" plus blank rows pass,
		// "A" and "B" fail, and an all-blank batch gives size 0 and also passes.
		Assert.isTrue(goodsCodes.size() <= 1,
				"货主转移仅允许同种货物，当前存在多种 goodsCode");

		// No row may already belong to the new owner
		Assert.isTrue(stocks.stream().noneMatch(s -> Objects.equals(newOwnerId, s.getOwnerId())),
				"新货主与原货主相同，无需转移");

		// 查新货主档案
		WmsPartnerDto newPartner = stockFeignUtil.getPartnerDetailById(newOwnerId);
		Assert.notNull(newPartner, "新货主档案不存在: " + newOwnerId);

		// 查新货主下的货物档案
		// 无有效 goodsCode 时取首条库存的条码；否则按唯一条码查找，未找到抛错
		String goodsCode = goodsCodes.isEmpty() ? stocks.get(0).getGoodsCode() : goodsCodes.iterator().next();
		WmsGoodsOpenDto newGoods = stockFeignUtil.getGoodsByOwnerIdAndGoodsCode(newPartner.getId(), goodsCode);
		if (newGoods == null) {
			// 新货主下找不到对应货物，无法转移
			throw new BaseException(
					"新货主[" + newPartner.getPartnerName() + "]下不存在货物编码[" + goodsCode + "]，无法转移");
		}

		// 旧货主信息取自首条库存
		String transferRemark = transferRemark(stocks.get(0), newPartner);

		// Example: caller remark "备注" gives "备注；货主转移：由 …"; a blank caller remark leaves the
		// transfer text alone, which names the first row's owner.
		StockOperationResult result = new StockOperationResult()
				.setHistoryType(WmsStockHistoryTypeDict.CONTAINER_LOCATION_MODIFY)
				// ↑ 复用容器库位变更类型
				.setBizNo(dto.getBizNo()).setWmsTaskCode(dto.getWmsTaskCode())
				.setRemark(StrUtil.isNotBlank(dto.getRemark()) ? dto.getRemark() + "；" + transferRemark : transferRemark);

		// The after object carries only id plus new owner and goods fields; origin quantities are
		// copied from the locked row with null read as 0.
		for (WmsStock s : stocks) {
			WmsStock after = WmsStock.partial();
			after.setId(s.getId());
			after.setOwnerId(newPartner.getId());
			after.setOwnerName(newPartner.getPartnerName());
			after.setGoodsId(newGoods.getId());
			// 其余字段不动

			result.getChanges().add(new StockOperationResult.StockChange()
					.setStock(after)
					.setStrategy(StockOperationResult.WriteStrategy.UPDATE_BY_ID)
					.setApplyMode(StockOperationResult.QtyApplyMode.TARGET)
					.setOriginTotalQty(nz(s.getTotalQty()))
					.setOriginOutLockQty(nz(s.getOutLockQty()))
					.setOriginFrozenQty(nz(s.getFrozenQty()))
					.setOriginStocktakeQty(nz(s.getStocktakeQty()))
					// each row names its own former owner
					.setRemark(transferRemark(s, newPartner)));
		}
		return result;
	}

	/** Transfer remark naming the stock's owner ("未知" when it has no name) as the former owner. */
	private static String transferRemark(WmsStock stock, WmsPartnerDto newPartner) {
		return String.format("货主转移：由 %s(%s) 转移到 %s(%s)",
				StrUtil.isNotBlank(stock.getOwnerName()) ? stock.getOwnerName() : "未知", stock.getOwnerId(),
				newPartner.getPartnerName(), newPartner.getId());
	}

	/** null → 0 工具 */
	private static long nz(Long v) {
		return v == null ? 0L : v;
	}

}
