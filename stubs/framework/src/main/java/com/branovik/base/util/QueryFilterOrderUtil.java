// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import com.branovik.base.query.FieldSort;
import com.branovik.base.query.QueryField;
import com.branovik.base.query.QueryFilter;
import com.branovik.base.query.QueryOP;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Adjustments of a {@link QueryFilter} before it is run.
 */
public final class QueryFilterOrderUtil {

    private QueryFilterOrderUtil() {
    }

    /** Sorts by id last (ascending), so that pages are stable; nothing when the filter sorts by id already. */
    public static void addQueryOrderIdField(QueryFilter<?> queryFilter) {
        if (queryFilter == null) {
            return;
        }
        boolean sortedById = queryFilter.getSorter().stream()
                .anyMatch(s -> s != null && ("id".equals(s.getProperty()) || "ID_".equalsIgnoreCase(s.getProperty())));
        if (!sortedById) {
            queryFilter.getSorter().add(new FieldSort("id", "ASC"));
        }
    }

    /**
     * For the given properties (comma-separated): a text value holding {@code separator} becomes an IN list of its
     * parts.
     */
    public static void splitBatchQuery(QueryFilter<?> queryFilter, String properties, String separator) {
        if (queryFilter == null || StringUtil.isEmpty(properties) || StringUtil.isEmpty(separator)) {
            return;
        }
        Set<String> names = Arrays.stream(properties.split(",")).map(String::trim).collect(Collectors.toSet());
        for (QueryField field : queryFilter.getQuerys()) {
            if (field == null || !names.contains(field.getProperty()) || !(field.getValue() instanceof String text)
                    || !text.contains(separator)) {
                continue;
            }
            List<String> parts = new ArrayList<>();
            for (String part : text.split(java.util.regex.Pattern.quote(separator))) {
                if (!part.trim().isEmpty()) {
                    parts.add(part.trim());
                }
            }
            field.setValue(parts);
            field.setOperation(QueryOP.IN);
        }
    }
}
