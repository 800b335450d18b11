/*
 * Feign client that asks the device service for the pending task count of a set of container
 * codes.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "${wms.server.wcs:wms-device-server}", contextId = "stockBaseWcsFeignClient")
public interface WcsFeignClient {


    /**
     * The list is sent as a repeated containerCodes query parameter.
     */
    @GetMapping("/openApi/wcs/wcsTask/v1/getPendingTaskCount")
    CommonResult<Integer> getPendingTaskCount(@RequestParam("containerCodes") List<String> containers);

}
