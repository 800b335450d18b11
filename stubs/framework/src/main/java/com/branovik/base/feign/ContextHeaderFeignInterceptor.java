// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.feign;

import com.branovik.base.context.ContextHeaders;
import com.branovik.base.context.CurrentContext;
import com.branovik.base.context.CurrentContextHolder;
import com.branovik.base.context.WmsContext;
import feign.RequestInterceptor;
import feign.RequestTemplate;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Passes the request context on to every Feign call as the {@link ContextHeaders} headers (a switched-in
 * warehouse centre is passed as the centre). Headers the call sets itself stay.
 */
public class ContextHeaderFeignInterceptor implements RequestInterceptor {

    private final WmsContext wmsContext;

    public ContextHeaderFeignInterceptor(WmsContext wmsContext) {
        this.wmsContext = wmsContext;
    }

    @Override
    public void apply(RequestTemplate template) {
        CurrentContext context = CurrentContextHolder.get();
        header(template, ContextHeaders.USER_ID, context.getUserId());
        header(template, ContextHeaders.USER_ACCOUNT, context.getAccount());
        if (context.getUserName() != null) {
            header(template, ContextHeaders.USER_NAME, URLEncoder.encode(context.getUserName(), StandardCharsets.UTF_8));
        }
        header(template, ContextHeaders.WHCENTER_ID, wmsContext.getCurrentWhcenterId(false));
        header(template, ContextHeaders.PROJECT_ID, context.getProjectId());
        header(template, ContextHeaders.TENANT_ID, context.getTenantId());
        if (context.isAdmin()) {
            header(template, ContextHeaders.ADMIN, "true");
        }
    }

    private static void header(RequestTemplate template, String name, String value) {
        if (value != null && !template.headers().containsKey(name)) {
            template.header(name, value);
        }
    }
}
