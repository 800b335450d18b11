// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.feign;

import com.fasterxml.jackson.databind.JsonNode;
import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

import java.util.List;

/**
 * User centre.
 */
@FeignClient(name = "${wms.server.uc:wms-uc-server}", contextId = "frameworkUCFeignService")
public interface UCFeignService {

    /**
     * A user by account (or by id when the account is blank): bare JSON object with at least "id"; empty body when
     * there is none.
     */
    @GetMapping("/${openApi.prefix:openApi}/uc/user/v1/getUser")
    JsonNode getUser(@RequestParam("account") String account, @RequestParam(value = "userId", required = false) String userId);

    /** Ids of the projects the user may see: bare JSON list. */
    @GetMapping("/${openApi.prefix:openApi}/uc/user/v1/getProjectIds")
    List<String> getProjectIdsByUserId(@RequestParam("userId") String userId);
}
