/*
 * Feign client that fetches project-to-location assignments from the store service for a batch of
 * project ids, sent as a JSON array body, with the result wrapped in CommonResult.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.WmsProjectCargoLocationsOpenDto;

import java.util.Collection;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * The openApi.prefix placeholder in the path must be resolvable from configuration.
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockProjectCargoLocationFeignClient")
public interface ProjectCargoLocationFeignClient {

    /**
     * 根据项目id获取项目对应的库位
     *
     * @param projectIds 项目
     * @return 项目库位列表
     */
    @PostMapping("/${openApi.prefix}/store/projectCargoLocations/v1/listByProjectIds")
    CommonResult<List<WmsProjectCargoLocationsOpenDto>> listByProjectIds(@RequestBody Collection<String> projectIds);
}
