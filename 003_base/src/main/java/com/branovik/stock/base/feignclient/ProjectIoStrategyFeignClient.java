/*
 * Feign client fetching in or out strategy lists for several projects in one POST. The ids go as
 * one joined query parameter rather than a JSON body, and the result maps each String key to a
 * list of strings.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockProjectIoStrategyFeignClient")
public interface ProjectIoStrategyFeignClient {

    /**
     * 按项目id获取出入库策略Map
     *
     * @param projectIds 多个项目id以“,”分割
     * @param ioType     单据类型 DA-入库单,DB-出库单
     * @return
     */
    @PostMapping("/${openApi.prefix}/store/projectIoStrategy/v1/getProjectStrategyMap")
    CommonResult<Map<String, List<String>>> getProjectStrategyMap(@RequestParam("projectIds") String projectIds, @RequestParam("ioType") String ioType);
}
