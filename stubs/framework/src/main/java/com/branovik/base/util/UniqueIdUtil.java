// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

/**
 * Unique ids (the same snowflake ids MyBatis-Plus assigns to ASSIGN_ID keys).
 */
public final class UniqueIdUtil {

    private UniqueIdUtil() {
    }

    public static String getSuid() {
        return IdWorker.getIdStr();
    }
}
