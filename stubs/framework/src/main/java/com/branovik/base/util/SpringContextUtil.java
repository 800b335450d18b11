// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Gives the static utilities access to the Spring beans.
 */
public class SpringContextUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        SpringContextUtil.context = applicationContext;
    }

    /** The application context, or null before it is started. */
    public static ApplicationContext getContext() {
        return context;
    }

    public static <B> B getBean(Class<B> type) {
        if (context == null) {
            throw new IllegalStateException("Spring context not started");
        }
        return context.getBean(type);
    }
}
