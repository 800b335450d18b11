package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <p>
 * 项目出入库策略Api feign客户端
 * </p>
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "checkProjectIoStrategyFeignClient")
public interface ProjectIoStrategyFeignClient {

    /**
     * 获取项目出入库策略
     *
     * @param projectId 项目id
     * @param ioType    出入库类型
     * @return 策略列表
     */
    @GetMapping("/${openApi.prefix}/store/projectIoStrategy/v1/getProjectStrategy")
    CommonResult<List<String>> getProjectStrategy(@RequestParam("projectId") String projectId, @RequestParam("ioType") String ioType);
}
