/*
 * Exposes REST endpoints for inventory-count stock detail rows, delegating storage and most logic
 * to the inherited baseService manager. Lookups by location or container run in two steps:
 * matching tasks are read through wmsInventoryTaskManager, and then stock rows are read by those
 * task ids through the shared getByTask helper. Other endpoints copy, bulk-update, import, export
 * and delete rows, and page, handle or export abnormal count results. User-facing messages and
 * export titles are resolved by I18nUtil with the locale of the current request.
 */
package com.branovik.stock.check.controller;

import cn.hutool.core.bean.BeanUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.branovik.apiscan.annotation.ApiScan;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.annotation.ResourcePermissionCheck;
import com.branovik.base.controller.BaseController;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.base.vo.InventoryAnomalyDataHandleVO;
import com.branovik.stock.base.vo.WmsInventoryStockExcelVO;
import com.branovik.stock.check.manager.WmsInventoryStockManager;
import com.branovik.stock.check.manager.WmsInventoryTaskManager;
import com.branovik.stock.check.model.WmsInventoryStock;
import com.branovik.stock.check.model.WmsInventoryTask;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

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
 * 盘点库存明细控制器
 */
@Tag(name = "盘点库存明细")
@RestController
@RequestMapping("/wmsInventoryStock/v1/")
@ApiGroup(group = "group_inner")
public class WmsInventoryStockController extends BaseController<WmsInventoryStockManager, WmsInventoryStock> {
    /**
     * Task manager used only to find the tasks whose ids drive the location and container lookups.
     */
    @Resource
    WmsInventoryTaskManager wmsInventoryTaskManager;

    /**
     * 根据id获取详情
     */
    @Operation(summary = "根据id获取盘点单库存明细数据详情", description = "根据id获取盘点单库存明细数据详情")
    @GetMapping(value = "/getDetail")
    public CommonResult<WmsInventoryStock> getDetail(@Parameter(name = "id", description = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
        // The detail comes from the manager's getDetail, wrapped in a successful CommonResult.
        return CommonResult.ok().value(baseService.getDetail(id));
    }


    /**
     * 根据库位编号获取盘点任务列表
     */
    @Operation(summary = "根据库位编号获取盘点任务列表", description = "根据库位编号获取盘点任务列表")
    @GetMapping(value = "/getByLocationCode")
    public List<WmsInventoryStock> getByLocationCode(@Parameter(name = "locationCode", description = "库位编号", required = true) @RequestParam(required = true) String locationCode,
                                                                @Parameter(name = "state", description = "执行状态（未执行：draft,已执行：complete）", required = false) @RequestParam(required = false) Optional<String> state) throws Exception {
        // Every task at the location is read here; the stock rows are found afterwards through
        // their task ids.
        List<WmsInventoryTask> taskList = wmsInventoryTaskManager.list(new LambdaQueryWrapper<WmsInventoryTask>()
                .eq(WmsInventoryTask::getLocationCode, locationCode));
        // A missing state becomes the empty string, which getByTask treats as no state filter.
        return this.getByTask(taskList, state.orElse(""));
    }

    /**
     * Shared by both lookup endpoints: it turns a task list into that task's stock rows, sorted by
     * task number and optionally limited to one state.
     */
    private List<WmsInventoryStock> getByTask(List<WmsInventoryTask> taskList, String state) throws Exception {
        // Returns early with a new empty list, so no stock query is run with an empty task id set.
        if (BeanUtils.isEmpty(taskList)) {
            return new ArrayList<>();
        }
        // Duplicate ids cause no harm, since they only feed an IN condition.
        List<String> taskIds = taskList.stream().map(WmsInventoryTask::getId).collect(Collectors.toList());
        // The state condition is added only when state is non-empty. For example, "draft" adds
        // state = draft, while "" leaves rows of all states.
        return baseService.list(new LambdaQueryWrapper<WmsInventoryStock>()
                .in(WmsInventoryStock::getTaskId, taskIds)
                .orderByAsc(WmsInventoryStock::getTaskNo)
                .eq(StringUtil.isNotEmpty(state), WmsInventoryStock::getState, state)
        );
    }


    /**
     * 根据容器编号获取盘点任务列表
     */
    @Operation(summary = "根据容器编号获取盘点任务列表", description = "根据容器编号获取盘点任务列表")
    @GetMapping(value = "/getByLpnNo")
    public List<WmsInventoryStock> getByLpnNo(@Parameter(name = "lpnNo", description = "容器编号", required = true) @RequestParam(required = true) String lpnNo,
                                                                      @Parameter(name = "state", description = "执行状态（未执行：draft,已执行：complete）", required = false) @RequestParam(required = false) Optional<String> state) throws Exception {
        // Same two-step lookup as by location, but matching tasks on the container number instead.
        List<WmsInventoryTask> taskList = wmsInventoryTaskManager.list(new LambdaQueryWrapper<WmsInventoryTask>().eq(WmsInventoryTask::getLpnNo, lpnNo));
        return this.getByTask(taskList, state.orElse(""));
    }

    /**
     * 复制一条数据
     */
    @Operation(summary = "复制一条数据", description = "复制一条数据")
    @GetMapping(value = "/copy")
    public CommonResult<String> save(@Parameter(name = "id", description = "盘点单库存明细对象主键", required = true) @RequestParam String id,
                                                @Parameter(name = "ignoreFields", description = "忽略的字段", required = true) @RequestParam Optional<String> ignoreFields) throws Exception {
        // Loads the source row by primary key; a missing row ends the copy with an error before
        // anything is written.
        WmsInventoryStock wmsInventoryStock = baseService.get(id);
        if (BeanUtils.isEmpty(wmsInventoryStock)) {
            // The message text is looked up by key for the current request locale.
            return CommonResult.error().message(I18nUtil.getMessage("WMS_7C6E9C1C", LocaleContextHolder.getLocale()));
        }
        // Clears the primary key, so the saved copy does not carry the source row's id.
        wmsInventoryStock.setId(null);
        // Guards the split, so an absent or empty parameter nulls nothing instead of passing an
        // empty property name.
        if (StringUtil.isNotEmpty(ignoreFields.orElse(""))) {
            for (String field : ignoreFields.orElse("").split(",")) {
                // ignoreFields is a comma-separated list of property names, and each is cleared in
                // turn. For example, "taskNo,state" saves the copy with both empty. Names are not
                // trimmed, so spaces stay part of the name.
                BeanUtils.setProperty(wmsInventoryStock, field, null);
            }
        }
        // Saves the modified object as a new row.
        baseService.save(wmsInventoryStock);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_20A49536", LocaleContextHolder.getLocale()));
    }

    /**
     * 更新数据
     */
    @Operation(summary = "更新数据", description = "更新数据")
    @GetMapping(value = "/updateData")
    public CommonResult<String> updateData(@Parameter(name = "ids", description = "主表信息对象主键", required = true) @RequestParam String ids,
                                                @Parameter(name = "field", description = "要更新的字段", required = true) @RequestParam String field,
                                                @Parameter(name = "value", description = "更新的值", required = true) @RequestParam Object value) throws Exception {
        // the column name is placed into the SQL as is, so only plain identifiers are accepted
        if (field == null || !field.matches("[A-Za-z0-9_]+")) {
            return CommonResult.error().message("Invalid field");
        }
        // A string-based UpdateWrapper is used because field is a column name supplied at run
        // time, not a getter reference.
        UpdateWrapper<WmsInventoryStock> update = new UpdateWrapper<>();
        update.set(field, value);
        // ids is comma-separated and matched against the raw column id_. For example, "a,b"
        // updates the rows whose id_ is a or b.
        update.in("id_", Arrays.asList(ids.split(",")));
        // A single update statement sets the same value on every matched row.
        baseService.update(update);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
    }

    /**
     * 根据QueryFilter导出数据
     */
    @Operation(summary = "根据QueryFilter导出数据", description = "根据QueryFilter导出数据")
    @PostMapping(value = "exportByFilter", produces = "application/json; charset=utf-8")
    public void exportByFilter(HttpServletResponse response,
                               @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields,
                               @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsInventoryStock> filter) throws Exception {
        // The filter is passed to queryNoPage, so the export is not limited to one page.
        List<WmsInventoryStock> queryData = baseService.queryNoPage(filter);
        // When ignoreFields is absent, an empty string is passed so that no export field is
        // skipped.
        ExcelUtil.exportData(response, ignoreFields.orElse(""), queryData, WmsInventoryStock.class);
    }

    /**
     * 导入数据
     */
    @Operation(summary = "导入数据", description = "导入数据")
    @PostMapping(value = "importData", produces = "application/json; charset=utf-8")
    public CommonResult<String> importData(@Parameter(name = "files", description = "上传的文件流") @RequestBody List<MultipartFile> file) throws Exception {
        // Only the first uploaded file is read. An empty file list makes get(0) throw before
        // anything is saved.
        List<WmsInventoryStock> data = ExcelUtil.resolveData(file.get(0), WmsInventoryStock.class);
        // All parsed rows are handed to the manager in one saveOrUpdateBatch call.
        baseService.saveOrUpdateBatch(data);
        return new CommonResult<>(true, I18nUtil.getMessage("WMS_B6D16A81", LocaleContextHolder.getLocale()));
    }

    /**
     * 根据id集合批量删除
     */
    @DeleteMapping(value = "/deleteByIds")
    @Operation(summary = "根据id集合批量删除")
    public CommonResult<String> deleteByIds(@Parameter(name = "ids", description = "实体集合") @RequestParam String ids) {
        // ids is split on commas into the list of primary keys to delete; the result carries no
        // message.
        baseService.deleteByIds(Arrays.asList(ids.split(",")));
        return new CommonResult<>();
    }


    /**
     * 分页查询异常结果
     */
    @ApiScan(value = "盘点差异查询异常结果")
    @PostMapping(value = "/queryAbnormalPage", produces = "application/json; charset=utf-8")
    @Operation(summary = "分页查询异常结果", description = "分页查询异常结果")
    @ResourcePermissionCheck
    public PageList<WmsInventoryStock> queryAbnormalPage(@Parameter(name = "queryFilter", description = "分页查询信息") @RequestBody QueryFilter<WmsInventoryStock> queryFilter) {
        // Paging, filtering and the definition of an abnormal row all come from the manager.
        return baseService.queryAbnormalPage(queryFilter);
    }


    /**
     * 盘点异常数据处理
     */
    @ApiScan(value = "盘点异常数据处理")
    @PostMapping(value = "/handleAbnormalData", produces = "application/json; charset=utf-8")
    @Operation(summary = "盘点异常数据处理", description = "盘点异常数据处理")
    @ResourcePermissionCheck
    public CommonResult<String> handleAbnormalData(@Parameter(name = "anomalyDataHandleVO", description = "异常处理数据") @RequestBody InventoryAnomalyDataHandleVO anomalyDataHandleVO) {
        // The manager builds the response, so its success flag and message are returned unchanged.
        return baseService.handleAbnormalData(anomalyDataHandleVO);
    }

    /**
     * 导出异常盘点数据
     */
    @ApiScan(value = "导出异常盘点数据")
    @PostMapping(value = "exportAbnormalByFilter", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据QueryFilter导出异常盘点数据", description = "根据QueryFilter导出异常盘点数据")
    public void exportAbnormalByFilter(HttpServletResponse response,
                                       @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields,
                                       @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsInventoryStock> filter) throws Exception {
        // Overrides any paging sent by the caller. The export takes page 1 with 50,000 rows, so
        // rows beyond that are left out of the file.
        filter.setPageBean(new PageBean(1, 50000));
        PageList<WmsInventoryStock> pageList = baseService.queryAbnormalPage(filter);
        List<WmsInventoryStock> dataList = pageList.getRows();
        // The guard skips the loop when the page returned no rows.
        if (BeanUtils.isNotEmpty(dataList)) {
            dataList.forEach(item -> {
                // When no initial executor is recorded, the executor is moved into that column and
                // cleared. For example, initExecutor empty and executor "u1" becomes initExecutor
                // "u1" and executor empty.
                if (StringUtil.isEmpty(item.getInitExecutor())) {
                    item.setInitExecutor(item.getExecutor());
                    item.setExecutor(null);
                }
            });
        }

        // Properties are copied by name into the Excel view objects, whose class defines the
        // exported columns.
        List<WmsInventoryStockExcelVO> exportVOList = BeanUtil.copyToList(dataList, WmsInventoryStockExcelVO.class);
        // The localized file name pattern receives the current local time as a 14-digit
        // yyyyMMddHHmmss timestamp.
        String filename = String.format(I18nUtil.getMessage("WMS_D7DE3CA7", LocaleContextHolder.getLocale()), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // Builds the workbook with a localized title from the copied view objects.
        Workbook workbook = ExcelUtils.exportExcel(I18nUtil.getMessage("WMS_EF568901", LocaleContextHolder.getLocale()), WmsInventoryStockExcelVO.class, exportVOList);

        // Writes the workbook to the response under the generated file name.
        ExcelUtil.downloadExcel(workbook, filename, response);
    }

    /**
     * 根据QueryFilter查询盘点单批量盘点明细数据
     */
    @Operation(summary = "根据QueryFilter查询盘点单批量盘点明细数据", description = "根据QueryFilter查询盘点单批量盘点明细数据")
    @PostMapping(value = "queryByComplete", produces = "application/json; charset=utf-8")
    public List<WmsInventoryStock> queryByComplete(@Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsInventoryStock> filter) throws Exception {
        // Returns the manager's queryByComplete result for the filter without further processing.
        return baseService.queryByComplete(filter);
    }


}
