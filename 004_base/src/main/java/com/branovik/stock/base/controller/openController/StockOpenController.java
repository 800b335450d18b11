/*
 * Exposes warehouse stock operations as HTTP endpoints under a configurable prefix, for other
 * modules to call. Each handler follows the same path: it converts the incoming open DTO or
 * request parameters into internal types with DtoAssembler and calls one collaborator. It then
 * converts any returned entities back into open DTOs and wraps them in a CommonResult. The lock
 * endpoints first turn their string codes into history-type and business-type enums through
 * getByCode. The controller keeps no state of its own beyond its injected collaborators, so calls
 * need no particular order here.
 */
package com.branovik.stock.base.controller.openController;

import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.annotation.OpenApi;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.model.CommonResult;
import com.branovik.base.model.OrderGoodsInfo;
import com.branovik.base.query.PageList;
import com.branovik.base.util.DtoAssembler;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.base.controller.openController.dto.AddStockHistoriesOpenDto;
import com.branovik.stock.base.controller.openController.dto.QueryStocksOpenDto;
import com.branovik.stock.base.controller.openController.dto.WmsStockInfoOpenDto;
import com.branovik.stock.base.controller.openController.dto.WmsStockQueryOpenDto;
import com.branovik.stock.base.controller.openController.dto.WmsStockVoOpenDto;
import com.branovik.stock.base.dto.UpdateStockLocationDto;
import com.branovik.stock.base.dto.WmsStockDto;
import com.branovik.stock.base.handler.StockOperateDispatcher;
import com.branovik.stock.base.manager.WmsStockGhostManager;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.vo.QueryStocksVO;
import com.branovik.stock.base.vo.StocktakeVO;
import com.branovik.stock.base.vo.WmsStockVO;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;

import java.util.List;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * WMS库存表 对外接口
 */
@RestController
@RequestMapping("/${openApi.prefix}/stock/operate/v1/")
@Tag(name = "库存模块对外提供接口")
@ApiGroup(group = {"group_stock_base"})
@OpenApi(moduleName = "库存管理", function = "库存对外操作接口")
public class StockOpenController {

    // Stock manager that serves every endpoint except ghostification and the two v3.0 operate
    // endpoints; almost all business rules, checks and persistence sit behind its methods.
    @Resource
    private WmsStockManager wmsStockManager;
    // Used only by the ghostification endpoint to create ghost stock data for a container.
    @Resource
    private WmsStockGhostManager wmsStockGhostManager;
    /** v3.0 库存统一操作入口 */
    @Resource
    private StockOperateDispatcher stockOperateDispatcher;
    /** 类型转换器 */
    @Resource
    private StockOpenDtoAssembler stockOpenDtoAssembler;

    /**
     * 插入库存明细
     */
    @PostMapping(value = "/createContainerWmsStock", produces = "application/json; charset=utf-8")
    @Operation(summary = "插入容器库存明细", description = "插入容器库存明细")
    @OpenApi(description = "插入容器库存明细")
    public CommonResult<String> createContainerWmsStock(@Parameter(name = "wmsStock", description = "库存明细对象", required = true) @RequestBody WmsStockInfoOpenDto dto) {
        // The open DTO is mapped field by field onto the internal WmsStock entity so the manager
        // never sees the external type; the response carries no data, so the caller learns only
        // whether the call returned without an exception.
        WmsStock entity = DtoAssembler.convert(dto, WmsStock.class);
        wmsStockManager.createContainerWmsStock(entity);
        return CommonResult.ok();
    }

    /**
     * 根据ID查询库存详情
     */
    @GetMapping(value = "/getDetail", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据ID查询库存详情", description = "根据ID查询库存详情")
    @OpenApi(description = "根据ID查询库存详情")
    public CommonResult<WmsStockInfoOpenDto> getDetail(@Parameter(name = "id", description = "库存ID", required = true) @RequestParam("id") String id) {
        // A missing id yields null from getById, which is turned into an error result with the
        // message "stock does not exist" rather than a success result holding null.
        WmsStock entity = wmsStockManager.getById(id);
        if (entity == null) {
            return CommonResult.error("库存不存在");
        }
        // Only a found entity reaches this point, and it is converted so the caller receives the
        // open DTO shape, not the persistence entity.
        return CommonResult.success(DtoAssembler.convert(entity, WmsStockInfoOpenDto.class));
    }

    /**
     * 根据容器编号查询使用中的库存
     */
    @GetMapping(value = "/queryUseStockByLpnNo", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据容器编号查询使用中的库存", description = "根据容器编号查询使用中的库存")
    @OpenApi(description = "根据容器编号查询使用中的库存")
    public CommonResult<List<WmsStockInfoOpenDto>> queryUseStockByLpnNo(@Parameter(name = "containerCode", description = "容器编号", required = true) @RequestParam("containerCode") String containerCode) {
        // The container code goes to the manager unchanged; each returned entity is then converted
        // element by element into WmsStockInfoOpenDto, keeping the internal type out of the
        // response.
        List<WmsStock> list = wmsStockManager.queryUseStockByLpnNo(containerCode);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }

    /**
     * 根据库位编号查询使用中的库存
     */
    @GetMapping(value = "/queryUseStockByLocationCode", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据库位编号查询使用中的库存", description = "根据库位编号查询使用中的库存")
    @OpenApi(description = "根据库位编号查询使用中的库存")
    public CommonResult<List<WmsStockInfoOpenDto>> queryUseStockByLocationCode(@Parameter(name = "locationCode", description = "库位编号", required = true) @RequestParam("locationCode") String locationCode) {
        // Same pattern as the container query, keyed by a single location code instead.
        List<WmsStock> list = wmsStockManager.queryUseStockByLocationCode(locationCode);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }

    /**
     * 根据项目id和批次号获取所有库位编码
     */
    @GetMapping(value = "/getLocationCodesByProjectIdAndBatchNo", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据项目和批次查询库位编码", description = "根据项目和批次查询库位编码")
    @OpenApi(description = "根据项目和批次查询库位编码")
    public CommonResult<List<String>> getLocationCodesByProjectIdAndBatchNo(@Parameter(name = "projectId", description = "项目ID", required = true) @RequestParam("projectId") String projectId,
                                                                            @Parameter(name = "batchNo", description = "批次号") @RequestParam(value = "batchNo", required = false) String batchNo) {
        // batchNo is an optional parameter, so it can arrive as null and is passed on as null; the
        // result is already a list of plain strings, so no conversion step is needed.
        List<String> codes = wmsStockManager.getLocationCodesByProjectIdAndBatchNo(projectId, batchNo);
        return CommonResult.success(codes);
    }

    /**
     * 根据货物ID查询库位编码
     */
    @GetMapping(value = "/getLocationCodesByGoodsId", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据货物ID查询库位编码", description = "根据货物ID查询库位编码")
    @OpenApi(description = "根据货物ID查询库位编码")
    public CommonResult<List<String>> getLocationCodesByGoodsId(@Parameter(name = "goodsId", description = "货物ID", required = true) @RequestParam("goodsId") String goodsId) {
        // The goods id is the only filter; the location codes come back as strings and are
        // returned without conversion.
        List<String> codes = wmsStockManager.getLocationCodesByGoodsId(goodsId);
        return CommonResult.success(codes);
    }

    /**
     * 移库库存满足条件校验
     */
    @GetMapping(value = "/checkMoveStockByLocation", produces = "application/json; charset=utf-8")
    @Operation(summary = "移库库存满足条件校验", description = "移库库存满足条件校验")
    @OpenApi(description = "移库库存满足条件校验")
    public CommonResult<String> checkMoveStockByLocation(@Parameter(name = "whCenterId", description = "仓库id", required = true) @RequestParam("whCenterId") String whCenterId,
                                                         @Parameter(name = "projectId", description = "项目id") @RequestParam(value = "projectId", required = false) String projectId,
                                                         @Parameter(name = "locationCode", description = "库位编码", required = true) @RequestParam("locationCode") String locationCode,
                                                         @Parameter(name = "moveStockIds", description = "移库库存id") @RequestParam(value = "moveStockIds", required = false) String moveStockIds) {
        // projectId and moveStockIds are optional and may reach the manager as null; the manager's
        // CommonResult is returned as is, so its state and message reach the caller untouched and
        // the controller adds no check of its own.
        return wmsStockManager.checkMoveStockByLocation(whCenterId, projectId, locationCode, moveStockIds);
    }

    /**
     * 更新库存库位
     */
    @PostMapping(value = "/updateStockLocation", produces = "application/json; charset=utf-8")
    @Operation(summary = "更新库存库位", description = "更新库存库位")
    @OpenApi(description = "更新库存库位")
    public CommonResult<String> updateStockLocation(@Parameter(name = "dto", description = "更新库存库位参数", required = true) @RequestBody UpdateStockLocationDto dto) {
        // UpdateStockLocationDto is an internal DTO bound straight from the body, so unlike most
        // endpoints here there is no DtoAssembler step before the manager call.
        wmsStockManager.updateStockLocation(dto);
        return CommonResult.ok();
    }

    /**
     * 根据容器号获取入库信息
     */
    @GetMapping(value = "/getCloutInInfoByWmsTaskNo", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据容器号获取入库信息", description = "根据容器号获取入库信息")
    @OpenApi(description = "根据容器号获取入库信息")
    public CommonResult<List<OrderGoodsInfo>> getCloutInInfoByWmsTaskNo(@Parameter(name = "containerNo", description = "容器号", required = true) @RequestParam("containerNo") String containerNo) {
        // The container number from the request is the manager method's only argument, and the
        // OrderGoodsInfo list is returned without conversion.
        List<OrderGoodsInfo> list = wmsStockManager.getCloutInInfoByWmsTaskNo(containerNo);
        return CommonResult.success(list);
    }

    /**
     * 根据ID列表查询库存
     */
    @PostMapping(value = "/queryStockByIds", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据ID列表查询库存", description = "根据ID列表查询库存")
    @OpenApi(description = "根据ID列表查询库存")
    public CommonResult<List<WmsStockInfoOpenDto>> queryStockByIds(@Parameter(name = "stockIds", description = "库存ID列表", required = true) @RequestBody List<String> stockIds) {
        // An empty id list short-circuits to an empty result without calling the manager, for
        // example [] returns []; a missing body is rejected before this line, because @RequestBody
        // is required by default.
        List<WmsStock> list = stockIds.isEmpty() ? List.of() : wmsStockManager.listByIds(stockIds);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }

    /**
     * 根据箱子号查询库存
     */
    @GetMapping(value = "/queryCurrentProjectByBoxNo", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据箱子号查询库存", description = "根据箱子号查询库存")
    @OpenApi(description = "根据箱子号查询库存")
    public CommonResult<List<WmsStockInfoOpenDto>> queryCurrentProjectByBoxNo(@Parameter(name = "boxNo", description = "箱子号", required = true) @RequestParam("boxNo") String boxNo) {
        // The box number is the manager's only filter; the matching entities are converted to open
        // DTOs.
        List<WmsStock> list = wmsStockManager.queryCurrentProjectByBoxNo(boxNo);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }

    /**
     * 库存盘点
     */
    @PostMapping(value = "/stockTake", produces = "application/json; charset=utf-8")
    @Operation(summary = "库存盘点", description = "库存盘点")
    @OpenApi(description = "库存盘点")
    public CommonResult<String> stockTake(@Parameter(name = "stocktakeList", description = "盘点数据", required = true) @RequestBody List<StocktakeVO> stocktakeList) {
        // The stocktake rows are passed through unchanged; the caller gets a plain ok once the
        // manager returns without throwing.
        wmsStockManager.stockTake(stocktakeList);
        return CommonResult.ok();
    }

    /**
     * 盘点锁定--库位
     */
    @PostMapping(value = "/inventoryLockStockByLocation", produces = "application/json; charset=utf-8")
    @Operation(summary = "盘点锁定--库位", description = "盘点锁定--库位")
    @OpenApi(description = "盘点锁定--库位")
    public CommonResult<String> inventoryLockStockByLocation(@RequestParam("type") String type,
                                                             @RequestParam("whCenterId") String whCenterId,
                                                             @RequestParam("locationCode") String locationCode,
                                                             @RequestParam("historyType") String historyType,
                                                             @RequestParam("businessType") String businessType,
                                                             @RequestParam("bizNo") String bizNo) {
        // historyType and businessType arrive as string codes and are mapped to their enums before
        // the call, while type, whCenterId, locationCode and bizNo pass through as strings; the
        // manager's result is returned directly.
        return wmsStockManager.inventoryLockStockByLocation(type, whCenterId, locationCode,
                WmsStockHistoryTypeDict.getByCode(historyType),
                BusinessTypeEnum.getByCode(businessType),
                bizNo);
    }

    /**
     * 盘点锁定--容器
     */
    @PostMapping(value = "/inventoryLockStockByLpnNo", produces = "application/json; charset=utf-8")
    @Operation(summary = "盘点锁定--容器", description = "盘点锁定--容器")
    @OpenApi(description = "盘点锁定--容器")
    public CommonResult<String> inventoryLockStockByLpnNo(@RequestParam("type") String type,
                                                          @RequestParam("whCenterId") String whCenterId,
                                                          @RequestParam("lpnNo") String lpnNo,
                                                          @RequestParam("historyType") String historyType,
                                                          @RequestParam("businessType") String businessType,
                                                          @RequestParam("bizNo") String bizNo) {
        // Same lock flow as the location variant, but it selects stock by container number instead
        // of by location code.
        return wmsStockManager.inventoryLockStockByLpnNo(type, whCenterId, lpnNo,
                WmsStockHistoryTypeDict.getByCode(historyType),
                BusinessTypeEnum.getByCode(businessType),
                bizNo);
    }

    /**
     * 盘点锁定--库存ID
     */
    @PostMapping(value = "/inventoryLockStockByIds", produces = "application/json; charset=utf-8")
    @Operation(summary = "盘点锁定--库存ID", description = "盘点锁定--库存ID")
    @OpenApi(description = "盘点锁定--库存ID")
    public CommonResult<String> inventoryLockStockByIds(@RequestBody List<String> stockIds, @RequestParam("type") String type,
                                                        @RequestParam("whCenterId") String whCenterId,
                                                        @RequestParam("historyType") String historyType,
                                                        @RequestParam("businessType") String businessType,
                                                        @RequestParam("bizNo") String bizNo) {
        // The stock ids come from the JSON body and all other arguments from the query string, so
        // one request carries both; the codes are mapped to enums just as in the other lock
        // endpoints.
        return wmsStockManager.inventoryLockStockByIds(stockIds, type, whCenterId,
                WmsStockHistoryTypeDict.getByCode(historyType),
                BusinessTypeEnum.getByCode(businessType),
                bizNo);
    }

    /**
     * 根据容器号获取盘点锁定库存
     */
    @PostMapping(value = "/getStockTakeLockByLpnNos", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据容器号获取盘点锁定库存", description = "根据容器号获取盘点锁定库存")
    @OpenApi(description = "根据容器号获取盘点锁定库存")
    public CommonResult<List<WmsStockInfoOpenDto>> getStockTakeLockByLpnNos(@RequestBody List<String> lpnNos) {
        // The whole list of container numbers goes to the manager in one call, and the locked
        // stock it returns is converted to open DTOs.
        List<WmsStock> list = wmsStockManager.getStockTakeLockByLpnNos(lpnNos);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }


    /**
     * 移库库存锁定
     */
    @GetMapping(value = "/moveLockStockByLocation", produces = "application/json; charset=utf-8")
    @Operation(summary = "移库库存锁定--库位编码", description = "移库库存锁定")
    @OpenApi(description = "移库库存锁定--库位编码")
    public CommonResult<String> moveLockStockByLocation(@RequestParam("type") String type, @RequestParam("whCenterId") String whCenterId,
                                                        @RequestParam(value = "projectId", required = false) String projectId,
                                                        @RequestParam("locationCode") String locationCode,
                                                        @RequestParam("historyType") String historyType,
                                                        @RequestParam("businessType") String businessType,
                                                        @RequestParam("bizNo") String bizNo) {
        // This lock is mapped to GET but still changes state through the manager; projectId is
        // optional and may be null, and the two codes are mapped to enums before the call.
        return wmsStockManager.moveLockStockByLocation(type, whCenterId, projectId, locationCode,
                WmsStockHistoryTypeDict.getByCode(historyType),
                BusinessTypeEnum.getByCode(businessType),
                bizNo);
    }

    /**
     * 移库库存锁定
     */
    @GetMapping(value = "/moveLockStockByLpnNo", produces = "application/json; charset=utf-8")
    @Operation(summary = "移库库存锁定--容器编码", description = "移库库存锁定")
    @OpenApi(description = "移库库存锁定--容器编码")
    public CommonResult<String> moveLockStockByLpnNo(@RequestParam("type") String type, @RequestParam("whCenterId") String whCenterId,
                                                     @RequestParam(value = "projectId", required = false) String projectId,
                                                     @RequestParam("lpnNo") String lpnNo,
                                                     @RequestParam("historyType") String historyType,
                                                     @RequestParam("businessType") String businessType,
                                                     @RequestParam("bizNo") String bizNo) {
        // Mirrors the location-based move lock, with the container number as the selector and the
        // same optional projectId.
        return wmsStockManager.moveLockStockByLpnNo(type, whCenterId, projectId, lpnNo,
                WmsStockHistoryTypeDict.getByCode(historyType),
                BusinessTypeEnum.getByCode(businessType),
                bizNo);
    }

    /**
     * 容器编号获取当前项目所有库存
     */
    @GetMapping(value = "/queryCurrentProjectByLpnNo", produces = "application/json; charset=utf-8")
    @Operation(summary = "容器编号获取当前项目所有库存", description = "容器编号获取当前项目所有库存")
    @OpenApi(description = "容器编号获取当前项目所有库存")
    public CommonResult<List<WmsStockInfoOpenDto>> queryCurrentProjectByLpnNo(@Parameter(name = "containerCode", description = "容器编号", required = true) @RequestParam("containerCode") String containerCode) {
        // The container code is passed through unchanged, and the returned entities are converted
        // to open DTOs.
        List<WmsStock> list = wmsStockManager.queryCurrentProjectByLpnNo(containerCode);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }

    /**
     * 根据容器锁定库存
     */
    @PostMapping(value = "/lockOutStock", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据容器锁定库存", description = "根据容器锁定库存")
    @OpenApi(description = "根据容器锁定库存")
    public CommonResult<List<WmsStockVoOpenDto>> lockOutStock(@Parameter(name = "wmsStockDto", description = "库存参数对象", required = true) @RequestBody WmsStockQueryOpenDto dto) {
        // The open query is converted to the internal WmsStockDto; the manager returns WmsStockVO
        // rows, which are converted to WmsStockVoOpenDto, a different response shape from the
        // WmsStockInfoOpenDto used by most other endpoints.
        WmsStockDto param = DtoAssembler.convert(dto, WmsStockDto.class);
        List<WmsStockVO> list = wmsStockManager.lockOutStock(param);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockVoOpenDto.class));
    }

    /**
     * 查询出库库存
     */
    @PostMapping(value = "/queryOutStock", produces = "application/json; charset=utf-8")
    @Operation(summary = "查询出库库存", description = "查询出库库存")
    @OpenApi(description = "查询出库库存")
    public CommonResult<List<WmsStockInfoOpenDto>> queryOutStock(@Parameter(name = "wmsStockDtos", description = "库存查询参数列表", required = true) @RequestBody List<WmsStockQueryOpenDto> dtoList) {
        // Every query element is converted, and the whole list goes to the manager in a single
        // call rather than one call per element.
        List<WmsStockDto> params = DtoAssembler.convertList(dtoList, WmsStockDto.class);
        List<WmsStock> list = wmsStockManager.queryOutStock(params);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }

    /**
     * 校验容器出库库存数量
     */
    @PostMapping(value = "/verifyContainerWmsStock", produces = "application/json; charset=utf-8")
    @Operation(summary = "校验容器出库库存数量", description = "校验容器出库库存数量")
    @OpenApi(description = "校验容器出库库存数量")
    public CommonResult<List<WmsStockInfoOpenDto>> verifyContainerWmsStock(@Parameter(name = "wmsStock", description = "出库库存明细对象", required = true) @RequestBody WmsStockInfoOpenDto dto) {
        WmsStock entity = DtoAssembler.convert(dto, WmsStock.class);
        // The manager returns its own CommonResult wrapping entities, so its state and message can
        // signal a failed check even when a list is present.
        CommonResult<List<WmsStock>> result = wmsStockManager.verifyContainerWmsStock(entity);
        // The manager's state and message are kept; only the list is converted.
        return new CommonResult<>(result.getState(), result.getMessage(), DtoAssembler.convertList(result.getValue(), WmsStockInfoOpenDto.class));
    }

    /**
     * 分页查询库存
     */
    @PostMapping(value = "/queryStocks", produces = "application/json; charset=utf-8")
    @Operation(summary = "分页查询库存", description = "分页查询库存")
    @OpenApi(description = "分页查询库存")
    public CommonResult<PageList<WmsStockInfoOpenDto>> queryStocks(@Parameter(name = "queryStocksDto", description = "查询参数", required = true) @RequestBody QueryStocksOpenDto dto) {
        // The open query DTO is converted to QueryStocksVO, the form the manager's paging query
        // accepts.
        QueryStocksVO vo = DtoAssembler.convert(dto, QueryStocksVO.class);
        PageList<WmsStock> pageList = wmsStockManager.queryStocks(vo);
        // A new PageList is built because only the row type changes; the four fields below copy
        // the paging data across, since a PageList left without them would not describe the page
        // that was fetched.
        PageList<WmsStockInfoOpenDto> result = new PageList<>();
        result.setRows(DtoAssembler.convertList(pageList.getRows(), WmsStockInfoOpenDto.class));
        // Total, page and page size are copied unchanged, so a result with total 45, page 2 and
        // pageSize 20 reaches the caller with those same numbers while only the rows change type.
        result.setTotal(pageList.getTotal());
        result.setPage(pageList.getPage());
        result.setPageSize(pageList.getPageSize());
        return CommonResult.success(result);
    }

    /**
     * 根据库位编码列表批量查询库存
     */
    @PostMapping(value = "/queryStockByLocationCodes", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据库位编码列表批量查询库存", description = "根据库位编码列表批量查询库存")
    @OpenApi(description = "根据库位编码列表批量查询库存")
    public CommonResult<List<WmsStockInfoOpenDto>> queryStockByLocationCodes(@Parameter(name = "locationCodes", description = "库位编码列表", required = true) @RequestBody List<String> locationCodes) {
        // The list is joined into one comma-separated string, for example [A-01, B-02] becomes
        // "A-01,B-02", and that string goes to the same manager method the single-location
        // endpoint uses.
        List<WmsStock> list = wmsStockManager.queryUseStockByLocationCode(String.join(",", locationCodes));
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }

    /**
     * 根据容器编码列表批量查询库存
     */
    @PostMapping(value = "/queryStockByLpnNos", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据容器编码列表批量查询库存", description = "根据容器编码列表批量查询库存")
    @OpenApi(description = "根据容器编码列表批量查询库存")
    public CommonResult<List<WmsStockInfoOpenDto>> queryStockByLpnNos(@Parameter(name = "lpnNos", description = "容器编码列表", required = true) @RequestBody List<String> lpnNos) {
        // Unlike the location batch, the container list is handed to a manager method that takes
        // the list itself, with no joining step.
        List<WmsStock> list = wmsStockManager.queryUseStockByLpnNos(lpnNos);
        return CommonResult.success(DtoAssembler.convertList(list, WmsStockInfoOpenDto.class));
    }

    /**
     * 根据容器号创建库存幽灵数据
     */
    @PostMapping(value = "/ghostification", produces = "application/json; charset=utf-8")
    @Operation(summary = "根据容器号创建库存幽灵数据", description = "根据容器号创建库存幽灵数据")
    @OpenApi(description = "根据容器号创建库存幽灵数据")
    public CommonResult<String> ghostification(@Parameter(name = "containerCode", description = "容器编号", required = true) @RequestBody String containerCode) {
        // The body is bound as a plain String, so the container code is sent as the raw body text
        // rather than as a JSON object field.
        wmsStockGhostManager.ghostification(containerCode);
        return CommonResult.ok();
    }

    /**
     * 批量添加库存历史记录
     */
    @PostMapping(value = "/addStockHistories", produces = "application/json; charset=utf-8")
    @Operation(summary = "批量添加库存历史记录", description = "批量添加库存历史记录")
    @OpenApi(description = "批量添加库存历史记录")
    public CommonResult<String> addStockHistories(@Parameter(name = "addStockHistoriesDto", description = "批量添加库存历史记录参数", required = true) @RequestBody AddStockHistoriesOpenDto dto) {
        // Only the stock list is converted to entities; the history type, remark and bizNo are
        // read from the same DTO and passed alongside unchanged.
        List<WmsStock> stocks = DtoAssembler.convertList(dto.getWmsStocks(), WmsStock.class);
        wmsStockManager.addStockHistories(stocks, dto.getHistoryTypeDict(), dto.getRemark(), dto.getBizNo());
        return CommonResult.ok();
    }

    /*============================== v3.0 标准化库存操作入口 ==============================*/

    /**
     * 库存统一操作（v3.0 标准化入口，供 Feign 调用）
     *
     * @param dto 库存操作请求
     * @return CommonResult
     */
    @PostMapping(value = "/operate", produces = "application/json; charset=utf-8")
    @Operation(summary = "库存统一操作", description = "库存统一操作（v3.0 标准化入口，供 Feign 调用）")
    @OpenApi(description = "库存统一操作（v3.0 标准化入口）")
    public CommonResult<String> operate(@Parameter(name = "dto", description = "库存操作统一请求参数", required = true)
                                        @RequestBody StockOperateDto dto) {
        // The dispatcher receives the request as is; any exception it throws propagates, so the ok
        // result is returned only after dispatch completes normally.
        stockOperateDispatcher.dispatch(dto);
        return CommonResult.ok();
    }

    /**
     * 库存批量统一操作（v3.0 标准化入口，单事务多记录）
     *
     * @param dtos 库存操作请求列表
     * @return CommonResult
     */
    @PostMapping(value = "/operateBatch", produces = "application/json; charset=utf-8")
    @Operation(summary = "库存批量统一操作", description = "库存批量统一操作（v3.0 标准化入口，单事务多记录）")
    @OpenApi(description = "库存批量统一操作（v3.0 标准化入口）")
    public CommonResult<String> operateBatch(@Parameter(name = "dtos", description = "库存操作统一请求参数列表", required = true)
                                             @RequestBody List<StockOperateDto> dtos) {
        // The whole list is passed in one dispatchBatch call rather than looped here, so how the
        // records are grouped and processed together is left to the dispatcher.
        stockOperateDispatcher.dispatchBatch(dtos);
        return CommonResult.ok();
    }
}
