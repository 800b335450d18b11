package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.FloorAndContainerCodeDto;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * <p>
 * 出入库站点Feign客户端
 * </p>
 *
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "checkInOutStockPointsFeignClient")
public interface InOutStockPointsFeignClient {

    /**
     * 根据楼层和容器编码获取站点编码映射
     *
     * @param floorAndContainerCodeDto 包含楼层和容器编码的转换类
     */
    @PostMapping("/${openApi.prefix}/store/inOutStockPoints/v1/getByFloorAndContainerCodeDto")
    CommonResult<Map<String, String>> getByFloorAndContainerCodeDto(@RequestBody FloorAndContainerCodeDto floorAndContainerCodeDto);
}
