/*
 * Feign client for the device service (wms.server.wcs, default wms-device-server) that creates WCS
 * tasks one at a time or in batches. It also queries tasks by their WMS business task ids.
 */
package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.CreateWcsTaskVoOpenDto;
import com.branovik.stock.check.dto.WmsWcsTaskOpenDto;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The contextId keeps this client's bean apart from other Feign clients aimed at the same service
 * name.
 */
@FeignClient(name = "${wms.server.wcs:wms-device-server}", contextId = "stockCheckWcsFeignClient")
public interface WcsFeignClient {

    @PostMapping(value = "/openApi/wcs/wcsTask/v1/createWcsTask")
    CommonResult<WmsWcsTaskOpenDto> createWcsTask(@RequestBody CreateWcsTaskVoOpenDto createWcsTaskVo);

    @PostMapping(value = "/openApi/wcs/wcsTask/v1/createWcsTaskBatch")
    CommonResult<List<WmsWcsTaskOpenDto>> createWcsTaskBatch(@RequestBody List<CreateWcsTaskVoOpenDto> createWcsTaskVoList);

    /**
     * The ids are posted as a JSON array body rather than as query parameters.
     */
    @PostMapping(value = "/openApi/wcs/wcsTask/v1/queryByWmsBizTaskIds")
    CommonResult<List<WmsWcsTaskOpenDto>> queryByWmsBizTaskIds(@RequestBody List<String> wmsBizTaskIds);
}
