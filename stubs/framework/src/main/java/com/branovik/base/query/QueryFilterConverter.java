// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.metadata.TableFieldInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.metadata.TableInfoHelper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import lombok.extern.slf4j.Slf4j;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Turns a {@link QueryFilter} into a MyBatis-Plus wrapper and page.
 * A property is looked up among the entity's mapped properties (its column is used); otherwise a text that looks
 * like a column (upper case, '_' or "ALIAS.COLUMN") is used as it is; other names are not columns and are skipped.
 */
@Slf4j
public final class QueryFilterConverter {

    private static final Pattern COLUMN = Pattern.compile("^[A-Za-z_][A-Za-z0-9_]*(\\.[A-Za-z_][A-Za-z0-9_]*)?$");

    private QueryFilterConverter() {
    }

    public static <T> IPage<T> toPage(PageBean pageBean) {
        if (pageBean == null || pageBean.getPageSize() < 1) {
            return new Page<>(1, PageBean.WITHOUT_PAGE);
        }
        return new Page<>(Math.max(pageBean.getPage(), 1), pageBean.getPageSize());
    }

    public static <T> QueryWrapper<T> toWrapper(QueryFilter<?> filter, Class<T> entityClass) {
        QueryWrapper<T> wrapper = new QueryWrapper<>();
        if (filter == null) {
            return wrapper;
        }
        TableInfo tableInfo = entityClass == null ? null : TableInfoHelper.getTableInfo(entityClass);
        Map<String, List<QueryField>> groups = new LinkedHashMap<>();
        for (QueryField field : filter.getQuerys()) {
            if (field == null || column(tableInfo, field.getProperty()) == null) {
                if (field != null) {
                    log.debug("query property {} is no column of {}, skipped", field.getProperty(), entityClass);
                }
                continue;
            }
            groups.computeIfAbsent(Objects.toString(field.getGroup(), ""), k -> new ArrayList<>()).add(field);
        }
        for (List<QueryField> group : groups.values()) {
            wrapper.and(w -> {
                boolean first = true;
                for (QueryField field : group) {
                    if (!first && field.getRelation() == FieldRelation.OR) {
                        w.or();
                    }
                    condition(w, column(tableInfo, field.getProperty()), field);
                    first = false;
                }
            });
        }
        for (FieldSort sort : filter.getSorter()) {
            String column = sort == null ? null : column(tableInfo, sort.getProperty());
            if (column != null) {
                wrapper.orderBy(true, !"DESC".equalsIgnoreCase(sort.getDirection()), column);
            }
        }
        SelectColumn selectColumn = filter.getSelectColumn();
        if (selectColumn != null) {
            select(wrapper, tableInfo, selectColumn);
        }
        return wrapper;
    }

    /** Column of a property or column name, or null when it names no column. */
    public static String column(TableInfo tableInfo, String property) {
        if (property == null || property.isBlank()) {
            return null;
        }
        String name = property.trim();
        if (tableInfo != null) {
            if (name.equals(tableInfo.getKeyProperty())) {
                return tableInfo.getKeyColumn();
            }
            for (TableFieldInfo fieldInfo : tableInfo.getFieldList()) {
                if (name.equals(fieldInfo.getProperty())) {
                    return fieldInfo.getColumn();
                }
            }
        }
        if (!COLUMN.matcher(name).matches()) {
            return null;
        }
        boolean looksLikeColumn = name.contains("_") || name.contains(".") || name.equals(name.toUpperCase());
        if (looksLikeColumn) {
            return name;
        }
        return tableInfo == null ? camelToColumn(name) : null;
    }

    private static String camelToColumn(String property) {
        return property.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toUpperCase() + "_";
    }

    private static <T> void condition(QueryWrapper<T> w, String column, QueryField field) {
        Object value = field.getValue();
        QueryOP op = field.getOperation() == null ? QueryOP.EQUAL : field.getOperation();
        switch (op) {
            case NOT_EQUAL -> w.ne(column, value);
            case GREAT -> w.gt(column, value);
            case GREAT_EQUAL -> w.ge(column, value);
            case LESS -> w.lt(column, value);
            case LESS_EQUAL -> w.le(column, value);
            case LIKE -> w.like(column, value);
            case IS_NULL -> w.isNull(column);
            case NOT_NULL -> w.isNotNull(column);
            case IN -> {
                List<Object> values = values(value);
                if (values.isEmpty()) {
                    w.apply("1 = 0");
                } else {
                    w.in(column, values);
                }
            }
            case NOT_IN -> {
                List<Object> values = values(value);
                if (values.isEmpty()) {
                    w.apply("1 = 1");
                } else {
                    w.notIn(column, values);
                }
            }
            case BETWEEN -> {
                List<Object> values = values(value);
                if (values.size() >= 2) {
                    w.between(column, values.get(0), values.get(1));
                } else if (values.size() == 1) {
                    w.ge(column, values.get(0));
                } else {
                    w.apply("1 = 1");
                }
            }
            default -> w.eq(column, value);
        }
    }

    /** Values of a collection, an array or a comma-separated text. */
    public static List<Object> values(Object value) {
        List<Object> values = new ArrayList<>();
        if (value == null) {
            return values;
        }
        if (value instanceof Collection<?> collection) {
            values.addAll(collection);
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                values.add(Array.get(value, i));
            }
        } else if (value instanceof CharSequence text) {
            Arrays.stream(text.toString().split(",")).map(String::trim).filter(s -> !s.isEmpty()).forEach(values::add);
        } else {
            values.add(value);
        }
        return values;
    }

    private static <T> void select(QueryWrapper<T> wrapper, TableInfo tableInfo, SelectColumn selectColumn) {
        List<String> columns = new ArrayList<>();
        if (selectColumn.getColumns() != null && !selectColumn.getColumns().isEmpty()) {
            for (String property : selectColumn.getColumns()) {
                String column = column(tableInfo, property);
                if (column != null) {
                    columns.add(column);
                }
            }
        } else if (tableInfo != null && selectColumn.getExcludeColumns() != null && !selectColumn.getExcludeColumns().isEmpty()) {
            List<String> excluded = new ArrayList<>();
            for (String property : selectColumn.getExcludeColumns()) {
                excluded.add(column(tableInfo, property));
            }
            if (tableInfo.getKeyColumn() != null && !excluded.contains(tableInfo.getKeyColumn())) {
                columns.add(tableInfo.getKeyColumn());
            }
            for (TableFieldInfo fieldInfo : tableInfo.getFieldList()) {
                if (fieldInfo.isSelect() && !excluded.contains(fieldInfo.getColumn())) {
                    columns.add(fieldInfo.getColumn());
                }
            }
        }
        if (!columns.isEmpty()) {
            wrapper.select(columns.toArray(new String[0]));
        }
    }
}
