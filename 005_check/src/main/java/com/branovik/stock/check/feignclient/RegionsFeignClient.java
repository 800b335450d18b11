package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.WmsRegionsDto;

import java.util.Collection;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * <p>
 * 区域feign客户端
 * </p>
 *
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "checkRegionsFeignClient")
public interface RegionsFeignClient {

    /**
     * 根据ids获取区域信息
     *
     * @param ids id集合
     */
    @PostMapping("/${openApi.prefix}/store/regions/v1/getByIds")
    CommonResult<List<WmsRegionsDto>> getByIds(@RequestBody Collection<String> ids);
}
