// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.i18n;

import cn.afterturn.easypoi.excel.annotation.Excel;
import com.branovik.base.constants.IDict;
import com.branovik.base.util.SpringContextUtil;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Locale;

/**
 * Messages of the application's MessageSource; a key without a message answers the key itself.
 */
public final class I18nUtil {

    private I18nUtil() {
    }

    public static String getMessage(String key, Locale locale) {
        if (key == null) {
            return null;
        }
        ApplicationContext context = SpringContextUtil.getContext();
        if (context == null) {
            return key;
        }
        MessageSource messageSource = context;
        return messageSource.getMessage(key, null, key, locale == null ? LocaleContextHolder.getLocale() : locale);
    }

    /**
     * Before export: replaces, in place, the stored values of the {@code @Excel} String fields of the rows by their
     * labels in the current locale, taken from the field's {@code enumDictClass} (an {@link IDict} enum) or its
     * {@code replace} pairs ("label_value"). Values without a label stay.
     */
    public static <T> void replaceExportVale(Class<T> voClass, List<T> rows) {
        if (voClass == null || rows == null || rows.isEmpty()) {
            return;
        }
        Locale locale = LocaleContextHolder.getLocale();
        for (Class<?> c = voClass; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                Excel excel = field.getAnnotation(Excel.class);
                if (excel == null || field.getType() != String.class || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                for (T row : rows) {
                    try {
                        Object value = row == null ? null : field.get(row);
                        String label = value == null ? null : label(excel, value.toString());
                        if (label != null) {
                            field.set(row, getMessage(label, locale));
                        }
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    private static String label(Excel excel, String value) {
        Class<?> dictClass = excel.enumDictClass();
        if (dictClass.isEnum() && IDict.class.isAssignableFrom(dictClass)) {
            for (Object constant : dictClass.getEnumConstants()) {
                IDict dict = (IDict) constant;
                if (value.equals(dict.getCode())) {
                    return dict.getDesc();
                }
            }
        }
        for (String pair : excel.replace()) {
            int split = pair.indexOf('_');
            if (split > 0 && value.equals(pair.substring(split + 1))) {
                return pair.substring(0, split);
            }
        }
        return null;
    }
}
