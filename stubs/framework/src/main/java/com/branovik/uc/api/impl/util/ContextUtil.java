// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.uc.api.impl.util;

import com.branovik.base.context.CurrentContext;
import com.branovik.base.context.CurrentContextHolder;
import com.branovik.uc.api.impl.model.ContextUser;
import com.branovik.uc.api.model.IUser;

/**
 * Access to the logged-in user of the current thread.
 */
public final class ContextUtil {

    private ContextUtil() {
    }

    /** The current user, or null when the request carries no user. */
    public static IUser getCurrentUser() {
        CurrentContext context = CurrentContextHolder.get();
        if (context.getUserId() == null && context.getAccount() == null) {
            return null;
        }
        return new ContextUser(context.getUserId(), context.getAccount(), context.getUserName(), context.isAdmin());
    }
}
