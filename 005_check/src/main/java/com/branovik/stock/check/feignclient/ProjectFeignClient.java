package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.WmsProjectDto;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <p>
 * 项目Api feign客户端
 * </p>
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "checkProjectFeignClient")
public interface ProjectFeignClient {

    /**
     * 根据id获取项目信息
     *
     * @param id 项目id
     * @return 项目信息
     */
    @GetMapping("/${openApi.prefix}/store/project/v1/getDetail")
    CommonResult<WmsProjectDto> getProjectById(@RequestParam("id") String id);

}
