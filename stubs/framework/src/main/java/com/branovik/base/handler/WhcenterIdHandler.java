// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.handler;

/**
 * Thread-local control of the warehouse-centre data scope (the WHCENTER_ID_ condition the SQL interceptor
 * adds): switch to another centre, or drop the condition, until the returned handle is closed.
 * Handles restore the state they found, so they nest.
 */
public final class WhcenterIdHandler {

    private static final ThreadLocal<String> TEMP_WHCENTER_ID = new ThreadLocal<>();
    private static final ThreadLocal<Boolean> IGNORE = new ThreadLocal<>();

    private WhcenterIdHandler() {
    }

    /** Queries run for {@code whcenterId} until the result is closed. */
    public static WhcenterSwitchResult switchTempWhcenterId(String whcenterId) {
        String previous = TEMP_WHCENTER_ID.get();
        setTemp(whcenterId);
        return new WhcenterSwitchResult(() -> setTemp(previous));
    }

    /** Queries run without the warehouse-centre condition until the result is closed. */
    public static WhcenterIdIgnoreResult setThreadLocalIgnore() {
        Boolean previous = IGNORE.get();
        IGNORE.set(Boolean.TRUE);
        return new WhcenterIdIgnoreResult(() -> {
            if (previous == null) {
                IGNORE.remove();
            } else {
                IGNORE.set(previous);
            }
        });
    }

    /** The switched-in centre, or null. */
    public static String getTempWhcenterId() {
        return TEMP_WHCENTER_ID.get();
    }

    /** True while the warehouse-centre condition is switched off. */
    public static boolean isIgnore() {
        return Boolean.TRUE.equals(IGNORE.get());
    }

    private static void setTemp(String whcenterId) {
        if (whcenterId == null) {
            TEMP_WHCENTER_ID.remove();
        } else {
            TEMP_WHCENTER_ID.set(whcenterId);
        }
    }
}
