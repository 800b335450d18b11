/*
 * Exposes two open-API HTTP endpoints for stock-count tasks under a path whose prefix comes from
 * the openApi.prefix property. A POST receives a WCS task-completion callback as a JSON body, and
 * a GET cancels count tasks by container number. Both endpoints pass their input straight to one
 * injected manager, which is the controller's only state, and they add no checks of their own.
 */
package com.branovik.stock.check.controller.openController;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.annotation.OpenApi;
import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.WmsWcsTaskOpenDto;
import com.branovik.stock.check.manager.WmsInventoryTaskManager;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>Description: 库存模块外用对外提供操作任务接口类</p>
 */
@RestController
@RequestMapping("/${openApi.prefix}/stock/inventoryTask/v1/")
@Tag(name = "库存模块对外提供接口-盘点任务")
@ApiGroup(group = "group_stock_check")
@OpenApi(moduleName = "库存模块", function = "盘点任务对外操作接口")
public class InventoryTaskOpenController {

    /**
     * Injected by the container and shared by both endpoints, which do all their work through it.
     */
    @Resource
    private WmsInventoryTaskManager wmsInventoryTaskManager;

    /**
     * WCS回调通知任务完成
     *
     * @param wcsTask WCS任务
     * @return CommonResult<String>
     */
    @PostMapping(value = "/noticeCompleteTask", produces = "application/json; charset=utf-8")
    @Operation(summary = "WCS回调通知任务完成", description = "WCS回调通知任务完成")
    @OpenApi(description = "WCS回调通知任务完成")
    public CommonResult<String> noticeCompleteTask(@Parameter(name = "wcsTask", description = "WCS任务", required = true) @RequestBody WmsWcsTaskOpenDto wcsTask) {
        // The manager returns nothing here, so the ok result below is sent only when this call
        // completes without throwing.
        wmsInventoryTaskManager.noticeCompleteTask(wcsTask);
        return CommonResult.ok();
    }

    /**
     * 根据容器编号取消盘点任务
     *
     * @param lpnNo 容器编号
     * @return CommonResult<String>
     * @throws Exception 异常
     */
    @GetMapping(value = "/cancelTaskByLpnNo", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据容器编号取消盘点任务", description = "根据容器编号取消盘点任务")
    @OpenApi(description = "根据容器编号取消盘点任务")
    public CommonResult<String> cancelTaskByLpnNo(@Parameter(name = "lpnNo", description = "容器编号", required = true) @RequestParam String lpnNo) throws Exception {
        // The manager's result is returned unchanged, so it decides success or failure; any
        // exception it throws leaves the handler.
        return wmsInventoryTaskManager.cancelTaskByLpnNo(lpnNo);
    }

}
