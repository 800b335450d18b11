// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import com.branovik.uc.api.impl.util.ContextUtil;

/**
 * Whether the current thread runs for a logged-in user.
 */
public final class AuthenticationUtil {

    private AuthenticationUtil() {
    }

    /** True when no user is known on this thread. */
    public static boolean authenticationEmpty() {
        return ContextUtil.getCurrentUser() == null;
    }
}
