// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.query;

/**
 * How a {@link QueryField} joins the fields before it in its group.
 */
public enum FieldRelation {
    AND,
    OR
}
