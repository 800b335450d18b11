/*
 * Feign client for the outbound service's pick-task endpoints: two lookups by pallet code, one for
 * a single code and one for a list, and a PUT that rewrites stock references on pick tasks. Every
 * call here returns a CommonResult wrapper, so callers unwrap the payload themselves.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.UpdateStockIdOpenDto;
import com.branovik.stock.base.dto.WmsOutPickTaskOpenDto;

import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * contextId keeps this client's bean name distinct from other Feign clients that may target the
 * same service name.
 */
@FeignClient(name = "${wms.server.out:wms-out-server}", contextId = "stockBaseOutFeignClient")
public interface OutFeignClient {

    /**
     * 根据托盘码查询出库拣货信息
     *
     * @param containerCode 托盘编码
     * @return 拣货对象
     */
    @GetMapping("/openApi/out/v1/pickTask/queryByLpnNo")
    CommonResult<List<WmsOutPickTaskOpenDto>> queryByLpnNo(@RequestParam("containerCode") String containerCode);

    /**
     * 根据托盘码查询出库拣货信息
     *
     * @param containerCodes 托盘编码集合
     * @return 拣货对象集合
     */
    @GetMapping("/openApi/out/v1/pickTask/queryByLpnNos")
    CommonResult<List<WmsOutPickTaskOpenDto>> queryByLpnNos(@RequestParam("containerCodes") List<String> containerCodes);

    /**
     * 根据原库存主键id更新拣货单新库存id、箱码、原始库位、原始托盘号、新冻结库存主键id
     *
     * @param updateStockIdOpenDtos 更新库存信息
     * @return 更新条数
     */
    @PutMapping("/openApi/out/v1/pickTask/updateStockId")
    CommonResult<String> updateStockId(@RequestBody List<UpdateStockIdOpenDto> updateStockIdOpenDtos);
}
