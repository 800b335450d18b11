package com.branovik.stock.check.controller;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.branovik.apiscan.annotation.ApiScan;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.annotation.ResourcePermissionCheck;
import com.branovik.base.controller.BaseController;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.vo.WmsStocktakingCreateExportVO;
import com.branovik.stock.check.manager.WmsInventoryManager;
import com.branovik.stock.check.model.WmsInventory;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.servlet.http.HttpServletResponse;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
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
 * <p>
 * 控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/wmsInventory/v1/")
@Tag(name = "盘点单")
@ApiGroup(group = "group_inner")
public class WmsInventoryController extends BaseController<WmsInventoryManager, WmsInventory> {

	/**
	* 分页查询结果
	* @param queryFilter {@link QueryFilter} 分页查询基础参数信息
	* @return {@link PageList<WmsInventory>} 业务对象列表数据
	*/
	@ApiScan(value = "盘点单列表查询")
    @PostMapping(value="/query",produces = {"application/json; charset=utf-8"})
    @Operation(summary = "分页查询结果")
	@ResourcePermissionCheck
    public PageList<WmsInventory> query(@Parameter(name = "queryFilter", description = "分页查询信息")@RequestBody QueryFilter<WmsInventory> queryFilter){
        return baseService.query(queryFilter);
    }

	/**
	* 根据Id获取盘点单数据详情
	* @param id 主键id {@link String} 实体集合
	* @return {@link CommonResult<WmsInventory>} 业务对象列表数据
	* @throws Exception 抛出的异常信息
	*/
	@ApiScan(value = "盘点单详情查询")
	@GetMapping(value = "/getDetail")
	@Operation(summary = "根据id获取盘点单数据详情", description = "根据id获取盘点单数据详情")
	public CommonResult<WmsInventory> getDetail(@Parameter(name = "id", description = "业务对象主键",required = true)@RequestParam(required = true)String id) throws Exception {
		return CommonResult.ok().value(baseService.getDetail(id));
	}

	/**
	* 复制一条数据
	* @param id 盘点单对象主键 {@link String}
	* @return {@link CommonResult<String>} 处理的结果信息
	* @throws Exception 抛出的异常信息
	*/
	@GetMapping(value = "/copy")
	@Operation(summary = "复制一条数据", description = "复制一条数据")
	public CommonResult<String> save(
			@Parameter(name = "id", description = "盘点单对象主键", required = true) @RequestParam String id,
			@Parameter(name = "ignoreFields", description = "忽略的字段", required = true) @RequestParam Optional<String> ignoreFields) throws Exception {
		WmsInventory wmsInventory = baseService.get(id);
		if(BeanUtils.isEmpty(wmsInventory)) {
			return CommonResult.error().message(I18nUtil.getMessage("WMS_7C6E9C1C", LocaleContextHolder.getLocale()));
		}
		wmsInventory.setId(null);
		if(StringUtil.isNotEmpty(ignoreFields.orElse(""))) {
			for(String field : ignoreFields.orElse("").split(",")) {
				BeanUtils.setProperty(wmsInventory,field,null);
			}
		}
		baseService.save(wmsInventory);
		return CommonResult.ok().message(I18nUtil.getMessage("WMS_20A49536", LocaleContextHolder.getLocale()));
	}

	/**
	 * 更新数据
	 * @param ids 主表信息对象主键 {@link String} 主表信息
	 * @param field  要更新的字段 {@link String} 要更新的字段
	 * @param value  更新的值 {@link Object} 值
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@GetMapping(value = "/updateData")
	@Operation(summary = "更新数据", description = "更新数据")
	public CommonResult<String> updateData(@Parameter(name = "ids", description = "主表信息对象主键", required = true) @RequestParam String ids,
										   @Parameter(name = "field", description = "要更新的字段", required = true) @RequestParam String field,
										   @Parameter(name = "value", description = "更新的值", required = true) @RequestParam Object value) throws Exception {
		// 字段名直接拼入SQL，只允许字母、数字和下划线
		if (!field.matches("\\w+")) {
			return new CommonResult<>(false, "非法的字段名");
		}
		UpdateWrapper<WmsInventory> update = new UpdateWrapper<>();
		update.set(field, value);
		update.in("id_", Arrays.asList(ids.split(",")));
		baseService.update(update);
		return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
	}
    /**
	* 根据QueryFilter导出数据
	* @param response  {@link HttpServletResponse} 输出响应
	* @param ignoreFields  忽略导出的字段 {@link Optional} 忽略导出的字段
	* @param filter {@link QueryFilter} 通用查询参数对象
	* @throws Exception 抛出的异常信息
	*/
	@PostMapping(value="exportByFilter",produces = {"application/json; charset=utf-8"})
    @Operation(summary = "根据QueryFilter导出数据", description = "根据QueryFilter导出数据")
    public void exportByFilter(HttpServletResponse response,
							   @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields,
							   @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsInventory> filter) throws Exception {
		List<WmsInventory> queryData = baseService.queryNoPage(filter);
		List<WmsStocktakingCreateExportVO> wmsStocktakingCreateExportVOList = BeanUtil.copyToList(queryData, WmsStocktakingCreateExportVO.class);
		I18nUtil.replaceExportVale(WmsStocktakingCreateExportVO.class, wmsStocktakingCreateExportVOList);
        String filename = I18nUtil.getMessage("WMS_6A740C02", LocaleContextHolder.getLocale());
        Workbook workbook = ExcelUtils.exportExcel(filename, WmsStocktakingCreateExportVO.class, wmsStocktakingCreateExportVOList);
        ExcelUtil.downloadExcel(workbook, filename, response);
	}


    /**
	* 导入数据
	* @param file {@link MultipartFile} 上传的文件流
	* @return {@link CommonResult<String>} 处理的结果信息
	* @throws Exception 抛出的异常信息
	*/
	@PostMapping(value = "importData", produces = {"application/json; charset=utf-8"})
	@Operation(summary = "导入数据", description = "导入数据")
	public CommonResult<String> importData(@Parameter(name = "files", description = "上传的文件流") @RequestBody List<MultipartFile> file) throws Exception {
		List<WmsInventory> data = ExcelUtil.resolveData(file.get(0), WmsInventory.class);
		baseService.saveOrUpdateBatch(data);
		return new CommonResult<>(true, I18nUtil.getMessage("WMS_B6D16A81", LocaleContextHolder.getLocale()));
	}

  	/**
  	* 根据id集合批量删除数据
  	* @param ids 实体集合 {@link String} 逗号分隔的主键
  	* @return {@link CommonResult<String>} 处理的结果信息
  	*/
  	@DeleteMapping(value = "/deleteByIds")
  	@Operation(summary = "根据id集合批量删除")
	public CommonResult<String> deleteByIds(@Parameter(name = "ids", description = "实体集合") @RequestParam String ids) {
		baseService.deleteByIds(Arrays.asList(ids.split(",")));
		return new CommonResult<>();
 	}

	/**
	* 创建盘点单
	* @param wmsInventory {@link WmsInventory} 盘点单实体
	* @return {@link CommonResult<String>} 处理的结果信息
	* @throws Exception 抛出的异常信息
	*/
	@PostMapping(value = "/saveSheet")
	@Operation(summary = "创建盘点单", description = "创建盘点单")
	public CommonResult<String> saveSheet(@Parameter(name = "WmsInventory", description = "盘点单对象", required = true) @RequestBody WmsInventory wmsInventory) throws Exception {
		return baseService.saveSheet(wmsInventory, false);
	}

	/**
	* 创建盘点单
	* @param wmsInventory {@link WmsInventory} 盘点单实体
	* @return {@link CommonResult<String>} 处理的结果信息
	* @throws Exception 抛出的异常信息
	*/
	@PostMapping(value = "/submitSheet")
	@Operation(summary = "创建盘点单", description = "创建盘点单")
	public CommonResult<String> submitSheet(@Parameter(name = "WmsInventory", description = "盘点单对象", required = true) @RequestBody WmsInventory wmsInventory) throws Exception {
		return baseService.saveSheet(wmsInventory, true);
	}

	/**
	 * 通过库位编码创建盘点单
	 * @param locationCode {@link String} 库位编码
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping(value = "/createByLocationCode")
	@Operation(summary = "通过库位编码创建盘点单")
	public CommonResult<String> createByLocationCode(@Parameter(name = "locationCode", description = "库位编码", required = true) @RequestParam String locationCode) throws Exception {
		return baseService.createByLocationCode(locationCode);
	}

	/**
	 * pc端保存盘点单
	 * @param wmsInventory {@link WmsInventory} 盘点单实体
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/saveInventory")
	@Operation(summary = "pc端保存盘点单")
	public CommonResult<String> saveInventory(@Parameter(name = "wmsInventory", description = "盘点单对象", required = true) @RequestBody WmsInventory wmsInventory) throws Exception {
		return baseService.pcSaveInventory(wmsInventory);
	}

	/**
	 * pc端完成初盘
	 * @param wmsInventory {@link WmsInventory} 盘点单实体
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/initialComplete")
	@Operation(summary = "pc端完成初盘")
	public CommonResult<String> initialComplete(@Parameter(name = "wmsInventory", description = "盘点单对象", required = true) @RequestBody WmsInventory wmsInventory) throws Exception {
		return baseService.pcInitialComplete(wmsInventory);
	}

	/**
	 * pc端取消初盘
	 * @param id {@link String} 主键id
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/initialCancel")
	@Operation(summary = "pc端取消初盘")
	public CommonResult<String> initialCancel(@Parameter(name = "id", description = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
		return baseService.pcInitialCancel(id);
	}

	/**
	 * pc端初盘确认
	 * @param id {@link String} 主键id
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/initialConfirmed")
	@Operation(summary = "pc端初盘确认")
	public CommonResult<String> initialConfirmed(@Parameter(name = "id", description = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
		return baseService.pcInitialConfirmed(id);
	}

	/**
	 * pc端发起复盘
	 * @param id {@link String} 主键id
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/replay")
	@Operation(summary = "pc发起复盘")
	public CommonResult<String> replay(@Parameter(name = "id", description = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
		return baseService.replay(id);
	}

	/**
	 * pc端完成复盘
	 * @param wmsInventory {@link WmsInventory} 盘点单实体
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/replayComplete")
	@Operation(summary = "pc端完成复盘")
	public CommonResult<String> replayComplete(@Parameter(name = "wmsInventory", description = "盘点单对象", required = true) @RequestBody WmsInventory wmsInventory) throws Exception {
		return baseService.pcReplayComplete(wmsInventory);
	}

	/**
	 * pc端取消复盘
	 * @param id {@link String} 主键id
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/replayCancel")
	@Operation(summary = "pc端取消复盘")
	public CommonResult<String> replayCancel(@Parameter(name = "id", description = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
		return baseService.pcReplayCancel(id);
	}

	/**
	 * pc端复盘确认
	 * @param id {@link String} 主键id
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/replayConfirmed")
	@Operation(summary = "pc端复盘确认")
	public CommonResult<String> replayConfirmed(@Parameter(name = "id", description = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
		return baseService.pcReplayConfirmed(id);
	}

	/**
	 * pc端批量完成盘点
	 * @param ids {@link List} 盘点单id列表
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/completeBatch")
	@Operation(summary = "pc端批量完成盘点")
	public CommonResult<String> completeBatch(@Parameter(name = "ids", description = "盘点单id列表", required = true) @RequestBody List<String> ids) throws Exception {
		return baseService.completeBatch(ids);
	}

	/**
	 * pc端批量取消盘点
	 * @param ids {@link List} 盘点单id列表
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/cancelBatch")
	@Operation(summary = "pc端批量取消盘点")
	public CommonResult<String> cancelBatch(@Parameter(name = "ids", description = "盘点单id列表", required = true) @RequestBody List<String> ids) throws Exception {
		return baseService.cancelBatch(ids);
	}

	/**
	 * pc端批量盘点结果确认
	 * @param ids {@link List} 盘点单id列表
	 * @return {@link CommonResult<String>} 处理的结果信息
	 * @throws Exception 抛出的异常信息
	 */
	@PostMapping("/pc/confirmedBatch")
	@Operation(summary = "pc端批量盘点结果确认")
	public CommonResult<String> confirmedBatch(@Parameter(name = "ids", description = "盘点单id列表", required = true) @RequestBody List<String> ids) throws Exception {
		return baseService.confirmedBatch(ids);
	}
}
