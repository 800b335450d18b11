// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

/**
 * Comparison of a {@link QueryField}. IN / NOT_IN / BETWEEN take a collection, an array or a comma-separated text.
 */
public enum QueryOP {
    EQUAL,
    NOT_EQUAL,
    GREAT,
    GREAT_EQUAL,
    LESS,
    LESS_EQUAL,
    LIKE,
    IN,
    NOT_IN,
    BETWEEN,
    IS_NULL,
    NOT_NULL
}
