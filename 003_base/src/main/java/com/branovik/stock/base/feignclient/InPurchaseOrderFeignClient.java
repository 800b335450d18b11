/*
 * Declarative Feign client that asks the inbound service for purchase order details by box number;
 * the target service name comes from wms.server.in and falls back to wms-in-server.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.WmsPurchaseOrderDetailDto;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

@FeignClient(name = "${wms.server.in:wms-in-server}", contextId = "stockBaseInPurchaseOrderFeignClient")
public interface InPurchaseOrderFeignClient {

    @GetMapping("/openApi/in/purchaseOrder/v1/getByBoxNo")
    public CommonResult<List<WmsPurchaseOrderDetailDto>> getByBoxNo(@RequestParam("boxNo") String boxNo);
}
