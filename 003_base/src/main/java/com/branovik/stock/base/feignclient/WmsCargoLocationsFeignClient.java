/*
 * Feign client for cargo locations in the store service: lookups by code, by id, by aisle position
 * and by attribute string, plus a state update, a fetch of free virtual locations, a cached lookup
 * and the attributes allowed for outbound. Paths here are fixed under /openApi rather than built
 * from openApi.prefix. Return shapes are mixed: some calls wrap their payload in CommonResult,
 * others return a list, a single object or a collection directly, so each caller handles the type
 * its method declares.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.base.dto.WmsCargoLocationsOpenDto;

import java.util.Collection;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * getCargoLocationsByCodes takes all codes as one String query parameter, while listByIds and
 * listByLocationAttributes post a JSON array body. In getVirtualCargoLocationsFree, pageSize is a
 * primitive int, so the caller always supplies a value.
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockBaseWmsCargoLocationsFeignClient")
public interface WmsCargoLocationsFeignClient {

    /**
     * 根据库位code获取库位
     *
     * @param code 库位code
     * @return wms 库位信息
     */
    @GetMapping("/openApi/store/cargoLocations/v1/getByCode")
    CommonResult<WmsCargoLocationsOpenDto> getCargoLocationsByCode(@RequestParam("code") String code);


    /**
     * 根据库位codes获取库位
     *
     * @param codes 库位codes
     * @return wms 库位信息
     */
    @GetMapping("/openApi/store/cargoLocations/v1/getByCodes")
    List<WmsCargoLocationsOpenDto> getCargoLocationsByCodes(@RequestParam("codes") String codes);


    /**
     * 根据巷道及库位位置获取库位信息
     *
     * @param roadWayId 巷道id
     * @param layerNum  层
     * @param floorNum  排
     * @param columnNum 列
     * @return 库位信息
     */
    @GetMapping("/openApi/store/cargoLocations/v1/queryByLocationPosition")
    WmsCargoLocationsOpenDto queryByLocationPosition(@RequestParam("roadWayId") String roadWayId, @RequestParam("layerNum") Integer layerNum, @RequestParam("floorNum") Integer floorNum, @RequestParam("columnNum") Integer columnNum);

    /**
     * 根据 WmsCargoLocations id，查询对应库位
     *
     * @param ids wms 库位ids
     * @return wms库位信息
     */
    @PostMapping("/openApi/store/cargoLocations/v1/listByIds")
    List<WmsCargoLocationsOpenDto> listByIds(@RequestBody Collection<String> ids);

    /**
     * 根据库位属性 获取库位信息
     * @param locationAttributes 库位属性
     * 属性形式为 projectId@ownerId@zoneCode@locationTypeCode
     * @return 库位信息
     */
    @PostMapping("/openApi/store/cargoLocations/v1/listByLocationAttributes")
    CommonResult<List<WmsCargoLocationsOpenDto>> listByLocationAttributes(@RequestBody Collection<String> locationAttributes);

    /**
     * Posts the whole status DTO as the JSON body and returns a CommonResult, unlike the bare list
     * returned by listByIds.
     */
    @PostMapping("/openApi/store/cargoLocations/v1/updateLocationState")
    CommonResult<String> updateLocationState(@RequestBody UpdateCargoLocationStatueOpenDto updateCargoLocationStatueOpenDto);

    /**
     * 获取虚拟库位
     * @param pageSize 库位数量
     * @return
     */
    @GetMapping("/openApi/store/cargoLocations/v1/getVirtualCargoLocationsFree")
    List<WmsCargoLocationsOpenDto> getVirtualCargoLocationsFree(@RequestParam(value = "pageSize", defaultValue = "20") int pageSize);

    /**
     * 从缓存获取该属性的库位信息
     * @param locationAttributes 库位属性  属性形式为 projectId@ownerId@zoneCode@locationTypeCode
     * @return
     */
    @GetMapping("/openApi/store/cargoLocations/v1/getCacheCargoLocationByAttributes")
    CommonResult<WmsCargoLocationsOpenDto> getCacheCargoLocationByAttributes(@RequestParam("locationAttributes") String locationAttributes);

    /**
     * 获取所有可出库的库位属性
     * @return
     */
    @GetMapping("/openApi/store/cargoLocations/v1/allowOutLocationAttrs")
    Collection<String> getAllowOutLocationAttrs();


}
