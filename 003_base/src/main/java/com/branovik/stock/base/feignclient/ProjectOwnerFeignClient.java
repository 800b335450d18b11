/*
 * Feign client that loads project owner records from the store service for a collection of project
 * ids posted as a JSON array, returning them inside a CommonResult; the path prefix comes from
 * openApi.prefix.
 */
package com.branovik.stock.base.feignclient;

import com.branovik.base.model.CommonResult;
import com.branovik.stock.base.dto.WmsProjectOwnerOpenDto;

import java.util.Collection;
import java.util.List;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "stockProjectOwnerFeignClient")
public interface ProjectOwnerFeignClient {

    /**
     * 根据项目id获取项目货主
     *
     * @param projectIds 项目id集合
     * @return
     */
    @PostMapping("/${openApi.prefix}/store/projectOwner/v1/queryByProjectIds")
    CommonResult<List<WmsProjectOwnerOpenDto>> queryByProjectIds(@RequestBody Collection<String> projectIds);
}
