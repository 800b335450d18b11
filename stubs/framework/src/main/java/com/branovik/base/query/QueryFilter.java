// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Generic query: conditions ({@code querys}), paging ({@code pageBean}), sorting ({@code sorter}), selected
 * columns ({@code selectColumn}) and free parameters ({@code params}) read by the managers.
 * JSON: {"pageBean":{"page":1,"pageSize":20},"querys":[{"property":"goodsCode","value":"SKU1","operation":"EQUAL",
 * "relation":"AND","group":"g1"}],"sorter":[{"property":"createTime","direction":"DESC"}],"params":{}}
 *
 * @param <T> entity the query is for
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryFilter<T> {

    private PageBean pageBean;
    private List<QueryField> querys = new ArrayList<>();
    private List<FieldSort> sorter = new ArrayList<>();
    private SelectColumn selectColumn;
    private Map<String, Object> params = new HashMap<>();

    public static <E> QueryFilter<E> build() {
        return new QueryFilter<>();
    }

    public QueryFilter<T> withPage(PageBean pageBean) {
        this.pageBean = pageBean;
        return this;
    }

    public QueryFilter<T> withSelectColumn(SelectColumn selectColumn) {
        this.selectColumn = selectColumn;
        return this;
    }

    public QueryFilter<T> withQuery(QueryField queryField) {
        this.querys.add(queryField);
        return this;
    }

    public QueryFilter<T> addFilter(String property, Object value, QueryOP operation, FieldRelation relation) {
        return addFilter(property, value, operation, relation, null);
    }

    public QueryFilter<T> addFilter(String property, Object value, QueryOP operation, FieldRelation relation, String group) {
        this.querys.add(new QueryField(property, value, operation, relation, group));
        return this;
    }

    public void setQuerys(List<QueryField> querys) {
        this.querys = querys == null ? new ArrayList<>() : new ArrayList<>(querys);
    }

    public void setSorter(List<FieldSort> sorter) {
        this.sorter = sorter == null ? new ArrayList<>() : new ArrayList<>(sorter);
    }

    public void setParams(Map<String, Object> params) {
        this.params = params == null ? new HashMap<>() : new HashMap<>(params);
    }
}
