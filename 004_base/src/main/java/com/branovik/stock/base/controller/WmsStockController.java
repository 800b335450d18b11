/*
 * Serves the HTTP endpoints for stock detail rows: paged and filtered reads, Excel exports and
 * imports, and stock changes such as inbound, container outbound, locking, adjusting, freezing,
 * moving, owner transfer and stocktake. Many writes are first turned into an operation object by
 * stockDtoAssembler and then handed to stockOperateDispatcher.dispatch; other writes and nearly
 * all reads call the inherited baseService directly. Data from other services (container goods,
 * non-storage locations, containers, cargo locations, project locations, warehouse managers) comes
 * through stockFeignUtil and becomes extra QueryFilter conditions before the query runs. Warehouse
 * scoping is changed only inside try-with-resources blocks from WhcenterIdHandler, so a temporary
 * warehouse id or an ignore flag is released when the block ends. The lock endpoints resolve
 * history and business type codes to enums and assert on them before any manager call.
 */
package com.branovik.stock.base.controller;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.collection.CollUtil;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.branovik.apiscan.annotation.ApiScan;
import com.branovik.base.annotation.ApiGroup;
import com.branovik.base.annotation.ResourcePermissionCheck;
import com.branovik.base.context.WmsContext;
import com.branovik.base.controller.BaseController;
import com.branovik.base.enums.stock.BusinessTypeEnum;
import com.branovik.base.enums.stock.WmsStockHistoryTypeDict;
import com.branovik.base.enums.store.CargoLocationsStatus;
import com.branovik.base.enums.store.GoodsTypeDict;
import com.branovik.base.enums.store.InContainerTypeEnum;
import com.branovik.base.handler.WhcenterIdHandler;
import com.branovik.base.handler.WhcenterIdIgnoreResult;
import com.branovik.base.handler.WhcenterSwitchResult;
import com.branovik.base.i18n.I18nUtil;
import com.branovik.base.model.CommonResult;
import com.branovik.base.model.OrderGoodsInfo;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.PageBean;
import com.branovik.base.query.PageList;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.BeanUtils;
import com.branovik.base.util.QueryFilterOrderUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.base.util.wms.ProjectUtils;
import com.branovik.stock.base.dto.AddStockHistoriesDto;
import com.branovik.stock.base.dto.ReleaseOutLockDto;
import com.branovik.stock.base.dto.StockAdjustDataDto;
import com.branovik.stock.base.dto.UpdateStockLocationDto;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsContainersOpenDto;
import com.branovik.stock.base.dto.WmsGoodsOpenDto;
import com.branovik.stock.base.dto.WmsProjectCargoLocationsOpenDto;
import com.branovik.stock.base.dto.WmsStockDto;
import com.branovik.stock.base.handler.StockOperateDispatcher;
import com.branovik.stock.base.manager.WmsStockManager;
import com.branovik.stock.base.model.WmsStock;
import com.branovik.stock.base.util.StockFeignUtil;
import com.branovik.stock.base.vo.BatchStockAdjustData;
import com.branovik.stock.base.vo.BatchStockRealseOutOfLockData;
import com.branovik.stock.base.vo.GoodsBarCodeCheckInfoVO;
import com.branovik.stock.base.vo.LocationStockVO;
import com.branovik.stock.base.vo.LockStockHistoryVO;
import com.branovik.stock.base.vo.QueryStocksVO;
import com.branovik.stock.base.vo.StockByBarcodeStatVO;
import com.branovik.stock.base.vo.StockCacheVO;
import com.branovik.stock.base.vo.StockCheckVo;
import com.branovik.stock.base.vo.StockMoveVO;
import com.branovik.stock.base.vo.StockOutVO;
import com.branovik.stock.base.vo.StocktakeVO;
import com.branovik.stock.base.vo.TransOwnerVO;
import com.branovik.stock.base.vo.WmsStockExcelSummaryVO;
import com.branovik.stock.base.vo.WmsStockExcelSummaryYHPVO;
import com.branovik.stock.base.vo.WmsStockExcelVO;
import com.branovik.stock.base.vo.WmsStockExcelYHPVO;
import com.branovik.stock.base.vo.WmsStockImportVO;
import com.branovik.stock.base.vo.WmsStockVO;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.tags.Tag;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletResponse;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.util.Assert;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

import poi.easypoi.util.ExcelUtils;
import poi.util.ExcelUtil;

/**
 * Every path below is relative to /wmsStock/v1/. The baseService used throughout is inherited from
 * BaseController, typed here with WmsStockManager and WmsStock.
 */
@RestController
@RequestMapping("/wmsStock/v1/")
@Tag(name = "库存明细")
@ApiGroup(group = "group_store")
public class WmsStockController extends BaseController<WmsStockManager, WmsStock> {
    /**
     * Supplies the current warehouse id. partnerQuery and exportByPartnerFilter use it as the
     * owner id filter, and queryMovePage uses it to find the warehouse manager when the caller is
     * an admin.
     */
    @Resource
    WmsContext wmsContext;

    /**
     * Gateway to other services. The controller uses it for non-storage locations, goods of the
     * container type, a container by code, cargo locations by code, a warehouse manager id and
     * project cargo locations.
     */
    @Resource
    StockFeignUtil stockFeignUtil;

    /**
     * Runs the stock operations built by stockDtoAssembler. Endpoints that dispatch do not call
     * the manager for the write themselves; freeze, thaw and adjust re-read the row afterwards to
     * build their reply.
     */
    @Resource
    StockOperateDispatcher stockOperateDispatcher;

    /**
     * Has one from* method per operation kind (inbound, container outbound, lock, unlock, adjust,
     * freeze, thaw, move, owner transfer, release, stocktake, stock out) and turns request data
     * into the object the dispatcher receives.
     */
    @Resource
    StockDtoAssembler stockDtoAssembler;


    /**
     * 分页查询列表
     * @param queryFilter 通用查询参数对象
     * @return {PageList<T>} 通用返回结果
     */

    @ApiScan("库存明细分页查询")
    @PostMapping(value = "/query", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "分页查询结果")
    @ResourcePermissionCheck
    public PageList<WmsStock> query(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter) {
        // Runs before the warehouse lookup, so the ordering change applies on both query paths
        // below.
        QueryFilterOrderUtil.addQueryOrderIdField(queryFilter);
        // 解析仓库ID
        String queryWhcenterId = null;
        // The warehouse id is the value of the first query condition whose property is exactly
        // "whcenterId", turned into a String with toString, so a numeric value such as 101 becomes
        // "101". Without such a condition, or with an empty filter, queryWhcenterId stays null.
        if (BeanUtils.isNotEmpty(queryFilter) && BeanUtils.isNotEmpty(queryFilter.getQuerys())) {
            queryWhcenterId = queryFilter.getQuerys().stream().filter(s -> s.getProperty().equals("whcenterId"))
                    .findFirst().map(s -> s.getValue().toString()).orElse(null);
        }
        // 执行查询
        if (StringUtil.isNotEmpty(queryWhcenterId)) {
            // The switched warehouse id is in effect only inside this block and is closed when the
            // query returns or throws. The catch wraps any exception, runtime ones included, in a
            // new RuntimeException.
            try (WhcenterSwitchResult whcenterSwitchResult = WhcenterIdHandler.switchTempWhcenterId(queryWhcenterId)) {
                return baseService.query(queryFilter);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            // With no whcenterId condition, the query runs under whatever warehouse context the
            // request already has.
            return baseService.query(queryFilter);
        }
    }

    /**
     * Same flow as query, with one added step: the optional isStorage flag can exclude locations
     * that are not storage locations.
     */
    @PostMapping(value = "/queryStorage", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "分页查询结果")
    @ResourcePermissionCheck
    public PageList<WmsStock> queryStorage(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter,
            @Parameter(name = "isStorage", description = "是否存储位")
            @RequestParam(required = false) Optional<Boolean> isStorage) {
        QueryFilterOrderUtil.addQueryOrderIdField(queryFilter);
        // A missing isStorage parameter counts as false, so the extra exclusion applies only when
        // the caller sends true.
        boolean storageLocation = isStorage.orElse(false);
        if (storageLocation) {
            // The NOT IN condition is added before the warehouse id is read, and the id lookup
            // below does not depend on it.
            handStorageLocation(queryFilter);
        }
        // 解析仓库ID
        String queryWhcenterId = null;
        if (BeanUtils.isNotEmpty(queryFilter) && BeanUtils.isNotEmpty(queryFilter.getQuerys())) {
            queryWhcenterId = queryFilter.getQuerys().stream().filter(s -> s.getProperty().equals("whcenterId"))
                    .findFirst().map(s -> s.getValue().toString()).orElse(null);
        }
        // 执行查询
        if (StringUtil.isNotEmpty(queryWhcenterId)) {
            try (WhcenterSwitchResult whcenterSwitchResult = WhcenterIdHandler.switchTempWhcenterId(queryWhcenterId)) {
                return baseService.query(queryFilter);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        } else {
            return baseService.query(queryFilter);
        }
    }

    /**
     * Passes the request VO straight to the manager, with no ordering change and no warehouse
     * switch here.
     */
    @PostMapping(value = "/queryStocks", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "查询库存明细（按一定条件）")
    @ResourcePermissionCheck
    public PageList<WmsStock> queryStocks(@RequestBody QueryStocksVO queryStocksVO) {
        return baseService.queryStocks(queryStocksVO);
    }

    @PostMapping(value = "/addStockHistoriesBatch", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "批量添加库存历史记录(DTO)")
    public CommonResult<String> addStockHistoriesBatch(@RequestBody AddStockHistoriesDto addStockHistoriesDto) {
        // Writes history records only for the stocks in the DTO, using the DTO's history type,
        // remark and business number. The dispatcher is not involved.
        baseService.addStockHistories(addStockHistoriesDto.getWmsStocks(), addStockHistoriesDto.getHistoryTypeDict(),
                addStockHistoriesDto.getRemark(), addStockHistoriesDto.getBizNo());
        return CommonResult.ok();
    }

    /**
     * Used by queryStorage when isStorage is true and always by queryInventoryPage.
     */
    private void handStorageLocation(QueryFilter<WmsStock> queryFilter) {
        // Fetches the locations that are not storage locations from the remote service.
        List<WmsCargoLocationsOpenDto> list = stockFeignUtil.queryNotStorageLocations();
        // When the remote list is empty or null, no condition is added and rows in every location
        // stay in the result.
        if (BeanUtils.isNotEmpty(list)) {
            List<String> notExistLocationIds = list.stream().map(WmsCargoLocationsOpenDto::getId).collect(Collectors.toList());
            // The ids are added as a LOCATION_ID_ NOT IN condition in the "isStorage" group. For
            // example, remote ids L1 and L2 keep only rows whose location is neither L1 nor L2.
            queryFilter.addFilter("LOCATION_ID_", notExistLocationIds, QueryOP.NOT_IN, FieldRelation.AND, "isStorage");
        }
    }

    @PostMapping(value = "/partnerQuery", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "合作伙伴维度分页查询结果")
    @ResourcePermissionCheck
    public PageList<WmsStock> partnerQuery(
            @Parameter(name = "queryFilter", description = "合作伙伴维度分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter) {
        QueryFilterOrderUtil.addQueryOrderIdField(queryFilter);
        // The current warehouse id from the context is used as the owner id, so a partner sees
        // only stock it owns.
        String currentPartnerId = wmsContext.getCurrentWhcenterId(true);
        // The OWNER_ID_ equality in the "partner" group is what limits the rows once normal
        // warehouse scoping is turned off below.
        queryFilter.addFilter("OWNER_ID_", currentPartnerId, QueryOP.EQUAL, FieldRelation.AND, "partner");
        // The ignore flag set on the thread is closed by try-with-resources, so later work on the
        // same thread is scoped by warehouse again. Exceptions are rethrown wrapped in
        // RuntimeException.
        try (WhcenterIdIgnoreResult whcenterIgnoreResult = WhcenterIdHandler.setThreadLocalIgnore()) {
            return baseService.partnerQuery(queryFilter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 空容器库存查询
     * @param queryFilter 通用查询参数对象
     * @return {PageList<T>} 通用返回结果
     */
    @ApiScan("空容器列表查询")
    @PostMapping(value = "/queryByContainers", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "分页查询结果--空容器")
    @ResourcePermissionCheck
    public PageList<WmsStock> queryByContainers(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter,
            @Parameter(name = "type", description = "容器类型")
            @RequestParam(required = false) Optional<String> type) {
        // The container filter is built in three steps: container goods codes, a fallback when
        // there are none, then an optional narrowing by container type.
        QueryFilterOrderUtil.addQueryOrderIdField(queryFilter);
        // Looks up all goods of type CONTAINER remotely. Their codes decide which stock rows count
        // as container stock.
        List<WmsGoodsOpenDto> list = stockFeignUtil.queryGoodsByGoodsType(GoodsTypeDict.CONTAINER);
        if (BeanUtils.isNotEmpty(list)) {
            // Codes go through a Set so a code listed twice appears once in the IN list.
            Set<String> goodsCodes = list.stream().map(WmsGoodsOpenDto::getGoodsCode).collect(Collectors.toSet());
            queryFilter.addFilter("GOODS_CODE_", new ArrayList<>(goodsCodes), QueryOP.IN, FieldRelation.AND, "container");
        } else {
            // With no container goods, the IN condition is replaced by an ID_ equality on an empty
            // string in the same "container" group.
            queryFilter.addFilter("ID_", "", QueryOP.EQUAL, FieldRelation.AND, "container");
        }
        String typeStr = type.orElse("");
        if (StringUtil.isNotEmpty(typeStr)) {
            // A non-empty type is mapped by InContainerTypeEnum.getByType to its goods code, which
            // is added as a second GOODS_CODE_ condition joined with AND. It narrows the container
            // set to that one kind.
            queryFilter.addFilter("GOODS_CODE_", InContainerTypeEnum.getByType(typeStr).getGoodsCode(), QueryOP.IN, FieldRelation.AND, "container");
        }
        // 执行查询
        return baseService.queryIgnoreProject(queryFilter);
    }


    /**
     * 获取库存明细业务数据详情
     */
    @ApiScan("获取库存明细数据详情")
    @GetMapping("/getDetail")
    @Operation(summary = "根据id获取库存明细数据详情", description = "根据id获取库存明细数据详情")
    public CommonResult<WmsStock> getDetail(@Parameter(name = "id", description = "业务对象主键", required = true)
                                            @RequestParam(required = true) String id) throws Exception {
        // The detail is wrapped in a success CommonResult. Exceptions from the manager propagate.
        return CommonResult.ok().value(baseService.getDetail(id));
    }

    /**
     * 添加库存明细业务对象
     */
    @PostMapping("/createWmsStock")
    @Operation(summary = "添加库存明细数据", description = "添加库存明细数据")
    public CommonResult<String> createWmsStock(@Parameter(name = "WmsStock", description = "库存明细对象", required = true) @RequestBody WmsStock wmsStock) throws Exception {
        // The reply message depends only on whether the incoming stock has an id: one localized
        // key for an empty id, another otherwise. It is chosen before the write, so it reflects
        // the request, not the outcome.
        String msg = StringUtil.isEmpty(wmsStock.getId()) ? I18nUtil.getMessage("WMS_A9E6015D", LocaleContextHolder.getLocale()) :
                I18nUtil.getMessage("WMS_BBC13BCE", LocaleContextHolder.getLocale());
        // The inbound write runs through the dispatcher. If it throws, the exception propagates
        // and the message is never sent.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromInbound(wmsStock));
        return CommonResult.ok().message(msg);
    }

    @PostMapping("/createWmsStockBatch")
    @Operation(summary = "批量添加库存明细数据", description = "批量添加库存明细数据")
    public CommonResult<String> createWmsStockBatch(@Parameter(name = "WmsStocks", description = "库存明细对象", required = true) @RequestBody List<WmsStock> wmsStocks) throws Exception {
        // Batch creation goes straight to the manager, not through the dispatcher like the single
        // create.
        baseService.createWmsStockBatch(wmsStocks);
        return CommonResult.ok();
    }

    @PostMapping("/createContainerWmsStock")
    @Operation(summary = "添加容器库存明细数据", description = "添加容器库存明细数据")
    public CommonResult<String> createContainerWmsStock(@Parameter(name = "WmsStock", description = "库存明细对象", required = true) @RequestBody WmsStock wmsStock) throws Exception {
        // The message is looked up before the manager call, and is returned only if that call does
        // not throw.
        String msg = I18nUtil.getMessage("WMS_DEB019A9", LocaleContextHolder.getLocale());
        baseService.createContainerWmsStock(wmsStock);
        return CommonResult.ok().message(msg);
    }

    /**
     * 校验容器出库库存数量
     */
    @PostMapping("/verifyContainerWmsStock")
    @Operation(summary = "校验容器出库库存数量", description = "校验容器出库库存数量")
    public CommonResult<List<WmsStock>> verifyContainerWmsStock(@Parameter(name = "WmsStock", description = "出库库存明细对象", required = true) @RequestBody WmsStock wmsStock) throws Exception {
        // The manager builds the whole CommonResult, so both the success flag and the returned
        // stock list come from it.
        return baseService.verifyContainerWmsStock(wmsStock);
    }

    @PostMapping("/outContainerWmsStock")
    @Operation(summary = "容器出库", description = "容器出库")
    public CommonResult<String> outContainerWmsStock(
            @Parameter(name = "wmsStocks", description = "出库库存明细对象", required = true)
            @RequestBody List<WmsStock> wmsStocks) throws Exception {
        // All rows in the body become one container outbound operation for the dispatcher.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromOutboundContainer(wmsStocks));
        return CommonResult.ok();
    }

    @PostMapping("/lockContainerOutWmsStock")
    @Operation(summary = "容器出库上锁", description = "容器出库上锁")
    public CommonResult<String> lockContainerOutWmsStock(
            @Parameter(name = "stockIds", description = "库存id", required = true) @RequestBody List<String> stockIds,
            @Parameter(name = "bizNo", description = "关联业务单号", required = false) @RequestParam(name = "bizNo", required = false) Optional<String> bizNo) throws Exception {
        // bizNo is optional. An absent value reaches the assembler as null.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromLockContainer(stockIds, bizNo.orElse(null)));
        return CommonResult.ok();
    }

    @PostMapping("/unLockContainerOutWmsStock")
    @Operation(summary = "容器出库解锁", description = "容器出库解锁")
    public CommonResult<String> unLockContainerOutWmsStock(
            @Parameter(name = "stockIds", description = "库存id", required = true) @RequestBody List<String> stockIds,
            @Parameter(name = "bizNo", description = "关联业务单号", required = false) @RequestParam(name = "bizNo", required = false) Optional<String> bizNo) throws Exception {
        // Mirrors the lock endpoint: the same ids and optional bizNo, but assembled as an unlock
        // operation.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromUnlockContainer(stockIds, bizNo.orElse(null)));
        return CommonResult.ok();
    }

    /**
     * 复制一条数据
     * @param ignoreFields 忽略的字段
     * @param id 实体对象主键
     * @return 执行状态
     */
    @GetMapping("/copy")
    @Operation(summary = "复制一条数据", description = "复制一条数据")
    public CommonResult<String> save(
            @Parameter(name = "id", description = "库存明细对象主键", required = true) @RequestParam String id,
            @Parameter(name = "ignoreFields", description = "忽略的字段", required = true) @RequestParam Optional<String> ignoreFields) throws Exception {
        // Loads the source row. The copy is built on this same object after its key is cleared.
        WmsStock wmsStock = baseService.get(id);
        // An unknown id returns an error result with a localized message instead of throwing.
        if (BeanUtils.isEmpty(wmsStock)) {
            return CommonResult.error().message(I18nUtil.getMessage("WMS_7C6E9C1C", LocaleContextHolder.getLocale()));
        }
        // The id is cleared so the saved copy does not carry the source row's key.
        wmsStock.setId(null);
        if (StringUtil.isNotEmpty(ignoreFields.orElse(""))) {
            // ignoreFields is a comma-separated list of property names, each set to null on the
            // copy. For example, "lpnNo,boxNo" clears those two fields. A missing or empty value
            // skips the loop.
            for (String field : ignoreFields.orElse("").split(",")) {
                BeanUtils.setProperty(wmsStock, field, null);
            }
        }
        baseService.save(wmsStock);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_20A49536", LocaleContextHolder.getLocale()));
    }

    /**
     * 修改数据
     *
     * @param ids   module实体对象主键，多个用逗号隔开
     * @param field 要修改的实体字段
     * @param value 修改的新值
     * @return 执行状态
     */
    @GetMapping("/updateData")
    @Operation(summary = "更新数据", description = "更新数据")
    public CommonResult<String> updateData(
            @Parameter(name = "ids", description = "主表信息对象主键", required = true) @RequestParam String ids,
            @Parameter(name = "field", description = "要更新的字段", required = true) @RequestParam String field,
            @Parameter(name = "value", description = "更新的值", required = true) @RequestParam Object value) throws Exception {
        // 字段名会直接拼入SQL，只允许合法的列名
        Assert.isTrue(field.matches("[A-Za-z0-9_]+"), "Invalid field: " + field);
        // 待更新的数据entity
        UpdateWrapper<WmsStock> update = new UpdateWrapper<>();

        // 待更新的字段field和value
        update.set(field, value);
        // ids is split on commas into the IN list on the id_ column. For example, "a,b" updates
        // rows a and b with the same field value.
        update.in("id_", Arrays.asList(ids.split(",")));
        // One update statement sets the field on every matched row.
        baseService.update(update);
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
    }

    @Operation(summary = "根据QueryFilter导出数据", description = "根据QueryFilter导出数据")
    @PostMapping(value = "exportByFilter", produces = {"application/json;charset=utf-8"})
    public void exportByFilter(HttpServletResponse response,
                               @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields,
                               @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsStock> filter) throws Exception {
        // Fetches every matching row without paging, so the export holds the whole result.
        List<WmsStock> queryData = baseService.queryNoPage(filter);
        // 把查询到的数据转换为VO对象
        List<WmsStockExcelVO> exportVOList = BeanUtil.copyToList(queryData, WmsStockExcelVO.class);
        // The file name is a localized pattern whose placeholder is filled with the current time
        // as 14 digits, year through second.
        String filename = String.format(I18nUtil.getMessage("WMS_85F56B19", LocaleContextHolder.getLocale()), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // The sheet title is also localized. The column layout comes from the annotations on
        // WmsStockExcelVO.
        Workbook workbook = ExcelUtils.exportExcel(I18nUtil.getMessage("WMS_CE2B6C50", LocaleContextHolder.getLocale()), WmsStockExcelVO.class, exportVOList);
        // Writes the workbook to the servlet response as a download, so this method returns
        // nothing.
        ExcelUtil.downloadExcel(workbook, filename, response);
    }

    @PostMapping(value = "exportByPartnerFilter", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "根据QueryFilter导出数据", description = "根据QueryFilter导出数据")
    public void exportByPartnerFilter(HttpServletResponse response,
                                      @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields,
                                      @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsStock> filter) throws Exception {
        // 不分页
        filter.setPageBean(new PageBean(1, PageBean.WITHOUT_PAGE));
        // Applies the same owner restriction as partnerQuery, using the current warehouse id as
        // the owner id.
        String currentPartnerId = wmsContext.getCurrentWhcenterId(true);
        filter.addFilter("OWNER_ID_", currentPartnerId, QueryOP.EQUAL, FieldRelation.AND, "partner");
        PageList<WmsStock> queryData = null;
        // As in partnerQuery, warehouse scoping is ignored only within this block. Paging was
        // already turned off above, so all of the partner's rows come back.
        try (WhcenterIdIgnoreResult whcenterIgnoreResult = WhcenterIdHandler.setThreadLocalIgnore()) {
            queryData = baseService.partnerQuery(filter);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // partnerQuery returns a PageList, so its rows are taken out before the copy to export
        // VOs.
        List<WmsStockExcelVO> exportVOList = BeanUtil.copyToList(queryData.getRows(), WmsStockExcelVO.class);
        // Unlike the other exports, this one uses a literal Chinese file name and sheet title
        // instead of localized keys.
        String filename = String.format("库存明细表_%s", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Workbook workbook = ExcelUtils.exportExcel("库存明细表", WmsStockExcelVO.class, exportVOList);
        ExcelUtil.downloadExcel(workbook, filename, response);
    }

    @PostMapping(value = "exportByContainers", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "根据QueryFilter导出数据", description = "根据QueryFilter导出数据")
    public void exportByContainers(HttpServletResponse response,
                                   @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields,
                                   @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsStock> filter,
            @Parameter(name = "type", description = "容器类型")
            @RequestParam(required = false) Optional<String> type) throws Exception {
        // Builds the same container filter as queryByContainers, then turns paging off so the file
        // holds every container row.
        QueryFilterOrderUtil.addQueryOrderIdField(filter);
        List<WmsGoodsOpenDto> list = stockFeignUtil.queryGoodsByGoodsType(GoodsTypeDict.CONTAINER);
        if (BeanUtils.isNotEmpty(list)) {
            Set<String> goodsCodes = list.stream().map(WmsGoodsOpenDto::getGoodsCode).collect(Collectors.toSet());
            filter.addFilter("GOODS_CODE_", new ArrayList<>(goodsCodes), QueryOP.IN, FieldRelation.AND, "container");
        } else {
            filter.addFilter("ID_", "", QueryOP.EQUAL, FieldRelation.AND, "container");
        }
        String typeStr = type.orElse("");
        if (StringUtil.isNotEmpty(typeStr)) {
            // A non-empty type narrows the result to that container kind's goods code, as on the
            // list endpoint.
            filter.addFilter("GOODS_CODE_", InContainerTypeEnum.getByType(typeStr).getGoodsCode(), QueryOP.IN, FieldRelation.AND, "container");
        }
        // 不分页
        filter.setPageBean(new PageBean(1, PageBean.WITHOUT_PAGE));
        // Uses the manager's queryIgnoreProject variant, the same call queryByContainers makes.
        PageList<WmsStock> pageList = baseService.queryIgnoreProject(filter);
        // 把查询到的数据转换为VO对象
        List<WmsStockExcelVO> exportVOList = BeanUtil.copyToList(pageList.getRows(), WmsStockExcelVO.class);
        String filename = String.format(I18nUtil.getMessage("WMS_85F56B19", LocaleContextHolder.getLocale()), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Workbook workbook = ExcelUtils.exportExcel(I18nUtil.getMessage("WMS_CE2B6C50", LocaleContextHolder.getLocale()), WmsStockExcelVO.class, exportVOList);
        ExcelUtil.downloadExcel(workbook, filename, response);
    }



    @PostMapping(value = "exportByFilterYHP", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "根据QueryFilter导出数据养护品", description = "根据QueryFilter导出数据养护品")
    public void exportByFilterYHP(HttpServletResponse response,
                               @Parameter(name = "ignoreFields", description = "忽略导出的字段", required = true) @RequestParam Optional<String> ignoreFields,
                               @Parameter(name = "filter", description = "通用查询参数对象") @RequestBody QueryFilter<WmsStock> filter) throws Exception {
        // Same flow as exportByFilter, but the columns come from WmsStockExcelYHPVO and the file
        // and sheet names use their own localized keys.
        List<WmsStock> queryData = baseService.queryNoPage(filter);
        // 把查询到的数据转换为VO对象
        List<WmsStockExcelYHPVO> exportVOList = BeanUtil.copyToList(queryData, WmsStockExcelYHPVO.class);
        String filename = String.format(I18nUtil.getMessage("WMS_F8687853", LocaleContextHolder.getLocale()), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Workbook workbook = ExcelUtils.exportExcel(I18nUtil.getMessage("WMS_D0CFAAB5", LocaleContextHolder.getLocale()), WmsStockExcelYHPVO.class, exportVOList);
        ExcelUtil.downloadExcel(workbook, filename, response);
    }

    /**
     * 库存汇总导出
     */
    @PostMapping(value = "/queryStockSummaryExport", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "库存汇总导出")
    public void queryStockSummaryExport(HttpServletResponse response,
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter) throws Exception {
        // Paging is turned off so the summary export contains every summary row, not one page.
        queryFilter.setPageBean(new PageBean(1, PageBean.WITHOUT_PAGE));
        // Calls the same summary query as the queryStockSummary endpoint, so the file matches what
        // that list shows.
        PageList<WmsStock> listPageList = baseService.queryStockSummary(queryFilter);
        List<WmsStockExcelSummaryVO> exportVOList = BeanUtil.copyToList(listPageList.getRows(), WmsStockExcelSummaryVO.class);
        String filename = String.format(I18nUtil.getMessage("WMS_CAF0A9EA", LocaleContextHolder.getLocale()), LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        Workbook workbook = ExcelUtils.exportExcel(I18nUtil.getMessage("WMS_C5E447EE", LocaleContextHolder.getLocale()), WmsStockExcelSummaryVO.class, exportVOList);
        ExcelUtil.downloadExcel(workbook, filename, response);
    }

    @PostMapping(value = "/queryStockSummaryExportYHP", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "分仓库存导出")
    public void queryStockSummaryExportYHP(HttpServletResponse response,
                                        @Parameter(name = "queryFilter", description = "分页查询信息")
                                        @RequestBody QueryFilter<WmsStock> queryFilter) throws Exception {
        // Same summary data as queryStockSummaryExport, exported with the
        // WmsStockExcelSummaryYHPVO columns.
        queryFilter.setPageBean(new PageBean(1, PageBean.WITHOUT_PAGE));
        PageList<WmsStock> listPageList = baseService.queryStockSummary(queryFilter);
        List<WmsStockExcelSummaryYHPVO> exportVOList = BeanUtil.copyToList(listPageList.getRows(), WmsStockExcelSummaryYHPVO.class);
        Locale locale = LocaleContextHolder.getLocale();
        // 文件名：国际化支持，不存在则兜底“分仓库存导出”
        String filenameKey = "WmsStockExcelSummaryYHPVO_filename";
        // The locale is read once and reused for the file name and the sheet title.
        String filenamePattern = I18nUtil.getMessage(filenameKey, locale);
        // A lookup result equal to the key itself is treated as not found. A pattern without %s is
        // also rejected, because String.format would silently drop the timestamp. In either case
        // the name becomes the literal prefix followed by the 14-digit timestamp.
        if (filenameKey.equals(filenamePattern) || !filenamePattern.contains("%s")) {
            filenamePattern = "分仓库存导出_%s";
        }
        String filename = String.format(filenamePattern, LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")));
        // The sheet title uses the same localized key as the plain summary export.
        Workbook workbook = ExcelUtils.exportExcel(I18nUtil.getMessage("WMS_C5E447EE", locale), WmsStockExcelSummaryYHPVO.class, exportVOList);
        ExcelUtil.downloadExcel(workbook, filename, response);
    }

    /**
     * 导入数据
     */
    @PostMapping(value = "importData", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "导入数据", description = "导入数据")
    public CommonResult<String> importData(
            @Parameter(name = "files", description = "上传的文件流") @RequestBody List<MultipartFile> file) throws Exception {
        // 流转换为实体对象
        List<WmsStockImportVO> data = ExcelUtils.importExcel(file.get(0), WmsStockImportVO.class);
        // Rows come from the first uploaded file only. The manager returns a string describing
        // stock that blocked the import, or an empty value when nothing did.
        String existStock = baseService.importData(data);
        // An empty result gives the localized success message. Otherwise the manager's text goes
        // into a CommonResult built with true, so the response still carries a success flag.
        if (StringUtil.isEmpty(existStock)) {
            return CommonResult.ok().message(I18nUtil.getMessage("WMS_B6D16A81", LocaleContextHolder.getLocale()));
        } else {
            return new CommonResult<String>(true, existStock);
        }
    }

    /**
     * 导入空容器初始化数据
     */
    @PostMapping(value = "emptyContainerImport", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "导入空容器初始化数据", description = "导入空容器初始化数据")
    public CommonResult<String> emptyContainerImport(
            @Parameter(name = "files", description = "上传的文件流") @RequestBody List<MultipartFile> file) throws Exception {
        // 流转换为实体对象
        List<WmsStockImportVO> data = ExcelUtils.importExcel(file.get(0), WmsStockImportVO.class);
        // Same contract as importData: the rows come from the first file, and an empty return
        // string means the whole import went through.
        String existStock = baseService.emptyContainerImport(data);
        if (StringUtil.isEmpty(existStock)) {
            return CommonResult.ok().message(I18nUtil.getMessage("WMS_B6D16A81", LocaleContextHolder.getLocale()));
        } else {
            return new CommonResult<String>(true, existStock);
        }
    }


    @PostMapping("queryOutStock")
    @Operation(summary = "查询出库库存", description = "查询出库库存")
    public CommonResult<List<WmsStock>> queryOutStock(@RequestBody List<WmsStockDto> wmsStockDtos) {
        // The DTO list goes to the manager unchanged, and its stock list is returned as the value.
        return CommonResult.ok().value(baseService.queryOutStock(wmsStockDtos));
    }

    @PostMapping("/updateBatchAndReleaseLocation")
    @Operation(summary = "批量更新库存", description = "批量更新库存")
    public CommonResult<String> updateBatchAndReleaseLocation(@RequestBody @Parameter(name = "WmsStock", description = "库存明细对象", required = true)
                                                                      List<WmsStock> wmsStockList){
        baseService.updateBatchAndReleaseLocation(wmsStockList);
        // The localized text is placed in the result's value, not its message.
        return CommonResult.ok().value(I18nUtil.getMessage("WMS_55AA6366",LocaleContextHolder.getLocale()));
    }


    @PostMapping("/lockOutStock")
    @Operation(summary = "根据容器锁定库存", description = "根据容器锁定库存")
    public CommonResult<List<WmsStockVO>> lockOutStock(@RequestBody @Parameter(name = "wmsStockDto", description = "库存参数对象", required = true) WmsStockDto wmsStockDto){
        // Locks the stock behind the container described by the DTO. The locked rows come back as
        // VOs with an empty message.
        List<WmsStockVO> wmsStockVOS = baseService.lockOutStock(wmsStockDto);
        return CommonResult.ok().value(wmsStockVOS).message("");
    }

    @GetMapping("/queryUseStockByLpnNo")
    @Operation(summary = "根据容器编号查询使用中的库存", description = "根据容器编号查询使用中的库存")
    public CommonResult<List<WmsStock>> queryUseStockByLpnNo(@Parameter(name = "containerCode", description = "容器编号", required = true) @RequestParam String containerCode){
        // Looks up stock rows that are in use for the given container code.
        return CommonResult.ok().value(baseService.queryUseStockByLpnNo(containerCode));
    }

    @GetMapping("/queryUseStockByLocationCode")
    @Operation(summary = "根据库位编号查询使用中的库存", description = "根据库位编号查询使用中的库存")
    public CommonResult<List<WmsStock>> queryUseStockByLocationCode(@Parameter(name = "locationCode", description = "库位编号", required = true) @RequestParam String locationCode){
        // Looks up stock rows that are in use for the given location code.
        return CommonResult.ok().value(baseService.queryUseStockByLocationCode(locationCode));
    }

    @GetMapping("/getCloutInInfoByWmsTaskNo")
    public List<OrderGoodsInfo> getCloutInInfoByWmsTaskNo(@RequestParam("containerNo") String containerNo){
        // Returns the bare list without a CommonResult wrapper.
        return baseService.getCloutInInfoByWmsTaskNo(containerNo);
    }

    /**
     * 根据项目id和批次，查询库存里面的库位
     */
    @GetMapping("/getLocationCodesByProjectIdAndBatchNo")
    @Operation(summary = "根据项目id和批次，查询库存里面的库位", description = "根据项目id和批次，查询库存里面的库位")
    public List<String> getLocationCodesByProjectIdAndBatchNo(@RequestParam("projectId") String projectId,
                                                              @RequestParam(value = "batchNo", required = false) String batchNo){
        // batchNo is optional. When it is absent, null is passed and the filter depends on the
        // manager.
        return baseService.getLocationCodesByProjectIdAndBatchNo(projectId, batchNo);
    }


    /**
     *  根据货物id，查询库存里面的库位
     */
    @GetMapping("/getLocationCodesByGoodsId")
    @Operation(summary = "根据货物id，查询库存里面的库位", description = "根据货物id，查询库存里面的库位")
    public List<String> getLocationCodesByGoodsId(@RequestParam("goodsId") String goodsId){
        // Returns the distinct location codes the manager finds for this goods id, as a bare list.
        return baseService.getLocationCodesByGoodsId(goodsId);
    }

    @ApiScan("库存汇总列表")
    @PostMapping(value = "/queryStockSummary", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "库存汇总")
    public PageList<WmsStock> queryStockSummary(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter) {
        // Serves the summary list. The summary exports call the same method with paging turned
        // off.
        return baseService.queryStockSummary(queryFilter);
    }

    @GetMapping("/queryByLpnNo")
    @Operation(summary = "根据容器编号查询容器中的所有库存", description = "根据容器编号查询容器中的所有库存")
    public CommonResult<List<WmsStock>> queryByLpnNo(@Parameter(name = "containerCode", description = "容器编号（多个逗号分隔）", required = true) @RequestParam String containerCode){
        // Calls the same manager method as queryUseStockByLpnNo, so both endpoints return the same
        // rows for the same code.
        return CommonResult.ok().value(baseService.queryUseStockByLpnNo(containerCode));
    }

    @GetMapping("/queryByLocation")
    @Operation(summary = "根据库位编号查询容器中的所有库存", description = "根据库位编号查询容器中的所有库存")
    public CommonResult<List<WmsStock>> queryByLocation(@Parameter(name = "locationCode", description = "库位编号（多个逗号分隔）", required = true) @RequestParam String locationCode){
        // Unlike queryUseStockByLocationCode, this calls the manager's queryByLocation.
        return CommonResult.ok().value(baseService.queryByLocation(locationCode));
    }

    @GetMapping("queryByBarcode")
    @Operation(summary = "根据货物条码查询库存信息", description = "根据货物条码查询库存信息")
    public CommonResult<List<WmsStock>> listByBarcode(@RequestParam("barcode") String barcode){
        // Rows for the barcode come back through CommonResult.success rather than ok().value.
        List<WmsStock> wmsStocks = baseService.listByBarcode(barcode);
        return CommonResult.success(wmsStocks);
    }

    @GetMapping("/queryCurrentProjectByLpnNo")
    @Operation(summary = "容器编号获取当前项目所有库存", description = "容器编号获取当前项目所有库存")
    public CommonResult<List<WmsStock>> queryCurrentProjectByLpnNo(@Parameter(name = "containerCode", description = "容器编号（多个逗号分隔）", required = true) @RequestParam String containerCode){
        // The manager limits the result to the current project. The codes may be comma-separated.
        return CommonResult.ok().value(baseService.queryCurrentProjectByLpnNo(containerCode));
    }

    @GetMapping("/queryCurrentProjectByBoxNo")
    @Operation(summary = "箱子号获取当前项目所有库存", description = "箱子号获取当前项目所有库存")
    public CommonResult<List<WmsStock>> queryCurrentProjectByBoxNo(@Parameter(name = "boxNo", description = "箱子号（多个逗号分隔）", required = true) @RequestParam String boxNo){
        // Box numbers may be comma-separated. The manager applies the current project limit.
        return CommonResult.ok().value(baseService.queryCurrentProjectByBoxNo(boxNo));
    }

    @GetMapping("/queryCurrentProjectByLocation")
    @Operation(summary = "库位编号获取当前项目所有库存", description = "库位编号获取当前项目所有库存")
    public CommonResult<List<WmsStock>> queryCurrentProjectByLocation(@Parameter(name = "locationCode", description = "库位编号（多个逗号分隔）", required = true) @RequestParam String locationCode){
        // Current-project variant of the location lookup.
        return CommonResult.ok().value(baseService.queryCurrentProjectByLocation(locationCode));
    }

    @PostMapping("/queryCurrentProjectByLocationPage")
    @Operation(summary = "库位编号获取当前项目所有库存分页查询", description = "库位编号获取当前项目所有库存分页查询")
    public PageList<WmsStock> queryCurrentProjectByLocationPage(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter,
            @Parameter(name = "locationCode", description = "库位编号（多个逗号分隔）", required = true) @RequestParam String locationCode){
        // Paged form of the current-project location lookup. The filter supplies paging, and
        // locationCode is passed separately.
        return baseService.queryCurrentProjectByLocationPage(queryFilter, locationCode);
    }

    @GetMapping("queryCurrentProjectByLocationStat")
    @Operation(summary = "库位编号获取当前项目所有库存数量统计", description = "库位编号获取当前项目所有库存数量统计")
    public CommonResult<StockByBarcodeStatVO> queryCurrentProjectByLocationStat(@Parameter(name = "locationCode", description = "库位编号（多个逗号分隔）", required = true) @RequestParam String locationCode){
        // The manager builds the full CommonResult holding the count statistics.
        return baseService.queryCurrentProjectByLocationStat(locationCode);
    }

    @GetMapping("queryCurrentProjectByBarcode")
    @Operation(summary = "条码获取当前项目所有库存", description = "条码获取当前项目所有库存")
    public CommonResult<List<WmsStock>> queryCurrentProjectByBarcode(@RequestParam("barcode") String barcode, @RequestParam(value = "ownerCode", required = false) String ownerCode, @RequestParam(value = "boxNo", required = false) Optional<String> boxNo){
        // ownerCode may be null, and a missing boxNo is turned into null before the manager call.
        List<WmsStock> wmsStocks = baseService.queryCurrentProjectByBarcode(barcode, ownerCode, boxNo.orElse(null));
        return CommonResult.success(wmsStocks);
    }

    @PostMapping("queryCurrentProjectByBarcodePage")
    @Operation(summary = "条码获取当前项目所有库存分页", description = "条码获取当前项目所有库存分页")
    public PageList<WmsStock> queryCurrentProjectByBarcodePage(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter,
            @RequestParam("barcode") String barcode,
            @RequestParam(value = "ownerCode", required = false) String ownerCode){
        // Paged barcode lookup. The filter supplies paging, and ownerCode may be null.
        return baseService.queryCurrentProjectByBarcodePage(queryFilter, barcode, ownerCode);
    }

    @GetMapping("queryCurrentProjectByBarcodeStat")
    @Operation(summary = "条码获取当前项目所有库存数量统计", description = "条码获取当前项目所有库存数量统计")
    public CommonResult<StockByBarcodeStatVO> queryCurrentProjectByBarcodeStat(@RequestParam("barcode") String barcode, @RequestParam(value = "ownerCode", required = false) String ownerCode){
        // Count statistics for the barcode, built and wrapped by the manager.
        return baseService.queryCurrentProjectByBarcodeStat(barcode, ownerCode);
    }

    @GetMapping("queryByBoxNo")
    @Operation(summary = "根据箱号获取所有库存", description = "根据箱号获取所有库存")
    public CommonResult<List<WmsStock>> queryByBoxNo(@RequestParam("boxNo") String boxNo){
        // An empty box number fails the assertion with a localized message before any query.
        Assert.isTrue(BeanUtils.isNotEmpty(boxNo), I18nUtil.getMessage("WMS_80E07AF1",LocaleContextHolder.getLocale()));
        // Only rows with an exact box number match and a total quantity above zero are returned.
        // For example, rows for box B1 with totals 5 and 0 return only the first.
        List<WmsStock> list = baseService.list(new LambdaQueryWrapper<WmsStock>().eq(WmsStock::getBoxNo, boxNo).gt(WmsStock::getTotalQty, 0));
        return CommonResult.success(list);
    }

    @GetMapping("/queryMoveByLpnNo")
    @Operation(summary = "移库操作根据容器编号查询容器中的所有库存", description = "根据容器编号查询容器中的所有库存")
    public CommonResult<List<WmsStock>> queryMoveByLpnNo(@Parameter(name = "containerCode", description = "容器编号", required = true) @RequestParam String containerCode,
                                                         @Parameter(name = "verify", description = "是否需要校验（默认不校验）", required = false) @RequestParam Optional<Boolean> verify){
        // Verification is off unless the caller sends verify=true.
        Boolean verifyFlag = verify.orElse(false);
        if (verifyFlag) {
            // 校验外部容器编码是否存在
            WmsContainersOpenDto container = stockFeignUtil.getContainerByCode(containerCode);
            Assert.isTrue(BeanUtils.isNotEmpty(container), I18nUtil.getMessage("WMS_8A3D2CC5",LocaleContextHolder.getLocale()) + containerCode);
            // 校验容器是否是空闲状态
            Assert.isTrue(CargoLocationsStatus.UsageStatus.FREE.getCode().equals(container.getUsageStatus()), I18nUtil.getMessage("WMS_E7F18622",LocaleContextHolder.getLocale()));
            // 校验容器是否是使用中状态
            Assert.isTrue(CargoLocationsStatus.LoadStatus.USAGE.getCode().equals(container.getLoadStatus()), I18nUtil.getMessage("WMS_4D18B200",LocaleContextHolder.getLocale()));
        }
        // The same in-use stock query runs whether or not verification happened.
        return CommonResult.ok().value(baseService.queryUseStockByLpnNo(containerCode));
    }

    @GetMapping("/checkMoveStockByLocation")
    @Operation(summary = "移库库存满足条件校验", description = "移库库存满足条件校验")
    public CommonResult<String> checkMoveStockByLocation(@Parameter(name = "whCenterId", description = "仓库id", required = true)
                                                               @RequestParam(name = "whCenterId", required = true) String whCenterId,
                                                               @Parameter(name = "projectId", description = "项目id", required = false)
                                                               @RequestParam(name = "projectId") Optional<String> projectId,
                                                               @Parameter(name = "locationCode", description = "库位编码（多个逗号分隔）", required = true)
                                                               @RequestParam(name = "locationCode", required = true) String locationCode,
                                                               @Parameter(name = "moveStockIds", description = "移库库存id（部分移库时，多个逗号分隔）", required = false)
                                                               @RequestParam(name = "moveStockIds", required = false) String moveStockIds) throws Exception {
        // projectId is optional and passed as null when absent. The manager returns the check
        // result directly.
        return baseService.checkMoveStockByLocation(whCenterId, projectId.orElse(null), locationCode, moveStockIds);
    }

    @PostMapping("/adjust")
    @Operation(summary = "库存调整")
    public Long adjust(@RequestBody StockAdjustDataDto stockAdjustData) {
        // The adjustment runs through the dispatcher before the re-read below, so the returned
        // total reflects it.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromAdjust(stockAdjustData));

        // Re-reads the row so the response carries the stored total after the adjustment, not a
        // value from the request.
        WmsStock stock = baseService.get(stockAdjustData.getStockId());
        // A stock adjusted to 0 has been moved to the ghost table.
        return stock == null ? 0L : stock.getTotalQty();
    }

    @PostMapping("/batchAdjust")
    @Operation(summary = "批量库存调整")
    public CommonResult<String> batchAdjust(@RequestBody BatchStockAdjustData batchStockAdjustData) {
        // The whole batch is dispatched as one operation. The success message is sent only if
        // dispatch does not throw.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromBatchAdjust(batchStockAdjustData));
        return CommonResult.success(I18nUtil.getMessage("WMS_DEC376CC", LocaleContextHolder.getLocale()));
    }


    @PostMapping("/batchReaseOutOfLock")
    @Operation(summary = "批量释放锁定库存")
    public CommonResult<String> batchReaseOutOfLock(@RequestBody @Validated BatchStockRealseOutOfLockData batchStockRealseOutOfLockData) {
        // @Validated runs bean validation on the body before the manager call.
        baseService.batchReaseOutOfLock(batchStockRealseOutOfLockData);
        return CommonResult.success(I18nUtil.getMessage("WMS_2D432A7D",LocaleContextHolder.getLocale()));
    }

    @GetMapping("/freeze")
    @Operation(summary = "库存冻结")
    public Long freeze(
            @Parameter(description = "库存明细id") @RequestParam("id") String id,
            @Parameter(description = "需要冻结的数量") @RequestParam("frozenQty") Long frozenQty) {
        // Dispatches the freeze, then re-reads the row so the reply is the stored frozen quantity
        // after the change.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromFreeze(id, frozenQty));

        WmsStock stock = baseService.get(id);
        return stock.getFrozenQty();
    }

    @GetMapping("/thaw")
    @Operation(summary = "库存解冻")
    public Long thaw(
            @Parameter(description = "库存明细id") @RequestParam("id") String id,
            @Parameter(description = "需要解冻的数量") @RequestParam("thawQty") Long thawQty) {
        // The reply is the frozen quantity left on the row after the thaw, not the amount thawed.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromThaw(id, thawQty));

        WmsStock stock = baseService.get(id);
        return stock.getFrozenQty();
    }

    @GetMapping("/moveLockStockByLocation")
    @Operation(summary = "移库库存根据库位锁定", description = "移库库存根据库位锁定")
    public CommonResult<String> moveLockStockByLocation(@Parameter(name = "type", description = "类型：lock-锁定，unlock-解锁", required = true)
                                                                      @RequestParam(name = "type", required = true) String type,
                                                     @Parameter(name = "whCenterId", description = "仓库id", required = true)
                                                     @RequestParam(name = "whCenterId", required = true) String whCenterId,
                                                     @Parameter(name = "projectId", description = "项目id", required = false)
                                                                         @RequestParam(name = "projectId", required = false) Optional<String> projectId,
                                                     @Parameter(name = "locationCode", description = "库位编码（多个逗号分隔）", required = true)
                                                     @RequestParam(name = "locationCode", required = true) String locationCode,
                                                     @Parameter(name = "historyType", description = "操作类型", required = true)
                                                     @RequestParam(name = "historyType", required = true) String historyType,
                                                     @Parameter(name = "businessType", description = "业务类型", required = true)
                                                     @RequestParam(name = "businessType", required = true) String businessType,
                                                     @Parameter(name = "bizNo", description = "关联业务单号", required = false)
                                                     @RequestParam(name = "bizNo", required = false) Optional<String> bizNo) throws Exception {
        // The history type code must match a WmsStockHistoryTypeDict entry, or the assertion fails
        // with two localized pieces joined together. The business type is checked next the same
        // way, and type is passed to the manager unchecked.
        WmsStockHistoryTypeDict historyTypeDict = WmsStockHistoryTypeDict.getByCode(historyType);
        Assert.isTrue(BeanUtils.isNotEmpty(historyTypeDict), I18nUtil.getMessage("WMS_18C8BFD8",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        BusinessTypeEnum businessTypeEnum = BusinessTypeEnum.getByCode(businessType);
        Assert.isTrue(BeanUtils.isNotEmpty(businessTypeEnum), I18nUtil.getMessage("WMS_B451F025",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        // Optional projectId and bizNo become null when absent.
        return baseService.moveLockStockByLocation(type, whCenterId, projectId.orElse(null), locationCode, historyTypeDict,businessTypeEnum, bizNo.orElse(null));
    }

    @GetMapping("/moveLockStockByLpnNo")
    @Operation(summary = "移库库存根据容器锁定", description = "移库库存根据容器锁定")
    public CommonResult<String> moveLockStockByLpnNo(@Parameter(name = "type", description = "类型：lock-锁定，unlock-解锁", required = true)
                                                                   @RequestParam(name = "type", required = true) String type,
                                                     @Parameter(name = "whCenterId", description = "仓库id", required = true)
                                                     @RequestParam(name = "whCenterId", required = true) String whCenterId,
                                                     @Parameter(name = "projectId", description = "项目id", required = false)
                                                                         @RequestParam(name = "projectId", required = false) Optional<String> projectId,
                                                     @Parameter(name = "lpnNo", description = "容器编码（多个逗号分隔）", required = true)
                                                     @RequestParam(name = "lpnNo", required = true) String lpnNo,
                                                     @Parameter(name = "historyType", description = "操作类型", required = true)
                                                     @RequestParam(name = "historyType", required = true) String historyType,
                                                     @Parameter(name = "businessType", description = "业务类型", required = true)
                                                     @RequestParam(name = "businessType", required = true) String businessType,
                                                     @Parameter(name = "bizNo", description = "关联业务单号", required = false)
                                                     @RequestParam(name = "bizNo", required = false) Optional<String> bizNo) throws Exception {
        // Container version of moveLockStockByLocation, with the same enum checks in the same
        // order.
        WmsStockHistoryTypeDict historyTypeDict = WmsStockHistoryTypeDict.getByCode(historyType);
        Assert.isTrue(BeanUtils.isNotEmpty(historyTypeDict), I18nUtil.getMessage("WMS_18C8BFD8",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        BusinessTypeEnum businessTypeEnum = BusinessTypeEnum.getByCode(businessType);
        Assert.isTrue(BeanUtils.isNotEmpty(businessTypeEnum), I18nUtil.getMessage("WMS_B451F025",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        // lpnNo may hold several comma-separated container codes. The manager splits and locks
        // them.
        return baseService.moveLockStockByLpnNo(type, whCenterId, projectId.orElse(null), lpnNo, historyTypeDict, businessTypeEnum, bizNo.orElse(null));
    }

    @PostMapping("/queryStockByIds")
    @Operation(summary = "根据库存id列表批量查询库存信息", description = "根据库存id列表批量查询库存信息")
    public CommonResult<List<WmsStock>> queryStockByIds(@RequestBody @Parameter(name = "stockIds", description = "库存id列表", required = true) List<String> stockIds){
        // 如果传入的库存ID列表为空，则返回空列表
        if (CollUtil.isEmpty(stockIds)) {
            // A null or empty id list returns an empty list without touching the database.
            return CommonResult.ok().value(new ArrayList<>());
        }
        // 根据库存ID列表，查询库存信息
        List<WmsStock> list = baseService.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getId, stockIds));
        return CommonResult.ok().value(list);
    }

    @PostMapping("/moveLockStockByIds")
    @Operation(summary = "根据库存id锁定或解锁库存", description = "根据库存id锁定或解锁库存")
    public CommonResult<String> moveLockStockByIds(@Parameter(name = "type", description = "类型：lock-锁定，unlock-解锁", required = true)
                                                                 @RequestParam(name = "type", required = true) String type,
                                                   @RequestBody List<String> stockIds,
                                                   @Parameter(name = "historyType", description = "操作类型", required = true)
                                                   @RequestParam(name = "historyType", required = true) String historyType,
                                                   @Parameter(name = "businessType", description = "业务类型", required = true)
                                                   @RequestParam(name = "businessType", required = true) String businessType,
                                                   @Parameter(name = "bizNo", description = "关联业务单号", required = false)
                                                   @RequestParam(name = "bizNo", required = false) Optional<String> bizNo) {
        // The same enum checks as the other lock endpoints, with ids taken from the body instead
        // of codes.
        WmsStockHistoryTypeDict historyTypeDict = WmsStockHistoryTypeDict.getByCode(historyType);
        Assert.isTrue(BeanUtils.isNotEmpty(historyTypeDict), I18nUtil.getMessage("WMS_18C8BFD8",LocaleContextHolder.getLocale())  + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        BusinessTypeEnum businessTypeEnum = BusinessTypeEnum.getByCode(businessType);
        Assert.isTrue(BeanUtils.isNotEmpty(businessTypeEnum), I18nUtil.getMessage("WMS_B451F025",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        return baseService.moveLockStockByIds(type, stockIds, historyTypeDict, businessTypeEnum, bizNo.orElse(null));
    }

    @PostMapping(value = "/queryMovePage", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "移库库存分页查询")
    public PageList<WmsStock> queryMovePage(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter,
            @Parameter(name = "projectId", description = "项目id")
            @RequestParam(required = false) Optional<String> projectId,
            @Parameter(name = "ownerId", description = "货主id")
            @RequestParam(required = false) Optional<String> ownerId) {
        // Builds the projects the caller may act on, then limits rows to their regions or
        // locations and to the projects themselves.
        List<String> projectIds = new ArrayList<>();
        // 未指定项目时，按当前用户的权限获取项目ID
        if (StringUtil.isEmpty(projectId.orElse(""))) {
            IUser user = ContextUtil.getCurrentUser();
            String userId = user.getUserId();
            // An admin has no project list of their own, so the manager of the current warehouse
            // stands in for them.
            if (user.isAdmin()) {
                // 如果是超级管理员，则根据当前仓库获取仓库管理员
                String currentWhcenterId = wmsContext.getCurrentWhcenterId(true);
                userId = stockFeignUtil.getWhcenterManagerId(currentWhcenterId);
            }
            projectIds = ProjectUtils.getProjectIdsByUserId(userId);
        } else {
            // An explicit projectId limits the query to that one project.
            projectIds.add(projectId.get());
        }
        // 查询项目下的所有库位
        List<WmsProjectCargoLocationsOpenDto> projectCargoLocations = stockFeignUtil.queryProjectCargoLocationsByProjectIds(projectIds);
        if (BeanUtils.isNotEmpty(projectCargoLocations)) {
            // 区域ID
            List<String> regionIds = projectCargoLocations.stream().filter(e -> (StringUtil.isNotEmpty(e.getRegionId()) && StringUtil.isEmpty(e.getCargoLocationId()))).map(WmsProjectCargoLocationsOpenDto::getRegionId).collect(Collectors.toList());
            // 库位ID
            List<String> locationIds = projectCargoLocations.stream().filter(e -> StringUtil.isNotEmpty(e.getCargoLocationId())).map(WmsProjectCargoLocationsOpenDto::getCargoLocationId).collect(Collectors.toList());
            if (BeanUtils.isNotEmpty(regionIds)) {
                // Both conditions share the "auth_move" group joined with OR. For example, entries
                // {R1, no location} and {R2, L5} give REGION_ID_ IN (R1) or LOCATION_ID_ IN (L5);
                // R2 is not added because its entry names a location.
                queryFilter.addFilter("REGION_ID_", regionIds, QueryOP.IN, FieldRelation.OR, "auth_move");
            }
            if (BeanUtils.isNotEmpty(locationIds)) {
                queryFilter.addFilter("LOCATION_ID_", locationIds, QueryOP.IN, FieldRelation.OR, "auth_move");
            }
        } else {
            // With no grants at all, the group gets a single REGION_ID_ equality on an empty
            // string.
            queryFilter.addFilter("REGION_ID_", "", QueryOP.EQUAL, FieldRelation.OR, "auth_move");
        }
        if (BeanUtils.isNotEmpty(projectIds)) {
            // The project restriction is a separate group joined with AND, on top of the region
            // and location group.
            queryFilter.addFilter("PROJECT_ID_", projectIds, QueryOP.IN, FieldRelation.AND, "auth_project");
        }
        // ownerId is optional. When it is absent, null goes to the manager.
        return baseService.queryMovePage(queryFilter, ownerId.orElse(null));
    }

    @PutMapping("/releaseOutLock")
    @Operation(summary = "释放出库锁定数量", description = "释放出库锁")
    public CommonResult<String> releaseOutLock(String stockId, long outLockQty) {
        // stockId and outLockQty are bound from request parameters of the same names, not from a
        // body.
        baseService.releaseOutLock(stockId, outLockQty);
        return CommonResult.ok();
    }

    @PostMapping("/stockMove")
    @Operation(summary = "库存移到新库位", description = "库存移到新库位")
    public CommonResult<String> stockMove(@RequestBody @Validated StockMoveVO stockMoveVO) {
        // The target location is looked up by its code, and the first match is used.
        List<WmsCargoLocationsOpenDto> locs = stockFeignUtil.getCargoLocationsByCodes(Collections.singletonList(stockMoveVO.getLocationCode()));
        WmsCargoLocationsOpenDto target = CollUtil.isNotEmpty(locs) ? locs.get(0) : null;
        // An unknown code fails with the code appended to the message, before anything is
        // dispatched.
        Assert.notNull(target, "目标库位不存在：" + stockMoveVO.getLocationCode());
        // The move carries the target's id, code and region id from the location record, so the
        // caller sends only the code.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromStockMove(
                stockMoveVO.getStockIds(), target.getId(), target.getCode(), target.getRegionId()));
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
    }

    @PostMapping("/transOwner")
    @Operation(summary = "货主转移", description = "货主转移")
    public CommonResult<String> transOwner(@RequestBody @Validated TransOwnerVO transOwnerVO) {
        // @Validated checks the body before the owner transfer is assembled and dispatched.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromTransOwner(transOwnerVO));
        return CommonResult.ok().message(I18nUtil.getMessage("WMS_33130F5C", LocaleContextHolder.getLocale()));
    }

    @PostMapping("/releaseOutLocks")
    @Operation(summary = "释放已有的库存锁定", description = "释放已有的库存锁定")
    public CommonResult<String> releaseOutLocks(@RequestBody List<ReleaseOutLockDto> releaseOutLockDtos) {
        // All release requests in the body become one dispatched operation.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromReleaseOutLocks(releaseOutLockDtos));
        return CommonResult.ok();
    }

    @PostMapping("/stockCheck")
    @Operation(summary = "库位盘点", description = "库位盘点")
    public CommonResult<String> stockCheck(@RequestBody StockCheckVo stockCheckVo) {
        // The stocktake check goes to the manager directly, not through the dispatcher.
        baseService.stockCheck(stockCheckVo);
        return CommonResult.ok();
    }

    @PostMapping("/changeStockAndReleaseLocation")
    @Operation(summary = "库位调整，并且释放原库位", description = "库位调整，并且释放原库位")
    public CommonResult<String> changeStockAndReleaseLocation(@RequestBody Set<String> stockIds) {
        // The ids arrive as a Set, so a duplicate id in the JSON array is handled once.
        baseService.changeStockAndReleaseLocation(stockIds);
        return CommonResult.ok();
    }

    @PostMapping("/updateStockLocation")
    @Operation(summary = "更新库存库位", description = "更新库存库位")
    public CommonResult<String> updateStockLocation(@RequestBody UpdateStockLocationDto dto) {
        // Updates the location of stock as described by the DTO, through the manager.
        baseService.updateStockLocation(dto);
        return CommonResult.ok();
    }

    @PostMapping("/updateOutMoveStockQtyBatch")
    @Operation(summary = "移库批量移出库存数量调整", description = "移库批量移出库存数量调整")
    public CommonResult<String> updateOutMoveStockQtyBatch(
            @Parameter(name = "WmsStocks", description = "库存明细对象", required = true) @RequestBody List<WmsStock> wmsStocks) throws Exception {
        // Adjusts the quantities moved out for each stock row in the list.
        baseService.updateOutMoveStockQtyBatch(wmsStocks);
        return CommonResult.ok();
    }

    @PostMapping("/addStockLockHistory")
    @Operation(summary = "添加库存锁定记录", description = "添加库存锁定记录")
    public CommonResult<String> addStockLockHistory(@Parameter(name = "lockStockHistoryVO", description = "库存锁定参数对象", required = true) @RequestBody LockStockHistoryVO lockStockHistoryVO) throws Exception {
        // A single record is wrapped in a one-element list, so this endpoint and the batch
        // endpoint share the same manager method.
        baseService.addStockLockHistory(Collections.singletonList(lockStockHistoryVO));
        return CommonResult.ok();
    }

    /**
     * 根据库位编码列表批量查询库存信息
     */
    @PostMapping("/queryStockByLocationCodes")
    @Operation(summary = "根据库位编码列表批量查询库存信息", description = "根据库位编码列表批量查询库存信息")
    public CommonResult<List<WmsStock>> queryStockByLocationCodes(@RequestBody @Parameter(name = "locationCodes", description = "库位编码列表", required = true) List<String> locationCodes){
        // A null or empty code list returns an empty list without running a query.
        if (CollUtil.isEmpty(locationCodes)) {
            return CommonResult.ok().value(new ArrayList<>());
        }
        // Only rows with a positive total are kept. They are sorted newest first, with id
        // descending to order rows created at the same time.
        List<WmsStock> list = baseService.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getLocationCode, locationCodes)
                .gt(WmsStock::getTotalQty, 0)
                .orderByDesc(WmsStock::getCreateTime)
                .orderByDesc(WmsStock::getId));
        return CommonResult.ok().value(list);
    }

    /**
     * 根据容器编码列表批量查询库存信息
     */
    @PostMapping("/queryStockByLpnNos")
    @Operation(summary = "根据容器编码列表批量查询库存信息", description = "根据容器编码列表批量查询库存信息")
    public CommonResult<List<WmsStock>> queryStockByLpnNos(@RequestBody @Parameter(name = "lpnNos", description = "容器编码列表", required = true) List<String> lpnNos){
        // A null or empty list gives an empty result without a query.
        if (CollUtil.isEmpty(lpnNos)) {
            return CommonResult.ok().value(new ArrayList<>());
        }
        // Same filter and ordering as the location-code lookup, keyed on the container code
        // instead.
        List<WmsStock> list = baseService.list(new LambdaQueryWrapper<WmsStock>()
                .in(WmsStock::getLpnNo, lpnNos)
                .gt(WmsStock::getTotalQty, 0)
                .orderByDesc(WmsStock::getCreateTime)
                .orderByDesc(WmsStock::getId));
        return CommonResult.ok().value(list);
    }

    @PostMapping("/addStockLockHistoryBatch")
    @Operation(summary = "批量添加库存锁定记录", description = "批量添加库存锁定记录")
    public CommonResult<String> addStockLockHistoryBatch(@Parameter(name = "lockStockHistoryVOList", description = "库存锁定参数对象", required = true) @RequestBody List<LockStockHistoryVO> lockStockHistoryVOList) throws Exception {
        baseService.addStockLockHistory(lockStockHistoryVOList);
        return CommonResult.ok();
    }

    @PostMapping(value = "/queryInventoryPage", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "盘点库存分页查询")
    public PageList<LocationStockVO> queryInventoryPage(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter) {
        // 处理批量id、编码数据
        QueryFilterOrderUtil.splitBatchQuery(queryFilter, "locationCode,goodsCode,lpnNo", ",");
        // The non-storage location exclusion always applies here, unlike queryStorage where it
        // depends on a flag.
        handStorageLocation(queryFilter);
        // The page holds LocationStockVO rows rather than WmsStock.
        return baseService.queryInventoryPage(queryFilter);
    }

    @PostMapping(value = "/queryGoodsInventoryPage", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "盘点库存分页查询（按物料）")
    public PageList<WmsStock> queryGoodsInventoryPage(
            @Parameter(name = "queryFilter", description = "分页查询信息")
            @RequestBody QueryFilter<WmsStock> queryFilter) {
        // 处理批量id、编码数据
        QueryFilterOrderUtil.splitBatchQuery(queryFilter, "goodsCode,locationCode,lpnNo", ",");
        // Unlike queryInventoryPage, this does not exclude non-storage locations.
        return baseService.queryGoodsInventoryPage(queryFilter);
    }

    @GetMapping("/inventoryLockStockByLocation")
    @Operation(summary = "盘点库存根据库位锁定", description = "盘点库存根据库位锁定")
    public CommonResult<String> inventoryLockStockByLocation(@Parameter(name = "type", description = "类型：lock-锁定，unlock-解锁", required = true)
                                                                       @RequestParam(name = "type", required = true) String type,
                                                     @Parameter(name = "whCenterId", description = "仓库id", required = true)
                                                     @RequestParam(name = "whCenterId", required = true) String whCenterId,
                                                     @Parameter(name = "locationCode", description = "库位编码（多个逗号分隔）", required = true)
                                                     @RequestParam(name = "locationCode", required = true) String locationCode,
                                                     @Parameter(name = "historyType", description = "操作类型", required = true)
                                                     @RequestParam(name = "historyType", required = true) String historyType,
                                                     @Parameter(name = "businessType", description = "业务类型", required = true)
                                                     @RequestParam(name = "businessType", required = true) String businessType,
                                                     @Parameter(name = "bizNo", description = "关联业务单号", required = false)
                                                     @RequestParam(name = "bizNo", required = false) Optional<String> bizNo) throws Exception {
        // The same enum checks as the move lock endpoints. Stocktake locks take no projectId.
        WmsStockHistoryTypeDict historyTypeDict = WmsStockHistoryTypeDict.getByCode(historyType);
        Assert.isTrue(BeanUtils.isNotEmpty(historyTypeDict), I18nUtil.getMessage("WMS_18C8BFD8",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        BusinessTypeEnum businessTypeEnum = BusinessTypeEnum.getByCode(businessType);
        Assert.isTrue(BeanUtils.isNotEmpty(businessTypeEnum), I18nUtil.getMessage("WMS_B451F025",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        // Optional bizNo becomes null when absent.
        return baseService.inventoryLockStockByLocation(type, whCenterId, locationCode, historyTypeDict, businessTypeEnum, bizNo.orElse(null));
    }

    @GetMapping("/inventoryLockStockByLpnNo")
    @Operation(summary = "盘点库存根据库位锁定", description = "盘点库存根据库位锁定")
    public CommonResult<String> inventoryLockStockByLpnNo(@Parameter(name = "type", description = "类型：lock-锁定，unlock-解锁", required = true)
                                                                    @RequestParam(name = "type", required = true) String type,
                                                  @Parameter(name = "whCenterId", description = "仓库id", required = true)
                                                  @RequestParam(name = "whCenterId", required = true) String whCenterId,
                                                  @Parameter(name = "lpnNo", description = "容器编码（多个逗号分隔）", required = true)
                                                  @RequestParam(name = "lpnNo", required = true) String lpnNo,
                                                  @Parameter(name = "historyType", description = "操作类型", required = true)
                                                  @RequestParam(name = "historyType", required = true) String historyType,
                                                  @Parameter(name = "businessType", description = "业务类型", required = true)
                                                  @RequestParam(name = "businessType", required = true) String businessType,
                                                  @Parameter(name = "bizNo", description = "关联业务单号", required = false)
                                                  @RequestParam(name = "bizNo", required = false) Optional<String> bizNo) throws Exception {
        // Container version of the stocktake lock, with the same checks in the same order.
        WmsStockHistoryTypeDict historyTypeDict = WmsStockHistoryTypeDict.getByCode(historyType);
        Assert.isTrue(BeanUtils.isNotEmpty(historyTypeDict), I18nUtil.getMessage("WMS_18C8BFD8",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        BusinessTypeEnum businessTypeEnum = BusinessTypeEnum.getByCode(businessType);
        Assert.isTrue(BeanUtils.isNotEmpty(businessTypeEnum), I18nUtil.getMessage("WMS_B451F025",LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        // lpnNo may list several comma-separated container codes.
        return baseService.inventoryLockStockByLpnNo(type, whCenterId, lpnNo, historyTypeDict, businessTypeEnum, bizNo.orElse(null));
    }

    @PostMapping("/inventoryLockStockByIds")
    @Operation(summary = "盘点库存根据库位锁定", description = "盘点库存根据库位锁定")
    public CommonResult<String> inventoryLockStockByIds(@RequestBody List<String> stockIds,
            @Parameter(name = "type", description = "类型：lock-锁定，unlock-解锁", required = true)
            @RequestParam(name = "type", required = true) String type,
            @Parameter(name = "whCenterId", description = "仓库id", required = true)
            @RequestParam(name = "whCenterId", required = true) String whCenterId,
            @Parameter(name = "historyType", description = "操作类型", required = true)
            @RequestParam(name = "historyType", required = true) String historyType,
            @Parameter(name = "businessType", description = "业务类型", required = true)
            @RequestParam(name = "businessType", required = true) String businessType,
            @Parameter(name = "bizNo", description = "关联业务单号", required = false)
            @RequestParam(name = "bizNo", required = false) Optional<String> bizNo) throws Exception {
        // Ids come from the body. The type, warehouse and enum arguments are the same as in the
        // other stocktake lock endpoints.
        WmsStockHistoryTypeDict historyTypeDict = WmsStockHistoryTypeDict.getByCode(historyType);
        Assert.isTrue(BeanUtils.isNotEmpty(historyTypeDict), I18nUtil.getMessage("WMS_18C8BFD8", LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        BusinessTypeEnum businessTypeEnum = BusinessTypeEnum.getByCode(businessType);
        Assert.isTrue(BeanUtils.isNotEmpty(businessTypeEnum), I18nUtil.getMessage("WMS_B451F025", LocaleContextHolder.getLocale()) + I18nUtil.getMessage("WMS_5095E98C", LocaleContextHolder.getLocale()));
        return baseService.inventoryLockStockByIds(stockIds, type, whCenterId, historyTypeDict, businessTypeEnum, bizNo.orElse(null));
    }
    @PostMapping("/stockTake")
    @Operation(summary = "库存盘点")
    public CommonResult<String> stockTake(@RequestBody List<StocktakeVO> stocktakeVOs) {
        // The list of stocktake entries becomes one dispatched operation.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromStockTake(stocktakeVOs));
        return CommonResult.ok();
    }

    @PostMapping("/moveStock2Cache")
    @Operation(summary = "库存移动到缓存区", description = "库存移动到缓存区")
    public CommonResult<String> moveStock2Cache(@RequestBody @Validated StockCacheVO stockCacheVO) {
        // @Validated checks the body before the manager moves the stock to the cache area.
        baseService.moveStock2Cache(stockCacheVO);
        return CommonResult.ok();
    }

    @GetMapping("queryContainerLockStatus")
    @Operation(summary = "查询容器的库存锁定状态")
    public CommonResult<String> queryContainerLockStatus(@RequestParam("containerCode") String containerCode){
        // The manager's status string is returned as the success payload.
        String status = baseService.queryContainerLockStatus(containerCode);
        return CommonResult.success(status);
    }

    @GetMapping("/merge")
    @Operation(summary = "库存合并", description = "库存合并")
    public CommonResult<String> merge(@RequestParam("sourceContainerCode") String sourceContainerCode, @RequestParam("targetContainerCode") String targetContainerCode, @RequestParam("bizNo") String bizNo) {
        // Merges stock from the source container into the target container under the given
        // business number. All three parameters are required.
        baseService.merge(sourceContainerCode, targetContainerCode, bizNo);
        return CommonResult.ok();
    }

    @PostMapping("stockOut")
    @Operation(summary = "库存出库")
    public CommonResult<String> stockOut(@RequestBody List<StockOutVO> stockOutVO) {
        // All entries become one stock-out operation for the dispatcher.
        stockOperateDispatcher.dispatch(stockDtoAssembler.fromStockOut(stockOutVO));
        return CommonResult.ok();
    }

    @PostMapping(value = "/checkBarcodeInfoExist", produces = {"application/json;charset=utf-8"})
    @Operation(summary = "按条码信息校验库存数据是否存在")
    public CommonResult<WmsStock> checkBarcodeInfoExist(
            @Parameter(name = "goodsBarCodeCheckInfoVO", description = "校验对象信息")
            @RequestBody GoodsBarCodeCheckInfoVO goodsBarCodeCheckInfoVO){
        // The body, goods code, box number and quantity are asserted in that order, each failure
        // with its own localized message.
        Assert.isTrue(goodsBarCodeCheckInfoVO != null, I18nUtil.getMessage("WMS_40437174",LocaleContextHolder.getLocale()));
        Assert.isTrue(BeanUtils.isNotEmpty(goodsBarCodeCheckInfoVO.getGoodsCode()), I18nUtil.getMessage("WMS_2E419CFD",LocaleContextHolder.getLocale()));
        Assert.isTrue(BeanUtils.isNotEmpty(goodsBarCodeCheckInfoVO.getBoxNo()), I18nUtil.getMessage("WMS_80E07AF1",LocaleContextHolder.getLocale()));
        Assert.isTrue(BeanUtils.isNotEmpty(goodsBarCodeCheckInfoVO.getQty()), I18nUtil.getMessage("WMS_A3F9E82F",LocaleContextHolder.getLocale()));
        // Matches goods code, box number and an exact total quantity. The false argument to
        // MyBatis-Plus getOne returns the first match instead of throwing when several rows match,
        // and null when none do.
        WmsStock one = baseService.getOne(new LambdaQueryWrapper<WmsStock>()
                .eq(WmsStock::getGoodsCode, goodsBarCodeCheckInfoVO.getGoodsCode())
                .eq(WmsStock::getBoxNo, goodsBarCodeCheckInfoVO.getBoxNo())
                .eq(WmsStock::getTotalQty, goodsBarCodeCheckInfoVO.getQty()), false);
        return CommonResult.ok().value(one);
    }

    @PostMapping("/getStockTakeLockByLpnNos")
    @Operation(summary = "根据容器编号获取盘点锁定状态的库存", description = "根据容器编号获取盘点锁定状态的库存")
    public CommonResult<List<WmsStock>> getStockTakeLockByLpnNos(@RequestBody @Parameter(name = "lpnNos", description = "容器编号", required = true) List<String> lpnNos){
        // The manager picks, from the given containers, the stock rows held by a stocktake lock.
        List<WmsStock> stockTakeLockByLpnNos = baseService.getStockTakeLockByLpnNos(lpnNos);
        return CommonResult.ok().value(stockTakeLockByLpnNos);
    }
}
