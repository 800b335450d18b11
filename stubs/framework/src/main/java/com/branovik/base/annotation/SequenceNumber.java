// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The entity's field {@link #fieldName()} gets the next number of sequence {@link #alias()} on insert.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface SequenceNumber {
    String alias();

    String fieldName();
}
