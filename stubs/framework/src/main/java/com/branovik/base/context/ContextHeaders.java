// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.context;

/**
 * Names of the HTTP headers that carry the request context between the WMS services.
 */
public final class ContextHeaders {

    public static final String USER_ID = "X-User-Id";
    public static final String USER_ACCOUNT = "X-User-Account";
    /** URL-encoded (UTF-8) full name of the user. */
    public static final String USER_NAME = "X-User-Name";
    public static final String WHCENTER_ID = "X-Whcenter-Id";
    public static final String PROJECT_ID = "X-Project-Id";
    public static final String TENANT_ID = "X-Tenant-Id";
    /** "true" when the user is an administrator. */
    public static final String ADMIN = "X-Admin";

    private ContextHeaders() {
    }
}
