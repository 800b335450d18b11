// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One condition of a {@link QueryFilter}. {@code property} is an entity property name (e.g. goodsCode) or a
 * column (e.g. GOODS_CODE_, STOCK.TOTAL_QTY_). Fields of the same {@code group} form one bracket, joined by their
 * {@code relation}; the brackets are joined with AND.
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class QueryField {

    private String property;
    private Object value;
    private QueryOP operation = QueryOP.EQUAL;
    private FieldRelation relation = FieldRelation.AND;
    private String group;

    public QueryField(String property, Object value, QueryOP operation) {
        this(property, value, operation, FieldRelation.AND, null);
    }

    public QueryField(String property, Object value, QueryOP operation, FieldRelation relation, String group) {
        this.property = property;
        this.value = value;
        this.operation = operation == null ? QueryOP.EQUAL : operation;
        this.relation = relation == null ? FieldRelation.AND : relation;
        this.group = group;
    }
}
