package com.branovik.stock.api.client;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.api.dto.StockOperateDto;

import jakarta.validation.Valid;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * 库存操作服务 Feign 客户端
 * <p>
 * 调用库存服务中的统一库存操作接口。
 */
@FeignClient(name = "${wms.server.stock:wms-stock-server}",
        contextId = "wmsStockOperateClient",
        path = "/openApi/stock/operate/v1")
public interface WmsStockOperateClient {

    /**
     * 单次库存操作（请求参数经校验）
     */
    @PostMapping("/operate")
    CommonResult<String> operate(@RequestBody @Valid StockOperateDto dto);

    /**
     * 批量库存操作
     */
    @PostMapping("/operateBatch")
    CommonResult<String> operateBatch(@RequestBody List<StockOperateDto> dtos);
}
