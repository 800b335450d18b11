package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.WmsPurchaseOrderDetailDto;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <p>
 * 入库采购单Api feign客户端
 * </p>
 **/
@FeignClient(name = "${wms.server.in:wms-in-server}",contextId = "stockCheckInPurchaseOrderFeignClient")
public interface InPurchaseOrderFeignClient {

    /**
     * 根据箱码查询采购单明细
     *
     * @param boxNo 箱号
     * @return 采购单明细
     */
    @GetMapping("/openApi/in/purchaseOrder/v1/getByBoxNo")
    CommonResult<List<WmsPurchaseOrderDetailDto>> getByBoxNo(@RequestParam("boxNo") String boxNo);
}
