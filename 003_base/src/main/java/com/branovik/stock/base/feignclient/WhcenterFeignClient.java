/*
 * Feign client for warehouse center data in the store service: one center by id inside a
 * CommonResult, and every enabled center as a bare list.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.WmsWhcenterDto;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The Java parameter whCenterId is sent as the id query parameter.
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockWhcenterFeignClient")
public interface WhcenterFeignClient {

    /**
     * 根据仓中心id,获取仓库信息
     *
     * @param whCenterId 仓中心id
     * @return 仓中心信息
     */
    @GetMapping("/${openApi.prefix}/store/whcenter/v1/getDetail")
    CommonResult<WmsWhcenterDto> getWhcenterById(@RequestParam("id") String whCenterId);

    /**
     * 获得启用的仓中心
     *
     * @return
     */
    @GetMapping("/${openApi.prefix}/store/whcenter/v1/getAllEnableList")
    List<WmsWhcenterDto> getAllEnableList();
}
