/*
 * Feign client for pallet containers in the store service: reads by one code or a list of codes,
 * writes status, location and batch updates, and lists the disabled container codes. Every method
 * returns a CommonResult, so callers read results out of that wrapper. Paths are fixed under
 * /openApi rather than built from openApi.prefix.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.ContainersLocationUpdateOpenDto;
import com.branovik.stock.base.dto.ContainersStatusOpenDto;
import com.branovik.stock.base.dto.WmsContainersOpenDto;

import java.util.Collection;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * getContainerByCodes posts its codes as a JSON body, unlike the single-code GET, which sends code
 * as a query parameter.
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockBaseWmsContainersFeignClient")
public interface WmsContainersFeignClient {

    /**
     * 根据托盘code获取托管器
     *
     * @param code 托管器code
     * @return 托管器详情
     */
    @GetMapping("/openApi/store/containers/v1/getByCode")
    CommonResult<WmsContainersOpenDto> getContainerByCode(@RequestParam("code") String code);


    /**
     * 根据托盘code获取托管器
     *
     * @param codes 托管器code
     * @return 托管器详情
     */
    @PostMapping("/openApi/store/containers/v1/getByCodes")
    CommonResult<List<WmsContainersOpenDto>> getContainerByCodes(@RequestBody List<String> codes);

    /**
     * 修改容器多个属性
     *
     * @param containersStatus 容器属性传输对象
     * @return
     */
    @PostMapping("/openApi/store/containers/v1/updateStatus")
    CommonResult<String> updateStatus(@RequestBody ContainersStatusOpenDto containersStatus);

    /**
     * 更新容器位置
     *
     * @param containersLocationUpdateOpenDtos 容器位置传输对象集合
     * @return 更新结果
     */
    @PostMapping("/openApi/store/containers/v1/updateContainersLocation")
    CommonResult<String> updateContainersLocation(@RequestBody List<ContainersLocationUpdateOpenDto> containersLocationUpdateOpenDtos);

    /**
     * 获取项目已经停用的托盘编码
     *
     * @return 托盘编码集合
     */
    @GetMapping("/openApi/store/containers/v1/getDisabledContainerCodes")
    CommonResult<Collection<String>> getDisabledContainerCodes();

    /**
     * Sends the whole list of container DTOs in one JSON body, so a single request carries every
     * update.
     */
    @PostMapping("/openApi/store/containers/v1/updateBatchById")
    CommonResult<String> updateBatchById(@RequestBody List<WmsContainersOpenDto> toUpdate);
}
