/*
 * Exposes one HTTP POST endpoint, under the configured open-API prefix, that takes a JSON array of
 * stock history records. It hands the whole list to WmsStockHistoryManager.saveBatch and returns
 * CommonResult.ok() once that call comes back.
 */
package com.branovik.stock.base.controller.openController;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.annotation.OpenApi;
import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.manager.WmsStockHistoryManager;
import com.branovik.stock.base.model.WmsStockHistory;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

 @RestController
 @RequestMapping("/${openApi.prefix}/stock/history/v1/")
 @Tag(name = "库存模块对外提供接口-库存操作明细")
 @ApiGroup(group = "group_stock_base")
 @OpenApi(moduleName = "库存管理",function = "库存操作明细对外接口")
public class StockHistoryOpenController {
	/**
	 * Injected by the container; it is the only collaborator and receives every request.
	 */
	@Resource
	private WmsStockHistoryManager wmsStockHistoryManager;

	@PostMapping(value = "/saveBatch",produces = "application/json; charset=utf-8")
	@Operation(summary = "批量保存库存操作明细", description = "批量保存库存操作明细")
	@OpenApi(description = "批量保存库存操作明细")
	public CommonResult<String> saveBatch(
			@Parameter(name = "wmsStockHistoryList", description = "库存操作明细列表", required = true) @RequestBody List<WmsStockHistory> wmsStockHistoryList) {
		// No null or empty check happens here, so the list goes to saveBatch exactly as received.
		// An exception thrown there propagates, and ok() is then never returned.
		wmsStockHistoryManager.saveBatch(wmsStockHistoryList);
		return CommonResult.ok();
	}
}
