/*
 * Exposes REST endpoints for inventory count tasks under /wmsInventoryTask/v1/, delegating most
 * work to the inherited baseService (a WmsInventoryTaskManager) and to the injected stock manager.
 * The paged query adds a per-row canCancel flag based on task state and on whether any stock rows
 * reference the task. The location and container lookups each return the one submitted task, with
 * its stock lines attached through getByTask. Save and submit share one manager call that a flag
 * tells apart, while copy, field update, import, export and delete are generic table maintenance.
 * User-facing messages are resolved through I18nUtil with the current request locale.
 */
package com.branovik.stock.check.controller;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.annotation.ResourcePermissionCheck;
import com.branovik.base.controller.BaseController;
import com.branovik.base.enums.stock.InventoryStatusEnum;
import com.branovik.base.enums.stock.InventoryTaskStateEnum;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.model.CommonResult;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.StringUtil;
import com.branovik.stock.check.dto.WmsWcsTaskOpenDto;
import com.branovik.stock.check.manager.WmsInventoryStockManager;
import com.branovik.stock.check.manager.WmsInventoryTaskManager;
import com.branovik.stock.check.model.WmsInventoryStock;
import com.branovik.stock.check.model.WmsInventoryTask;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.Assert;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import poi.util.ExcelUtil;

/**
 * 盘点任务
 *
 */

@RestController
@RequestMapping("/wmsInventoryTask/v1/")
@Tag(name = "盘点任务")
@ApiGroup(group = "group_inner")
public class WmsInventoryTaskController extends BaseController<WmsInventoryTaskManager, WmsInventoryTask> {

    /**
     * Injected stock-line manager, read by query (to decide cancellability) and by getByTask (to
     * attach lines to a looked-up task); rows are matched on their taskId.
     */
    @Resource
    WmsInventoryStockManager wmsInventoryStockManager;

    /**
     * 查询
     *
     */
    @PostMapping(value = "/query", produces = {"application/json; charset=utf-8"})
    @Operation(summary = "分页查询结果")
    @ResourcePermissionCheck
    public PageList<WmsInventoryTask> query(@Parameter(name = "queryFilter", description = "分页查询信息") @RequestBody QueryFilter<WmsInventoryTask> queryFilter) {


        // The page or its rows may be empty, so enrichment is skipped entirely and the page is
        // returned as the manager built it.
        PageList<WmsInventoryTask> queryPage = baseService.query(queryFilter);
        if (BeanUtils.isNotEmpty(queryPage) && BeanUtils.isNotEmpty(queryPage.getRows())) {
            // Only tasks in SUBMIT or ING state can become cancellable, so only their ids are used
            // to fetch stock rows, which keeps the IN list short.
            List<String> taskIds = queryPage.getRows().stream().filter(
                    e -> InventoryTaskStateEnum.SUBMIT.getCode().equals(e.getState()) || InventoryTaskStateEnum.ING.getCode()
                            .equals(e.getState())).map(WmsInventoryTask::getId).collect(Collectors.toList());
            // If no row on the page is in SUBMIT or ING, no stock query runs and canCancel is left
            // unset on every row.
            if (BeanUtils.isNotEmpty(taskIds)) {
                //查询这些任务下的盘点物料
                List<WmsInventoryStock> stocks = wmsInventoryStockManager.list(
                        new LambdaQueryWrapper<WmsInventoryStock>().in(WmsInventoryStock::getTaskId, taskIds));
                // Starts as an empty map so the lookup below yields null instead of failing when
                // no stock rows exist for any candidate task.
                Map<String, List<WmsInventoryStock>> taskStocks = new HashMap<>();
                if (BeanUtils.isNotEmpty(stocks)) {
                    taskStocks = stocks.stream().collect(Collectors.groupingBy(WmsInventoryStock::getTaskId));
                }
                // taskStocks is reassigned above, so it cannot be captured by the lambda; this
                // effectively final copy is what the forEach reads.
                Map<String, List<WmsInventoryStock>> finalTaskStocks = taskStocks;
                queryPage.getRows().forEach(e -> {
                    if (InventoryTaskStateEnum.SUBMIT.getCode().equals(e.getState()) || InventoryTaskStateEnum.ING.getCode()
                            .equals(e.getState())) {
                        // A SUBMIT or ING task is cancellable only when no stock rows reference
                        // it; for example a task with zero stock rows gets true, while one with
                        // three rows gets false.
                        if (BeanUtils.isEmpty(finalTaskStocks.get(e.getId()))) {
                            e.setCanCancel(true);
                        } else {
                            e.setCanCancel(false);
                        }
                    } else {
                        // Tasks in any other state are never cancellable, whatever stock they
                        // have.
                        e.setCanCancel(false);
                    }
                });

            }
        }
        return queryPage;
    }

    /**
     * 根据id获取详情
     *
     */
    @GetMapping(value = "/getDetail")
    @Operation(summary = "根据id获取盘点任务数据详情", description = "根据id获取盘点任务数据详情")
    public CommonResult<WmsInventoryTask> getDetail(@Parameter(name = "id", description = "业务对象主键", required = true) @RequestParam(required = true) String id) throws Exception {
        // Wraps the manager's detail object in a success result with no extra checks here.
        return CommonResult.ok().value(baseService.getDetail(id));
    }

    /**
     * 根据盘点单ID获取盘点任务列表
     *
     */
    @GetMapping("/getByInventoryId")
    @Operation(summary = "根据盘点单ID获取盘点任务列表", description = "根据盘点单ID获取盘点任务列表")
    public List<WmsInventoryTask> getByInventoryId(@Parameter(name = "inventoryId", description = "盘点单id", required = true) @RequestParam(required = true) String inventoryId) throws Exception {
        // Returns every task of the given count document regardless of state; with no match the
        // list is empty rather than an error.
        return baseService.list(new LambdaQueryWrapper<WmsInventoryTask>().eq(WmsInventoryTask::getInventoryId, inventoryId));
    }

    /**
     * 保存
     *
     */
    @PostMapping("/save")
    @Operation(summary = "保存任务数据", description = "保存任务数据")
    public CommonResult<String> save(@Parameter(name = "WmsInventoryTask", description = "盘点任务对象", required = true) @RequestBody WmsInventoryTask wmsInventoryTask) throws Exception {
        // Passing false with a null status is what separates a plain save from submit, which uses
        // the same manager method.
        baseService.saveOrSubmit(wmsInventoryTask, false, null);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_3B108349", LocaleContextHolder.getLocale()));
    }

    /**
     * 提交
     *
     */
    @PostMapping("/submit")
    @Operation(summary = "提交任务", description = "提交任务")
    public CommonResult<String> submit(@Parameter(name = "WmsInventoryTask", description = "盘点任务对象", required = true) @RequestBody WmsInventoryTask wmsInventoryTask) throws Exception {

        // Submit passes true and the INITIAL_COMPLETE status, leaving the manager to apply the
        // state change as part of saving.
        baseService.saveOrSubmit(wmsInventoryTask, true, InventoryStatusEnum.INITIAL_COMPLETE);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_23B62E9C", LocaleContextHolder.getLocale()));
    }

    /**
     * 确认
     *
     */
    @PostMapping("/confirm")
    @Operation(summary = "任务确认", description = "任务确认")
    public CommonResult<String> confirm(@Parameter(name = "ids", description = "盘点任务id", required = true) @RequestBody List<String> ids) throws Exception {
        // The manager builds the whole result, including any failure message, for the listed ids.
        return baseService.confirm(ids);
    }

    /**
     * 复盘
     *
     */
    @PostMapping("/review")
    @Operation(summary = "任务复盘", description = "任务复盘")
    public CommonResult<String> review(@Parameter(name = "ids", description = "盘点任务id", required = true) @RequestBody List<String> ids) throws Exception {
        // Same pattern as confirm: the id list goes straight to the manager, which produces the
        // returned result.
        return baseService.review(ids);
    }

    @PostMapping("/cancel")
    @Operation(summary = "取消任务", description = "取消任务")
    public CommonResult<String> cancel(@Parameter(name = "ids", description = "盘点任务id", required = true) @RequestBody List<String> ids) throws Exception {
        // Cancellation rules live in the manager; the canCancel flag computed in query is only
        // informational for the caller.
        return baseService.cancel(ids);
    }

    /**
     * 根据容器编号取消盘点任务
     *
     */
    @GetMapping("/cancelTaskByLpnNo")
    @Operation(summary = "根据容器编号取消盘点任务", description = "根据容器编号取消盘点任务")
    public CommonResult<String> cancelTaskByLpnNo(@Parameter(name = "lpnNo", description = "容器编号", required = true) @RequestParam String lpnNo) throws Exception {
        // Assert.isTrue throws IllegalArgumentException carrying the localized message when lpnNo
        // is empty, so the manager is never called with it.
        Assert.isTrue(StringUtil.isNotEmpty(lpnNo), I18nUtil.getMessage("WMS_B5140A5F", LocaleContextHolder.getLocale()));
        return baseService.cancelTaskByLpnNo(lpnNo);
    }

    /**
     * 新增,拷贝数据
     *
     */
    @GetMapping(value = "/copy")
    @Operation(summary = "复制一条数据", description = "复制一条数据")
    public CommonResult<String> save(@Parameter(name = "id", description = "盘点任务对象主键", required = true) @RequestParam String id,
                                     @Parameter(name = "ignoreFields", description = "忽略的字段", required = true) @RequestParam Optional<String> ignoreFields) throws Exception {
        // This overload of save is mapped to GET /copy and inserts a duplicate of an existing
        // task.
        WmsInventoryTask wmsInventoryTask = baseService.get(id);
        if (BeanUtils.isEmpty(wmsInventoryTask)) {
            return CommonResult.error().message(I18nUtil.getMessage("WMS_7C6E9C1C", LocaleContextHolder.getLocale()));
        }
        // Clearing the id makes the following save insert a new row instead of overwriting the
        // source task.
        wmsInventoryTask.setId(null);

        // ignoreFields is a comma-separated list of property names, each set to null on the copy;
        // "code,state" nulls both, and an absent parameter becomes "" and skips this step.
        if (StringUtil.isNotEmpty(ignoreFields.orElse(""))) {
            String[] fields = ignoreFields.orElse("").split(",");
            for (String field : fields) {
                BeanUtils.setProperty(wmsInventoryTask, field, null);
            }
        }
        baseService.save(wmsInventoryTask);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_20A49536", LocaleContextHolder.getLocale()));
    }

    /**
     * 更新数据
     *
     */
    @GetMapping("/updateData")
    @Operation(summary = "更新数据", description = "更新数据")
    public CommonResult<String> updateData(@Parameter(name = "ids", description = "主表信息对象主键", required = true) @RequestParam String ids,
                                           @Parameter(name = "field", description = "要更新的字段", required = true) @RequestParam String field,
                                           @Parameter(name = "value", description = "更新的值", required = true) @RequestParam Object value) throws Exception {
        // 字段名会直接拼入SQL，只允许普通列名
        if (field == null || !field.matches("[A-Za-z0-9_]+")) {
            return CommonResult.error().message("Invalid field name");
        }
        // Uses a string-column UpdateWrapper, so field and the id_ column are raw column names;
        // ids "a,b" becomes id_ IN ('a','b') and all matching rows get field set to value.
        UpdateWrapper<WmsInventoryTask> update = new UpdateWrapper<>();
        update.set(field, value);
        update.in("id_", Arrays.asList(ids.split(",")));
        baseService.update(update);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
    }

    /**
     * 导出查询结果
     *
     */
    @PostMapping(value = "exportByFilter", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据QueryFilter导出数据", description = "根据QueryFilter导出数据")
    public void exportByFilter(HttpServletResponse response,
                               @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields,
                               @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsInventoryTask> filter) throws Exception {
        // Exports every row matching the filter in one pass, without paging, then writes the
        // spreadsheet straight to the response.
        List<WmsInventoryTask> queryData = baseService.queryNoPage(filter);
        ExcelUtil.exportData(response, ignoreFields.orElse(""), queryData, WmsInventoryTask.class);
    }

    /**
     * 导入任务数据
     *
     */
    @PostMapping(value = "importData", produces = "application/json; charset=utf-8")
    @Operation(summary = "导入数据", description = "导入数据")
    public CommonResult<String> importData(@Parameter(name = "files", description = "上传的文件流") @RequestBody List<MultipartFile> file) throws Exception {
        // Only the first uploaded file is parsed and any further files are ignored; an empty list
        // makes get(0) throw IndexOutOfBoundsException.
        List<WmsInventoryTask> data = ExcelUtil.resolveData(file.get(0), WmsInventoryTask.class);
        // Parsed rows are saved or updated in batch, so whether each row is inserted or updated
        // depends on its id.
        baseService.saveOrUpdateBatch(data);
        return new CommonResult<String>(true, I18nUtil.getMessage("WMS_B6D16A81", LocaleContextHolder.getLocale()));
    }

    /**
     * 根据id集合,批量删除
     *
     */
    @DeleteMapping("/deleteByIds")
    @Operation(summary = "根据id集合批量删除")
    public CommonResult<String> deleteByIds(
            @Parameter(name = "ids", description = "实体集合") @RequestParam String ids) {
        // Ids arrive as one comma-separated string, split here; the result carries no message.
        baseService.deleteByIds(Arrays.asList(ids.split(",")));
        return new CommonResult<String>();
    }

    @GetMapping("/getByLocationCode")
    @Operation(summary = "根据库位编号获取盘点任务", description = "根据库位编号获取盘点任务")
    public CommonResult<WmsInventoryTask> getByLocationCode(@Parameter(name = "locationCode", description = "库位编号", required = true) @RequestParam(required = true) String locationCode) throws Exception {

        // Only tasks whose state equals the SUBMIT code count as active for this lookup.
        List<String> stateList = new ArrayList<>();
        stateList.add(InventoryStatusEnum.SUBMIT.getCode());
        List<WmsInventoryTask> taskList = baseService.list(new LambdaQueryWrapper<WmsInventoryTask>().eq(WmsInventoryTask::getLocationCode, locationCode).in(WmsInventoryTask::getState, stateList));
        // Zero matching tasks fails with the localized message formatted with the location code.
        Assert.isTrue(BeanUtils.isNotEmpty(taskList), String.format(I18nUtil.getMessage("WMS_57B32983", LocaleContextHolder.getLocale()), locationCode));
        // Together with the check above this requires exactly one submitted task per location; two
        // or more also fail the assertion.
        Assert.isTrue(taskList.size() == 1, String.format(I18nUtil.getMessage("WMS_C7ED984F", LocaleContextHolder.getLocale()), locationCode));
        WmsInventoryTask task = taskList.get(0);
        // Stock lines are attached only when some exist, so a task without lines keeps whatever
        // inventoryStocks it already had.
        List<WmsInventoryStock> stocks = getByTask(task.getId());
        if (BeanUtils.isNotEmpty(stocks)) {
            task.setInventoryStocks(stocks);
        }
        return CommonResult.ok().value(task);

    }

    /**
     * Loads a task's stock lines ordered by state ascending, so lines come back grouped by state.
     */
    private List<WmsInventoryStock> getByTask(String taskId) throws Exception {
        return wmsInventoryStockManager.list(
                new LambdaQueryWrapper<WmsInventoryStock>().eq(WmsInventoryStock::getTaskId, taskId).orderByAsc(WmsInventoryStock::getState));
    }
    
    /**
     * Mirrors getByLocationCode but matches on container number, requiring exactly one submitted
     * task.
     */
    @GetMapping("/getByLpnNo")
    @Operation(summary = "根据容器编号获取盘点任务", description = "根据容器编号获取盘点任务")
    public CommonResult<WmsInventoryTask> getByLpnNo(@Parameter(name = "lpnNo", description = "容器编号", required = true) @RequestParam(required = true) String lpnNo) throws Exception {
        List<String> stateList = new ArrayList<>();
        stateList.add(InventoryStatusEnum.SUBMIT.getCode());
        List<WmsInventoryTask> taskList = baseService.list(new LambdaQueryWrapper<WmsInventoryTask>().eq(WmsInventoryTask::getLpnNo, lpnNo).in(WmsInventoryTask::getState, stateList));
        Assert.isTrue(BeanUtils.isNotEmpty(taskList), String.format(I18nUtil.getMessage("WMS_5DDE0800", LocaleContextHolder.getLocale()), lpnNo));
        Assert.isTrue(taskList.size() == 1, String.format(I18nUtil.getMessage("WMS_FAC467B3", LocaleContextHolder.getLocale()), lpnNo));
        WmsInventoryTask task = taskList.get(0);
        List<WmsInventoryStock> stocks = getByTask(task.getId());
        if (BeanUtils.isNotEmpty(stocks)) {
            task.setInventoryStocks(stocks);
        }
        return CommonResult.ok().value(task);
        
    }
    
    /**
     * WCS回调通知任务完成
     **/
    @PostMapping("/noticeCompleteTask")
    @Operation(summary = "WCS回调通知任务完成")
    public CommonResult<String> noticeCompleteTask(@RequestBody WmsWcsTaskOpenDto wcsTask) {
        // Callback endpoint for WCS completion notices; the DTO is passed to the manager and
        // success is returned unless that call throws.
        baseService.noticeCompleteTask(wcsTask);
        return CommonResult.ok();
    }
    
   
}
