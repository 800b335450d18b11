/*
 * Exposes REST endpoints for stock-ghost records and hands reads and writes to the
 * WmsStockGhostManager that BaseController provides as baseService. Requests arrive as JSON bodies
 * or query parameters. They go straight to the manager or through a MyBatis-Plus UpdateWrapper.
 * Replies are CommonResult objects whose messages I18nUtil looks up with the locale of the current
 * request. The controller keeps no state between calls, so the endpoints can be called in any
 * order.
 */
package com.branovik.stock.base.controller;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.controller.BaseController;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.model.WmsStockGhost;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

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
 * 库存幽灵数据接口
 */
@RestController
@RequestMapping("/wmsStockGhost/v1/")
@Tag(name = "库存幽灵")
@ApiGroup(group = "group_store")
public class WmsStockGhostController extends BaseController<WmsStockGhostManager, WmsStockGhost> {
    /**
     * 根据id获取库存幽灵数据详情
     *
     * @param id 业务对象主键
     * @return 业务数据详情
     * @throws Exception 获取库存幽灵数据详情异常
     */
    @GetMapping("/getDetail")
    @Operation(summary = "根据id获取库存幽灵数据详情", description = "根据id获取库存幽灵数据详情")
    public CommonResult<WmsStockGhost> getDetail(@Parameter(name = "id", description = "业务对象主键", required = true) @RequestParam(required = true) String id)
            throws Exception {
        // The manager's getDetail result is wrapped in a success result without checking it, so an
        // unknown id still returns ok with whatever value the manager yields.
        return CommonResult.ok().value(this.baseService.getDetail(id));
    }

    /**
     * 保存库存幽灵数据
     *
     * @param wmsStockGhost 业务数据对象
     * @return success 返回状态
     * @throws Exception 保存库存幽灵异常
     */
    @PostMapping("/save")
    @Operation(summary = "新增,更新库存幽灵数据", description = "新增,更新库存幽灵数据")
    public CommonResult<String> save(@Parameter(name = "WmsStockGhost", description = "库存幽灵对象", required = true) @RequestBody WmsStockGhost wmsStockGhost)
            throws Exception {
        // The message key is picked before createOrUpdate runs, so it reflects whether the
        // incoming object had an id, not what the save did. One key is used for an empty id and
        // the other for a present one.
        String msg = StringUtil.isEmpty(wmsStockGhost.getId()) ? I18nUtil.getMessage("WMS_429798BF", LocaleContextHolder.getLocale()) : I18nUtil.getMessage("WMS_2CA3697F", LocaleContextHolder.getLocale());
        this.baseService.createOrUpdate(wmsStockGhost);
        return CommonResult.ok().message(msg);
    }

    /**
     * 根据容器号创建该容器的库存幽灵数据
     *
     * @param containerCode 容器号
     * @return 返回状态
     */
    @PostMapping("/ghostification")
    @Operation(summary = "根据容器号创建该容器的库存幽灵数据", description = "根据容器号创建该容器的库存幽灵数据")
    public CommonResult<String> ghostification(@RequestBody String containerCode) {
        // The raw request body is the container code. With Spring's plain String conversion, a
        // JSON-quoted body keeps its quote characters. What ghost rows are built for the container
        // is left to the manager.
        this.baseService.ghostification(containerCode);
        return CommonResult.ok();

    }

    /**
     * 复制一条数据
     *
     * @param id           复制参数 业务数据对象主键
     * @param ignoreFields 需要忽略的字段
     * @return success 返回状态
     * @throws Exception 保存库存幽灵异常
     */
    @GetMapping("/copy")
    @Operation(summary = "复制一条数据", description = "复制一条数据")
    public CommonResult<String> save(@Parameter(name = "id", description = "库存幽灵对象主键", required = true) @RequestParam String id, @Parameter(name = "ignoreFields", description = "忽略的字段", required = true) @RequestParam Optional<String> ignoreFields)
            throws Exception {
        // The copy loads the stored row, clears its id and saves it again. MyBatis-Plus save is an
        // insert, so a new row is added and the source row stays untouched.
        WmsStockGhost wmsStockGhost = this.baseService.get(id);
        // A missing source row returns an error result, and nothing is written.
        if (BeanUtils.isEmpty(wmsStockGhost)) {
            return CommonResult.error().message(I18nUtil.getMessage("WMS_7C6E9C1C", LocaleContextHolder.getLocale()));
        }
        wmsStockGhost.setId(null);
        // ignoreFields is a comma-separated list of property names, and each one is set to null on
        // the copy before it is saved. For example, "a,b" nulls properties a and b. An absent or
        // empty parameter copies every value.
        if (StringUtil.isNotEmpty(ignoreFields.orElse(""))) {
            for (String field : ignoreFields.orElse("").split(",")) {
                BeanUtils.setProperty(wmsStockGhost, field, null);
            }
        }
        this.baseService.save(wmsStockGhost);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_20A49536", LocaleContextHolder.getLocale()));
    }

    /**
     * 更新数据
     *
     * @param ids   库存幽灵对象主键
     * @param field 更新的字段
     * @param value 修改的值
     * @return success 返回状态
     * @throws Exception 保存库存幽灵异常
     */
    @GetMapping("/updateData")
    @Operation(summary = "更新数据", description = "更新数据")
    public CommonResult<String> updateData(@Parameter(name = "ids", description = "主表信息对象主键", required = true) @RequestParam String ids, @Parameter(name = "field", description = "要更新的字段", required = true) @RequestParam String field, @Parameter(name = "value", description = "更新的值", required = true) @RequestParam Object value)
            throws Exception {
        // the column name is put into the SQL as is, so only plain identifiers are accepted
        if (!field.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            return CommonResult.error().message("Invalid field");
        }
        // Builds a single UPDATE that sets the one validated column to value on all rows whose id_
        // appears in ids. For example, ids "1,2,3" gives id_ IN ('1','2','3').
        UpdateWrapper<WmsStockGhost> update = new UpdateWrapper<>();
        update.set(field, value);
        update.in("id_", Arrays.asList(ids.split(",")));
        this.baseService.update(update);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
    }

    @PostMapping(value = "exportByFilter", produces = {"application/json; charset=utf-8"})
    @Operation(summary = "根据QueryFilter导出数据", description = "根据QueryFilter导出数据")
    public void exportByFilter(HttpServletResponse response, @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields, @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsStockGhost> filter)
            throws Exception {
        // The filter is run without paging, so every matching row goes into the workbook. An
        // absent ignoreFields reaches ExcelUtil as an empty string.
        List<WmsStockGhost> queryData = this.baseService.queryNoPage(filter);

        ExcelUtil.exportData(response, ignoreFields.orElse(""), queryData, WmsStockGhost.class);
    }

    @PostMapping(value = "importData", produces = {"application/json; charset=utf-8"})
    @Operation(summary = "导入数据", description = "导入数据")
    public CommonResult<String> importData(@Parameter(name = "files", description = "上传的文件流") @RequestBody List<MultipartFile> file)
            throws Exception {
        // Only the first uploaded file is parsed. Extra files are skipped, and an empty list makes
        // get(0) throw before anything is saved. saveOrUpdateBatch then inserts or updates each
        // parsed row depending on its id.
        List<WmsStockGhost> data = ExcelUtil.resolveData(file.get(0), WmsStockGhost.class);
        this.baseService.saveOrUpdateBatch(data);
        return new CommonResult(true, I18nUtil.getMessage("WMS_B6D16A81", LocaleContextHolder.getLocale()));
    }

}
