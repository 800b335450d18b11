// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util.wms;

import com.branovik.base.feign.UCFeignService;
import com.branovik.base.util.SpringContextUtil;
import com.branovik.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Project data of users.
 */
public final class ProjectUtils {

    private ProjectUtils() {
    }

    /** Ids of the projects the user may see (user centre); empty when there are none or no user is given. */
    public static List<String> getProjectIdsByUserId(String userId) {
        if (StringUtil.isEmpty(userId)) {
            return new ArrayList<>();
        }
        List<String> projectIds = SpringContextUtil.getBean(UCFeignService.class).getProjectIdsByUserId(userId);
        return projectIds == null ? new ArrayList<>() : new ArrayList<>(projectIds);
    }
}
