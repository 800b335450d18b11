/*
 * Exposes REST endpoints under /wmsStockDayStat/v1/ for daily stock statistic records. Every
 * endpoint delegates to the inherited baseService, which is typed by WmsStockDayStatManager. They
 * cover reading one record by id, create-or-update, copying a record with chosen fields cleared,
 * setting one column across several ids, exporting filtered rows to Excel, and importing rows from
 * an uploaded sheet. Result messages are looked up through I18nUtil in the request's current
 * locale from LocaleContextHolder.
 */
package com.branovik.stock.base.controller;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.branovik.base.controller.BaseController;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.manager.WmsStockDayStatManager;
import com.branovik.stock.base.model.WmsStockDayStat;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import poi.util.ExcelUtil;

/**
 *
 * <pre>
 *
 * 描述：库存每日统计对象管理处理器
 *
 * </pre>
 */
@RestController
@RequestMapping("/wmsStockDayStat/v1/")
public class WmsStockDayStatController extends BaseController<WmsStockDayStatManager,WmsStockDayStat> {
	
	
	/**
	* 根据id获取库存每日统计数据详情
	* @param id 业务对象主键
	* @return 返回库存每日统计数据详情
	* @throws Exception
	*/
	@GetMapping("/getDetail")
    @Operation(summary = "根据id获取库存每日统计数据详情", description = "根据id获取库存每日统计数据详情")
    public CommonResult<WmsStockDayStat> getDetail(@Parameter(name = "id", description = "业务对象主键",required = true) @RequestParam(required = true) String id) throws Exception {
		// There is no existence check here, unlike in copy. Whatever getDetail returns is wrapped
		// in an ok result.
		return CommonResult.ok().value(baseService.getDetail(id));
	}
	

	/**
	* 保存库存每日统计数据
	* @param wmsStockDayStat 库存每日统计数据
	* @return 执行结果 commonResult 
	* @throws Exception
	*/
	@PostMapping("/save")
	@Operation(summary = "新增,更新库存每日统计数据", description = "新增,更新库存每日统计数据")
    public CommonResult<String> save(@Parameter(name = "WmsStockDayStat", description = "库存每日统计对象",required = true) @RequestBody  WmsStockDayStat wmsStockDayStat) throws Exception {
		// The message is chosen before saving, so it reflects the id as submitted. The first key
		// is used when the id is empty (a new record) and the second when an id is present.
		String msg = StringUtil.isEmpty(wmsStockDayStat.getId()) ? I18nUtil.getMessage("WMS_3BB26297", LocaleContextHolder.getLocale()) : I18nUtil.getMessage("WMS_373F5246", LocaleContextHolder.getLocale());
		baseService.createOrUpdate(wmsStockDayStat);
		return CommonResult.ok().message(msg);
	}

	/**
	* 复制一条数据
	* @param id 库存每日统计对象主键
	* @return 执行结果 commonResult 
	* @throws Exception
	*/
	@GetMapping("/copy")
	@Operation(summary = "复制一条数据", description = "复制一条数据")
    public CommonResult<String> save(@Parameter(name = "id", description = "库存每日统计对象主键",required = true) @RequestParam String id,
									 @Parameter(name = "ignoreFields", description = "忽略的字段",required = true) @RequestParam Optional<String> ignoreFields) throws Exception {
		// This is an overloaded save mapped to GET /copy. It loads the source record first and
		// stops with an error message if it is missing.
		WmsStockDayStat wmsStockDayStat = baseService.get(id);
		if (BeanUtils.isEmpty(wmsStockDayStat)) {
			return CommonResult.error().message(I18nUtil.getMessage("WMS_7C6E9C1C", LocaleContextHolder.getLocale()));
		}
		// Clearing the id makes the save store the copy as a separate record instead of writing
		// over the source.
		wmsStockDayStat.setId(null);
		// An absent parameter becomes an empty string, so nothing is cleared. Otherwise each
		// comma-separated name is set to null on the copy. For example, "remark,statDate" clears
		// both properties before saving.
		if (StringUtil.isNotEmpty(ignoreFields.orElse(""))) {
			for (String field : ignoreFields.orElse("").split(",")) {
				BeanUtils.setProperty(wmsStockDayStat,field,null);
			}
		}
		baseService.save(wmsStockDayStat);
		return CommonResult.ok().message(I18nUtil.getMessage("WMS_20A49536", LocaleContextHolder.getLocale()));
	}

	/**
	* 更新数据
	* @param ids 主表信息对象主键
	* @param field 要更新的字段
	* @param value 更新的值
	* @return 执行结果 commonResult 
	* @throws Exception
	*/
	@GetMapping("/updateData")
	@Operation(summary = "更新数据", description = "更新数据")
    public CommonResult<String> updateData(@Parameter(name = "ids", description = "主表信息对象主键",required = true) @RequestParam String ids,
									 @Parameter(name = "field", description = "要更新的字段",required = true) @RequestParam String field,
									 @Parameter(name = "value", description = "更新的值",required = true) @RequestParam Object value) throws Exception {
		// The column name goes into the SQL verbatim, so only plain identifiers are accepted
		if (field == null || !field.matches("[A-Za-z_][A-Za-z0-9_]*")) {
			return CommonResult.error().message("invalid field");
		}
		// Builds "SET field = value WHERE id_ IN (...)". For example, ids "a,b" with field qty and
		// value 5 set qty to 5 on the rows with id_ "a" and "b".
		UpdateWrapper<WmsStockDayStat> update = new UpdateWrapper<>();
		update.set(field, value);
		update.in("id_", Arrays.asList(ids.split(",")));
		// The success message is returned whether or not any row matched the ids.
		baseService.update(update);
		return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
	}

	/**
	* 根据QueryFilter导出数据
	* @param response
	* @param ignoreFields 忽略导出的字段
	* @param filter 通用查询参数对象
	* @throws Exception
	*/
	@PostMapping(value = "exportByFilter", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据QueryFilter导出数据", description = "根据QueryFilter导出数据")
	public void exportByFilter(HttpServletResponse response,
							   @Parameter(name = "ignoreFields", description = "忽略导出的字段",required = true) @RequestParam Optional<String> ignoreFields,
							   @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsStockDayStat> filter) throws Exception {
		// Fetches every row matching the filter without paging, then streams them to the response
		// as Excel, leaving out the columns named in ignoreFields. Nothing is returned because the
		// file is written straight into the response.
		List<WmsStockDayStat> queryData = baseService.queryNoPage(filter);
		ExcelUtil.exportData(response, ignoreFields.orElse(""), queryData, WmsStockDayStat.class);
	}

	/**
	 * 导入数据
	 * @param file 上传的文件流
	 * @throws Exception
	 */
	@PostMapping(value = "importData", produces = "application/json; charset=utf-8")
	@Operation(summary = "导入数据", description = "导入数据")
	public CommonResult<String> importData(@Parameter(name = "files", description = "上传的文件流") @RequestBody List<MultipartFile> file) throws Exception {
		// Only the first uploaded file is read, and any others are ignored. An empty file list
		// makes get(0) throw IndexOutOfBoundsException.
		List<WmsStockDayStat> data = ExcelUtil.resolveData(file.get(0), WmsStockDayStat.class);
		baseService.saveOrUpdateBatch(data);
		// Builds the result with the constructor instead of the ok() builder the other endpoints
		// use, passing true as success together with the localized message.
		return new CommonResult(true, I18nUtil.getMessage("WMS_B6D16A81", LocaleContextHolder.getLocale()));
	}
}
