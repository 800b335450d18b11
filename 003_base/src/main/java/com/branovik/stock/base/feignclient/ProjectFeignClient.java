/*
 * Feign client for project data held by the store service: a single project by id, projects by
 * code, projects in a warehouse center, and each project's stock granularity. getProjectById and
 * listByCodes return CommonResult wrappers, while queryByWhcenterId and getProjectStockGranularity
 * return their payloads directly, so callers unwrap only the first two.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.WmsProjectDto;

import java.util.List;
import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * getProjectStockGranularity posts a JSON array of project ids and gets back a String-to-String
 * map whose contents are decided by the store service.
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockProjectFeignClient")
public interface ProjectFeignClient {
    /**
     * 获得项目信息
     *
     * @param projectId 项目id
     * @return 项目信息
     */
    @GetMapping("/${openApi.prefix}/store/project/v1/getDetail")
    CommonResult<WmsProjectDto> getProjectById(@RequestParam("id") String projectId);

    /**
     * 获取项目集合
     *
     * @param codes
     * @return
     */
    @PostMapping("/${openApi.prefix}/store/project/v1/listByCodes")
    CommonResult<List<WmsProjectDto>> listByCodes(@RequestBody List<String> codes);

    /**
     * 根据指定仓中心id,查询项目信息
     *
     * @param whCenterId 仓中心id
     * @return
     */
    @GetMapping("/${openApi.prefix}/store/project/v1/queryByWhcenterId")
    List<WmsProjectDto> queryByWhcenterId(@RequestParam("whCenterId") String whCenterId);

    /**
     * 根据项目主键,获取当前的库存粒度
     *
     * @param projectIds
     * @return
     */
    @PostMapping("/${openApi.prefix}/store/project/v1/getProjectStockGranularity")
    Map<String, String> getProjectStockGranularity(@RequestBody List<String> projectIds);
}
