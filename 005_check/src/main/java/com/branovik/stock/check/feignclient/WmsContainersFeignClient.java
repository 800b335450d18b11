/*
 * Feign client for the container endpoints of the store service. It reads containers by one code
 * or by many, lists disabled container codes, checks LPN numbers, updates status and checks and
 * locks a container's usage status. Each call returns the service's CommonResult wrapper.
 */
package com.branovik.stock.check.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.check.dto.ContainersLpnNoOpenDto;
import com.branovik.stock.check.dto.ContainersStatusOpenDto;
import com.branovik.stock.check.dto.WmsContainersOpenDto;

import java.util.Collection;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <p>
 * 容器feign客户端
 * </p>
 *
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockCheckWmsContainersFeignClient")
public interface WmsContainersFeignClient {

    /**
     * One code goes as a query parameter and yields one container wrapped in CommonResult.
     */
    @GetMapping("/openApi/store/containers/v1/getByCode")
    CommonResult<WmsContainersOpenDto> getContainerByCode(@RequestParam("code") String code);

    /**
     * Many codes are posted as a JSON array body; use this instead of looping over
     * getContainerByCode.
     */
    @PostMapping("/openApi/store/containers/v1/getByCodes")
    CommonResult<List<WmsContainersOpenDto>> getContainerByCodes(@RequestBody List<String> codes);

    /**
     * Takes no arguments; the result is a collection of container code strings.
     */
    @GetMapping("/openApi/store/containers/v1/getDisabledContainerCodes")
    CommonResult<Collection<String>> getDisabledContainerCodes();

    /**
     * The LPN DTOs are posted as a JSON array, and the result is a list of strings.
     */
    @PostMapping("/openApi/store/containers/v1/checkNotExistLpnNos")
    CommonResult<List<String>> checkNotExistLpnNos(@RequestBody List<ContainersLpnNoOpenDto> lpnNos);

    /**
     * The whole status change travels in one DTO body; the result payload is a string.
     */
    @PostMapping("/openApi/store/containers/v1/updateStatus")
    CommonResult<String> updateStatus(@RequestBody ContainersStatusOpenDto containersStatusOpenDto);


    /**
     * 检查和锁定使用状态
     *
     * @param containerCode 容器代码
     * @param usageStatus   使用状态:
     *                      DEFAULT-默认状态,
     *                      STOKE TAKING-盘点中（盘点过程中容器只能被同一单据占用）,
     *                      OPERATING-操作中（入库、出库、移库、移位、回库等）
     * @param orderNo       订单号
     */
    @GetMapping("/openApi/store/containers/v1/checkAndLockUsageStatus")
    CommonResult<String> checkAndLockUsageStatus(@RequestParam("containerCode") String containerCode,
                                                 @RequestParam("usageStatus") String usageStatus,
                                                 @RequestParam(value = "orderNo",required = false) String orderNo);
}
