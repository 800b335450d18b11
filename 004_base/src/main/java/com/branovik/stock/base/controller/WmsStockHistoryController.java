/*
 * Serves REST endpoints for stock operation history rows. Each call goes to WmsStockHistoryManager
 * as baseService, and results are wrapped in CommonResult or PageList. Both paged queries first
 * let QueryFilterOrderUtil add an order field to the filter. The partner query also limits rows to
 * the current context id as owner, and it runs inside a scope that sets the warehouse-center
 * handler's thread-local ignore. The two exports turn the unpaged query result into Excel view
 * objects, build a workbook and stream it to the response; they differ in view class and in how
 * the sheet title and file name are found. Copy, field update, import and batch save all write
 * through the same manager.
 */
package com.branovik.stock.base.controller;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.branovik.apiscan.annotation.ApiScan;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.annotation.ResourcePermissionCheck;
import com.branovik.base.context.WmsContext;
import com.branovik.base.controller.BaseController;
import com.branovik.base.handler.WhcenterIdHandler;
import com.branovik.base.handler.WhcenterIdIgnoreResult;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.QueryFilterOrderUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.manager.WmsStockHistoryManager;
import com.branovik.stock.base.model.WmsStockHistory;
import com.branovik.stock.base.vo.WmsStockHistoryExcelVO;
import com.branovik.stock.base.vo.WmsStockHistoryExcelYHPVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import poi.easypoi.util.ExcelUtils;
import poi.util.ExcelUtil;

/**
 * 库存操作明细表接口
 */
@RestController
@RequestMapping("/wmsStockHistory/v1/")
@Tag(name = "库存操作明细表")
@ApiGroup(group = "group_store")
public class WmsStockHistoryController extends BaseController<WmsStockHistoryManager, WmsStockHistory> {

	/**
	 * Gives partnerQuery the id of the current warehouse center for the caller. The query uses it
	 * as the owner value to match.
	 */
	@Resource
	WmsContext wmsContext;

	/**
	 * 分页查询结果
	 * @param queryFilter 分页查询条件对象
	 * @return 业务数据列表
	 */
	@ApiScan("库存操作明细表分页查询")
	@PostMapping(value = "/query",produces = {"application/json; charset=utf-8"})
	@Operation(summary = "分页查询结果")
	@ResourcePermissionCheck
	public PageList<WmsStockHistory> query(@Parameter(name = "queryFilter",description = "分页查询信息") @RequestBody QueryFilter<WmsStockHistory> queryFilter){
		// The order field is added to the caller's filter before the paged query, so it applies to
		// this page request.
		QueryFilterOrderUtil.addQueryOrderIdField(queryFilter);
		return this.baseService.query(queryFilter);
	}


	/**
	 * 合作伙伴维度分页查询结果
	 * @param queryFilter 分页查询条件对象
	 * @return 业务数据列表
	 */
	@ApiScan("库存操作明细表分页查询-合作伙伴")
	@PostMapping(value = "/partnerQuery",produces = {"application/json; charset=utf-8"})
	@Operation(summary = "合作伙伴维度分页查询结果")
	@ResourcePermissionCheck
	public PageList<WmsStockHistory> partnerQuery(@Parameter(name = "queryFilter",description = "合作伙伴维度分页查询信息") @RequestBody QueryFilter<WmsStockHistory> queryFilter){
		QueryFilterOrderUtil.addQueryOrderIdField(queryFilter);
		// The id from getCurrentWhcenterId(true) becomes an EQUAL condition on OWNER_ID_. It is
		// ANDed with the caller's own conditions and tagged "partner", so only rows owned by that
		// id come back.
		String currentPartnerId = wmsContext.getCurrentWhcenterId(true);
		queryFilter.addFilter("OWNER_ID_", currentPartnerId, QueryOP.EQUAL, FieldRelation.AND, "partner");
		// The try-with-resources opens the handler's thread-local ignore just for this query and
		// closes it on exit, even when the query throws. Any exception, checked ones included, is
		// rethrown as a RuntimeException because the method declares no throws clause.
		try (WhcenterIdIgnoreResult whcenterIgnoreResult = WhcenterIdHandler.setThreadLocalIgnore()) {
			return this.baseService.partnerQuery(queryFilter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 根据id获取库存操作明细表数据详情
	 *
	 * @param id 业务对象主键
	 * @return 业务数据详情
	 * @throws Exception 获取库存操作明细表数据详情异常
	 */
	@ApiScan("库存操作明细表详情")
	@GetMapping("/getDetail")
	@Operation(summary="根据id获取库存操作明细表数据详情",description="根据id获取库存操作明细表数据详情")
	public CommonResult<WmsStockHistory> getDetail(@Parameter(name="id",description="业务对象主键",required=true)@RequestParam(required = true) String id) throws Exception {
		// The manager's result is returned as is, with no not-found check in the controller.
		return CommonResult.ok().value(this.baseService.getDetail(id));
	}

	/**
	 * 保存库存操作明细表数据
	 * @param wmsStockHistory 业务数据对象
	 * @return success 返回状态
	 * @throws Exception 保存库存操作明细表异常
	 */
	@PostMapping("/save")
	@Operation(summary="新增,更新库存操作明细表数据",description="新增,更新库存操作明细表数据")
	public CommonResult<String> save(@Parameter(name="WmsStockHistory",description="库存操作明细表对象",required=true)@RequestBody WmsStockHistory wmsStockHistory) throws Exception {
		// The message key depends only on whether the incoming object has an id, and it is fixed
		// before createOrUpdate runs.
		String msg = StringUtil.isEmpty(wmsStockHistory.getId())? I18nUtil.getMessage("WMS_164B4888", LocaleContextHolder.getLocale()):I18nUtil.getMessage("WMS_9D6AEA90", LocaleContextHolder.getLocale());
		this.baseService.createOrUpdate(wmsStockHistory);
		return CommonResult.ok().message(msg);
	}

	/**
	 * 复制一条数据
	 * @param id 复制参数 业务数据对象主键
	 * @param ignoreFields 需要忽略的字段
	 * @return success 返回状态
	 * @throws Exception 保存库存操作明细表异常
	 */
	@GetMapping("/copy")
	@Operation(summary="复制一条数据",description="复制一条数据")
	public CommonResult<String> save(@Parameter(name="id",description="库存操作明细表对象主键",required=true)@RequestParam String id,@Parameter(name="ignoreFields",description = "忽略的字段",required = true)@RequestParam Optional<String> ignoreFields) throws Exception {
		// A copy is made by clearing the loaded row's id and saving it, which inserts a new row
		// and leaves the source row unchanged.
		WmsStockHistory wmsStockHistory = this.baseService.get(id);
		if (BeanUtils.isEmpty(wmsStockHistory)){
			return CommonResult.error().message(I18nUtil.getMessage("WMS_7C6E9C1C", LocaleContextHolder.getLocale()));
		}
		wmsStockHistory.setId(null);
		// Each comma-separated name in ignoreFields is nulled on the copy. An absent or empty
		// parameter keeps every copied value.
		if (StringUtil.isNotEmpty(ignoreFields.orElse(""))){
			for (String field : ignoreFields.orElse("").split(",")) {
				BeanUtils.setProperty(wmsStockHistory,field,null);
			}
		}
		this.baseService.save(wmsStockHistory);
		return CommonResult.ok().message(I18nUtil.getMessage("WMS_20A49536", LocaleContextHolder.getLocale()));
	}
	/**
	 * 更新数据
	 * @param ids 库存操作明细表对象主键
	 * @param field 更新的字段
	 * @param value 修改的值
	 * @return success 返回状态
	 * @throws Exception 保存库存操作明细表异常
	 */
	@GetMapping("/updateData")
	@Operation(summary="更新数据",description="更新数据")
	public CommonResult<String> updateData(@Parameter(name="ids",description="主表信息对象主键",required=true)@RequestParam String ids,
										   @Parameter(name="field",description="要更新的字段",required=true)@RequestParam String field,
										   @Parameter(name="value",description="更新的值",required=true)@RequestParam Object value) throws Exception {
		// the column name is put into the SQL as is, so only plain identifiers are accepted
		if (!field.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			return CommonResult.error().message("Invalid field");
		}
		// One UPDATE sets the validated column on all rows whose id_ is listed. For example, ids
		// "7,9" turns into id_ IN ('7','9').
		UpdateWrapper<WmsStockHistory> update = new UpdateWrapper<>();
		update.set(field,value);
		update.in("id_", Arrays.asList(ids.split(",")));
		this.baseService.update(update);
		return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
	}

	@PostMapping(value="exportByFilter",produces = {"application/json; charset=utf-8"})
	@Operation(summary="根据QueryFilter导出数据",description="根据QueryFilter导出数据")
	public void exportByFilter(HttpServletResponse response, @Parameter(name="ignoreFields", description = "忽略导出的字段",required = true)@RequestParam Optional<String> ignoreFields, @Parameter(name="filter",description="通用查询参数对象") @RequestBody QueryFilter<WmsStockHistory> filter) throws Exception{
		// The query runs without paging, so the file holds every matching row, however many there
		// are.
		List<WmsStockHistory> queryData = this.baseService.queryNoPage(filter);

		// BeanUtil copies values into the Excel view class by matching property names. Properties
		// the view class lacks are not exported.
		List<WmsStockHistoryExcelVO> exportVOList = BeanUtil.copyToList(queryData, WmsStockHistoryExcelVO.class);

		// The localized pattern gets the current time in yyyyMMddHHmmss form, a 14-digit stamp
		// from year down to second, so exports made in different seconds get different names.
		String filename = String.format(I18nUtil.getMessage("WMS_872DE634", LocaleContextHolder.getLocale()), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
		Workbook workbook = ExcelUtils.exportExcel(I18nUtil.getMessage("WMS_80DC3B51", LocaleContextHolder.getLocale()), WmsStockHistoryExcelVO.class, exportVOList);

		ExcelUtil.downloadExcel(workbook, filename, response);
	}

	/**
	 * Same flow as exportByFilter, but it uses its own view class, and its sheet title and file
	 * name have fixed fallbacks.
	 */
	@PostMapping(value="exportByFilterYHP",produces = {"application/json; charset=utf-8"})
	@Operation(summary="根据QueryFilter导出数据(养护品)",description="根据QueryFilter导出数据(养护品)")
	public void exportByFilterYHP(HttpServletResponse response, @Parameter(name="ignoreFields", description = "忽略导出的字段",required = true)@RequestParam Optional<String> ignoreFields, @Parameter(name="filter",description="通用查询参数对象") @RequestBody QueryFilter<WmsStockHistory> filter) throws Exception{
		List<WmsStockHistory> queryData = this.baseService.queryNoPage(filter);

		List<WmsStockHistoryExcelYHPVO> exportVOList = BeanUtil.copyToList(queryData, WmsStockHistoryExcelYHPVO.class);

		Locale locale = LocaleContextHolder.getLocale();
		String sheetTitleKey = "WmsStockHistoryExcelYHPVO";
		String filenameKey = "WmsStockHistoryExcelYHPVO_filename";

		String sheetTitle = I18nUtil.getMessage(sheetTitleKey, locale);
		// If I18nUtil returns the key itself, that is treated as a missing translation, and a
		// fixed sheet title is used in its place.
		if (sheetTitleKey.equals(sheetTitle)) {
			sheetTitle = "分仓出入库明细";
		}

		String filenamePattern = I18nUtil.getMessage(filenameKey, locale);
		// The file-name pattern also falls back when a translation lacks %s. Without that,
		// String.format would drop the timestamp argument and every export would get the same
		// name.
		if (filenameKey.equals(filenamePattern) || !filenamePattern.contains("%s")) {
			filenamePattern = "分仓出入库明细_%s";
		}
		String filename = String.format(filenamePattern, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));

		// The sheet title and the view class's field set decide the workbook layout. The workbook
		// is built fully in memory before any bytes are written to the response.
		Workbook workbook = ExcelUtils.exportExcel(sheetTitle, WmsStockHistoryExcelYHPVO.class, exportVOList);

		ExcelUtil.downloadExcel(workbook, filename, response);
	}

	@PostMapping(value="importData",produces = {"application/json; charset=utf-8"})
	@Operation(summary="导入数据",description="导入数据")
	public CommonResult<String> importData(@Parameter(name="files", description = "上传的文件流")@RequestBody List<MultipartFile> file) throws Exception{

		// Only the first uploaded file is read, and an empty list throws at get(0) before any
		// write. Each parsed row is inserted or updated depending on its id.
		List<WmsStockHistory> data = ExcelUtil.resolveData(file.get(0), WmsStockHistory.class);
		this.baseService.saveOrUpdateBatch(data);
		return new CommonResult(true, I18nUtil.getMessage("WMS_B6D16A81", LocaleContextHolder.getLocale()));
	}

	/**
	 * 批量保存库存历史
	 * @param wmsStockHistoryList 库存操作明细表对象
	 * @return message
	 */
	@PostMapping("/saveBatch")
	@Operation(summary="批量保存库存历史",description="批量保存库存历史")
	public CommonResult<String> saveBatch(@Parameter(name="WmsStockHistory",description="库存操作明细表对象",required=true)@RequestBody List<WmsStockHistory> wmsStockHistoryList) throws Exception {
		// The whole list goes to saveBatch, which inserts each element. The reply reuses the
		// message key that save picks for a record without an id.
		baseService.saveBatch(wmsStockHistoryList);
		return CommonResult.ok().message(I18nUtil.getMessage("WMS_164B4888", LocaleContextHolder.getLocale()));
	}

}
