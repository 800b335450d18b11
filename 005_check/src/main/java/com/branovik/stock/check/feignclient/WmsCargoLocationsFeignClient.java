package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.UpdateCargoLocationStatueOpenDto;
import com.branovik.stock.check.dto.WmsCargoLocationsOpenDto;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 货位feign
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockCheckWmsCargoLocationsFeignClient")
public interface WmsCargoLocationsFeignClient {

    /**
     * 根据查询条件获取货位集合SQL和redis缓存
     *
     * @param locationAttributes 货位属性
     * @return {@link WmsCargoLocationsOpenDto}
     */
    @GetMapping(value = "/openApi/store/cargoLocations/v1/getCacheCargoLocationByAttributes")
    CommonResult<WmsCargoLocationsOpenDto> getCacheCargoLocationByAttributes(@RequestParam("locationAttributes") String locationAttributes);

    /**
     * 根据货位编码获取货位集合
     *
     * @param codes 货位编码集合，以逗号，分割
     * @return {@link WmsCargoLocationsOpenDto}
     */
    @GetMapping(value = "/openApi/store/cargoLocations/v1/getByCodes")
    List<WmsCargoLocationsOpenDto> getCargoLocationsByCodes(@RequestParam("codes") String codes);

    /**
     * 根据货位ID获取货位
     *
     * @param id 货位id
     * @return {@link WmsCargoLocationsOpenDto}
     */
    @GetMapping(value = "/openApi/store/cargoLocations/v1/getDetail")
    CommonResult<WmsCargoLocationsOpenDto> getCargoLocationsById(@RequestParam("id") String id);

    /**
     * 根据代码获取完全货位（包含区域、巷道、货位）
     *
     * @param code 代码
     * @return {@link CommonResult}<{@link WmsCargoLocationsOpenDto}>
     */
    @GetMapping(value = "/openApi/store/cargoLocations/v1/getFullByCode")
    CommonResult<WmsCargoLocationsOpenDto> getFullCargoLocationsByCode(@RequestParam("code") String code);


    /**
     * 根据lpn列表批量获取货位信息
     *
     * @param lpnNos lpn列表
     * @return {@link Map}
     */
    @PostMapping("/openApi/store/cargoLocations/v1/getLocationByLpnNos")
    CommonResult<Map<String, WmsCargoLocationsOpenDto>> getLocationByLpnNos(@RequestBody List<String> lpnNos);

    /**
     * 仓位状态更新
     *
     * @param wmsCargoLocationsStatueDto 货位状态更新数据
     */
    @PostMapping("/openApi/store/cargoLocations/v1/updateLocationState")
    CommonResult<String> updateLocationState(@RequestBody UpdateCargoLocationStatueOpenDto wmsCargoLocationsStatueDto);
}
