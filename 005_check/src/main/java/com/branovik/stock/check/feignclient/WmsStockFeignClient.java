package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.StockOperateDto;
import com.branovik.stock.check.dto.StocktakeOpenDto;
import com.branovik.stock.check.dto.UpdateStockLocationOpenDto;
import com.branovik.stock.check.dto.WmsStockInfoOpenDto;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <p>
 * 库存feign客户端
 * </p>
 *
 */
@FeignClient(name = "${wms.server.stock:wms-stock-server}", contextId = "stockCheckWmsStockFeignClient")
public interface WmsStockFeignClient {

    /**
     * Location codes are sent in the JSON body, so large batches stay out of the URL. Results come
     * wrapped in CommonResult and must be checked for success before the list is read.
     */
    @PostMapping("/openApi/stock/operate/v1/queryStockByLocationCodes")
    CommonResult<List<WmsStockInfoOpenDto>> queryStockByLocationCodes(@RequestBody List<String> locationCodes);

    /**
     * Same shape as the location query, keyed by LPN numbers instead. The response is a flat list
     * of stock rows, so callers must group the rows by LPN themselves.
     */
    @PostMapping("/openApi/stock/operate/v1/queryStockByLpnNos")
    CommonResult<List<WmsStockInfoOpenDto>> queryStockByLpnNos(@RequestBody List<String> lpnNos);

    /**
     * Takes one location code as a query parameter, unlike the batch queries, which post a list in
     * the body.
     */
    @GetMapping("/openApi/stock/operate/v1/queryUseStockByLocationCode")
    CommonResult<List<WmsStockInfoOpenDto>> queryUseStockByLocationCode(@RequestParam("locationCode") String locationCode);

    /**
     * Stock ids are posted in the body. The response is a plain list, so callers must match rows
     * back to ids themselves.
     */
    @PostMapping("/openApi/stock/operate/v1/queryStockByIds")
    CommonResult<List<WmsStockInfoOpenDto>> queryStockByIds(@RequestBody List<String> ids);

    /**
     * 根据箱号查询当前使用的项目
     *
     * @param boxNo 箱号
     * @return 库存项目
     */
    @GetMapping("/openApi/stock/operate/v1/queryCurrentProjectByBoxNo")
    CommonResult<List<WmsStockInfoOpenDto>> queryCurrentProjectByBoxNo(@RequestParam("boxNo") String boxNo);


    /**
     * 同一托盘多货位调整库存信息
     *
     * @param updateStockLocationVo 更新库存位置数据传输类
     */
    @PostMapping("/openApi/stock/operate/v1/updateStockLocation")
    CommonResult<String> updateStockLocation(@RequestBody UpdateStockLocationOpenDto updateStockLocationVo);


    /**
     * 修改盘点库存
     * <p>若库存已锁定则无法修改</p>
     * <p>锁定：在当前或子盘点任务中存在实际量</p>
     * <p>同一托盘中，若被其他单据或锁库使用则无法修改</p>
     * <p>即创建盘点单时，不能选择已被锁库使用的货位或托盘</p>
     *
     * @param stocktakes 盘点实体
     * @return String
     */
    @PostMapping("/openApi/stock/operate/v1/stockTake")
    CommonResult<String> stockTake(@RequestBody List<StocktakeOpenDto> stocktakes);


    /**
     * 按照货位锁库存
     *
     * @param type          类型
     * @param whCenterId    仓中心id
     * @param locationCode  货位代码
     * @param historyType   历史类型
     * @param businessType  业务类型
     * @param orderNo       历史单据编号
     * @return {@link CommonResult}<{@link String}>
     */
    @PostMapping("/openApi/stock/operate/v1/inventoryLockStockByLocation")
    CommonResult<String> inventoryLockStockByLocation(@RequestParam("type") String type,
                                                      @RequestParam("whCenterId") String whCenterId,
                                                      @RequestParam("locationCode") String locationCode,
                                                      @RequestParam("historyType") String historyType,
                                                      @RequestParam("businessType") String businessType,
                                                      @RequestParam("bizNo") String orderNo);

    /**
     * 用lpn编码锁库
     *
     * @param type          类型
     * @param whCenterId    仓中心id
     * @param lpnNo         仓中心lpn码
     * @param historyType   历史类型
     * @param businessType  业务类型
     * @param orderNo       历史单据编号
     * @return {@link CommonResult}<{@link String}>
     */
    @PostMapping("/openApi/stock/operate/v1/inventoryLockStockByLpnNo")
    CommonResult<String> inventoryLockStockByLpnNo(@RequestParam("type") String type,
                                                   @RequestParam("whCenterId") String whCenterId,
                                                   @RequestParam("lpnNo") String lpnNo,
                                                   @RequestParam("historyType") String historyType,
                                                   @RequestParam("businessType") String businessType,
                                                   @RequestParam("bizNo") String orderNo);

    /**
     * 根据库存Ids锁
     *
     * @param ids           库存Ids
     * @param type          类型
     * @param whCenterId    仓中心id
     * @param historyType   历史类型
     * @param businessType  业务类型
     * @param orderNo       历史单据编号
     * @return {@link CommonResult}<{@link String}>
     */
    @PostMapping("/openApi/stock/operate/v1/inventoryLockStockByIds")
    CommonResult<String> inventoryLockStockByIds(@RequestBody List<String> ids,
                                                 @RequestParam("type") String type,
                                                 @RequestParam("whCenterId") String whCenterId,
                                                 @RequestParam("historyType") String historyType,
                                                 @RequestParam("businessType") String businessType,
                                                 @RequestParam("bizNo") String orderNo);


    /**
     * 按带盘点锁标记的lpn码获取库存数据
     *
     * @param lpnNos 需要盘点的LPN码
     * @return {@link CommonResult}<{@link List}<{@link WmsStockInfoOpenDto}>>
     */
    @PostMapping("/openApi/stock/operate/v1/getStockTakeLockByLpnNos")
    CommonResult<List<WmsStockInfoOpenDto>> getStockTakeLockByLpnNos(@RequestBody List<String> lpnNos);


    /**
     * 库存操作
     *
     * @param operateDto 操作dto
     */
    @PostMapping("/openApi/stock/operate/v1/operate")
    CommonResult<String> operate(@RequestBody StockOperateDto operateDto);

    /**
     * 批量库存操作
     *
     * @param operateDtoList 操作dto list
     */
    @PostMapping("/openApi/stock/operate/v1/operateBatch")
    CommonResult<String> operateBatch(@RequestBody List<StockOperateDto> operateDtoList);
}
