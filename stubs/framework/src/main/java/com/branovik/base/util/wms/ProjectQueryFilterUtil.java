// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util.wms;

import com.branovik.base.context.WmsContext;
import com.branovik.base.feign.WhcenterTreeFeignService;
import com.branovik.base.query.FieldRelation;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;
import com.branovik.base.util.SpringContextUtil;
import com.branovik.base.util.StringUtil;
import com.branovik.uc.api.impl.util.ContextUtil;
import com.branovik.uc.api.model.IUser;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Data-permission conditions for queries that run without the automatic warehouse-centre condition.
 */
public final class ProjectQueryFilterUtil {

    private ProjectQueryFilterUtil() {
    }

    /**
     * Limits the query to a warehouse centre and all centres below it: the centre of a "whcenterId" condition of the
     * filter (that condition is replaced), else the current centre. Nothing is added when neither is known.
     */
    public static void addWhcenterIdQueryField(QueryFilter<?> queryFilter) {
        String whcenterId = null;
        Iterator<QueryField> iterator = queryFilter.getQuerys().iterator();
        while (iterator.hasNext()) {
            QueryField field = iterator.next();
            if (field != null && "whcenterId".equals(field.getProperty()) && field.getOperation() == QueryOP.EQUAL
                    && field.getValue() != null && StringUtil.isNotEmpty(field.getValue().toString())) {
                whcenterId = field.getValue().toString();
                iterator.remove();
            }
        }
        if (whcenterId == null) {
            whcenterId = SpringContextUtil.getBean(WmsContext.class).getCurrentWhcenterId(false);
        }
        if (StringUtil.isEmpty(whcenterId)) {
            return;
        }
        Set<String> ids = new LinkedHashSet<>();
        ids.add(whcenterId);
        List<String> subIds = SpringContextUtil.getBean(WhcenterTreeFeignService.class).getSubWhcenterIds(whcenterId);
        if (subIds != null) {
            ids.addAll(subIds);
        }
        queryFilter.addFilter("WHCENTER_ID_", List.copyOf(ids), QueryOP.IN, FieldRelation.AND, "whcenterClosure");
    }

    /**
     * Limits the query to the projects of the current user (nothing for administrators or when no user is known).
     */
    public static void addSupportCompartmentProjectIdQueryField(QueryFilter<?> queryFilter) throws Exception {
        IUser user = ContextUtil.getCurrentUser();
        if (user == null || user.isAdmin()) {
            return;
        }
        List<String> projectIds = ProjectUtils.getProjectIdsByUserId(user.getUserId());
        queryFilter.addFilter("PROJECT_ID_", projectIds, QueryOP.IN, FieldRelation.AND, "projectPermission");
    }

    /** Id of the logged-in user, or null. */
    public static String getCurrentFromSystemUserId() {
        IUser user = ContextUtil.getCurrentUser();
        return user == null ? null : user.getUserId();
    }
}
