// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.context;

/**
 * Current tenant of the request.
 */
public class BaseContext {

    /** Tenant id of the request, null when none is given. */
    public String getCurrentTenantId() {
        return CurrentContextHolder.get().getTenantId();
    }
}
