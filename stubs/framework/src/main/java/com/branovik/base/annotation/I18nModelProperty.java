// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * i18n metadata of an export / import model: message key prefix and title.
 */
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface I18nModelProperty {
    String value() default "";

    String title() default "";

    String newV() default "false";
}
