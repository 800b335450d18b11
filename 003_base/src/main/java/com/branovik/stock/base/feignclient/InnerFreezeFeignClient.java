/*
 * Feign client that posts one stock record as JSON to the inner service's freeze-detail endpoint,
 * with the service name taken from wms.server.inner or defaulting to wms-inner-server.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.model.WmsStock;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "${wms.server.inner:wms-inner-server}", contextId = "stockBaseInnerFreezeFeignClient")
public interface InnerFreezeFeignClient {

    @PostMapping("/openApi/inner/freeze/v1/insertInnerFreezeDetail")
    CommonResult<String> insertInnerFreezeDetail(@RequestBody WmsStock wmsStock);
}
