/*
 * Feign client that fetches region records from the store service by id, posting the ids as a JSON
 * array and receiving a CommonResult list; the path uses the openApi.prefix property.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.WmsRegionsOpenDto;

import java.util.Collection;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockRegionsFeignClient")
public interface RegionsFeignClient {

    /**
     * 根据区域id,获取区域信息
     *
     * @param ids
     * @return
     */
    @PostMapping("/${openApi.prefix}/store/regions/v1/getByIds")
    CommonResult<List<WmsRegionsOpenDto>> getByIds(@RequestBody Collection<String> ids);
}
