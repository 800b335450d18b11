// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.feign;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

import java.util.List;

/**
 * Warehouse-centre tree of the store service.
 */
@FeignClient(name = "${wms.server.store:wms-store-server}", contextId = "frameworkWhcenterTreeFeignService")
public interface WhcenterTreeFeignService {

    /** Ids of all centres below the given one (children, their children, ...): bare JSON list. */
    @GetMapping("/${openApi.prefix:openApi}/store/whcenter/v1/getSubWhcenterIds")
    List<String> getSubWhcenterIds(@RequestParam("whcenterId") String whcenterId);
}
