/*
 * Stock record extended with allocation and ordering values that are not stored columns.
 */
package com.branovik.stock.base.vo;

import com.baomidou.mybatisplus.annotation.TableField;
import com.branovik.stock.base.model.WmsStock;

import io.swagger.v3.oas.annotations.media.Schema;

import lombok.Data;

import java.math.BigDecimal;

@Data
public class WmsStockVO extends WmsStock {

	@Schema(description = "已分配数量")
	private BigDecimal assignedNum;

	@Schema(description = "使用状态")
	private String usageStatus;

	@Schema(description = "余数")
	private Long remainder;

	@TableField(exist = false)
	@Schema(description = "区域优先级 3较高 5 正常 7较低")
	private Integer regionPriority;

	@Schema(description = "库位属性")
	private Integer locationAttributes;

	/**
	 * Starts assigned quantity and remainder at zero and region priority at 5, the normal level,
	 * so new instances never hold null there.
	 */
	public WmsStockVO() {
		this.assignedNum = BigDecimal.ZERO;
		this.remainder = 0l;
		this.regionPriority = 5;
	}
}
