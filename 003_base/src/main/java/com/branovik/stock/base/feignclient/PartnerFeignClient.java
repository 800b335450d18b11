/*
 * Feign client that reads partner records from the store service by id, as the default for a
 * warehouse center, or in bulk by code. Paths start with the openApi.prefix property, which is
 * resolved when the client is built.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.WmsPartnerDto;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockPartnerFeignClient")
public interface PartnerFeignClient {

    @GetMapping("/${openApi.prefix}/store/partner/v1/getDetail")
    CommonResult<WmsPartnerDto> getDetail(@RequestParam("id") String id);

    /**
     * The Java parameter is named whCenterId but it is sent as the centerId query parameter.
     */
    @GetMapping("/${openApi.prefix}/store/partner/v1/getCurrentCenterDefault")
    CommonResult<WmsPartnerDto> getCurrentCenterDefault(@RequestParam("centerId") String whCenterId);

    /**
     * 根据货主编码获取货主信息
     *
     * @param codes
     * @return
     */
    @PostMapping("/${openApi.prefix}/store/partner/v1/listByCodes")
    CommonResult<List<WmsPartnerDto>> listByCodes(@RequestBody List<String> codes);
}
