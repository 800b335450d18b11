// Replacement of the in-house framework, written from its callers in this project.
package cn.afterturn.easypoi.excel.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Excel column of a field (read by poi.easypoi.util.ExcelUtils).
 */
@Documented
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Excel {

    /** Column header. */
    String name();

    /** Column width in characters. */
    double width() default 10;

    /** Column order (ascending; ties keep field order). */
    String orderNum() default "0";

    /** "label_value" pairs: the value is stored, the label is shown in the sheet. */
    String[] replace() default {};

    /** Excel number format of the cell, e.g. "0". */
    String numFormat() default "";

    /** IDict enum translating the stored value to its label and back. */
    Class<?> enumDictClass() default Void.class;
}
