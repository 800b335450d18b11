// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Warnings collected while a request runs; they are added to the message of the request's
 * {@code CommonResult} and cleared when the request ends.
 */
public final class ThreadMsgUtil {

    private static final ThreadLocal<List<String>> MESSAGES = ThreadLocal.withInitial(ArrayList::new);

    private ThreadMsgUtil() {
    }

    public static void addMsg(String message) {
        MESSAGES.get().add(message);
    }

    /** The messages collected so far on this thread. */
    public static List<String> getMsgs() {
        return new ArrayList<>(MESSAGES.get());
    }

    public static void clear() {
        MESSAGES.remove();
    }
}
