// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.context;

import java.util.function.Supplier;

/**
 * Thread-bound {@link CurrentContext}. The header filter sets it for each request; code may set its own
 * (e.g. for background work), {@link #callWith} restores the previous one afterwards.
 */
public final class CurrentContextHolder {

    private static final ThreadLocal<CurrentContext> HOLDER = new ThreadLocal<>();

    private CurrentContextHolder() {
    }

    /** The context of this thread, never null (empty when nothing is set). */
    public static CurrentContext get() {
        CurrentContext context = HOLDER.get();
        return context == null ? new CurrentContext() : context;
    }

    /** The context of this thread, or null when nothing is set. */
    public static CurrentContext peek() {
        return HOLDER.get();
    }

    public static void set(CurrentContext context) {
        if (context == null) {
            HOLDER.remove();
        } else {
            HOLDER.set(context);
        }
    }

    public static void clear() {
        HOLDER.remove();
    }

    /** Runs {@code action} with {@code context} on this thread and puts the previous context back. */
    public static <R> R callWith(CurrentContext context, Supplier<R> action) {
        CurrentContext previous = HOLDER.get();
        set(context);
        try {
            return action.get();
        } finally {
            set(previous);
        }
    }

    public static void runWith(CurrentContext context, Runnable action) {
        callWith(context, () -> {
            action.run();
            return null;
        });
    }
}
