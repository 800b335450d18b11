// Stand-in for the outside services: the status codes it needs, the same as the framework replacement's enums; not the real servers' code.
package com.branovik.stub.remote.support;

import java.util.Map;

/**
 * Codes copied from the framework replacement's enums (com.branovik.base.enums.*). Enums the stock
 * service sends inside JSON bodies travel by their Jackson name, so those are also mapped name to code.
 */
public final class Codes {

    /** CargoLocationsStatus.UsageStatus: name to code. */
    public static final Map<String, String> USAGE_STATUS = Map.of(
            "FREE", "FREE",
            "OUT_ORDER", "OUT_ORDER",
            "NO_GOODS", "NO_GOODS",
            "PD_OUT_ORDER", "PD_OUT_ORDER",
            "PD_IN_ORDER", "PD_IN_ORDER");

    /** CargoLocationsStatus.LoadStatus: name to code. */
    public static final Map<String, String> LOAD_STATUS = Map.of(
            "FREE", "FREE",
            "USAGE", "USAGE");

    public static final String USAGE_FREE = USAGE_STATUS.get("FREE");
    public static final String LOAD_FREE = LOAD_STATUS.get("FREE");

    /** LocationTypeDict.VIRTUAL code. */
    public static final String LOCATION_TYPE_VIRTUAL = "0";

    /** IoTypeStrategyEnum: getType() value to getCode() value (both are sent as ioType). */
    public static final Map<String, String> IO_TYPE_ALIAS = Map.of("PD", "PD", "PDU", "PDU");

    /** TaskStatusEnum codes of WCS tasks (PENDING, FINISHED). */
    public static final String TASK_STATUS_PENDING = "pending";
    public static final String TASK_STATUS_FINISHED = "finished";

    private Codes() {
    }

    /** Usage status sent as enum name or as code, returned as code (null stays null). */
    public static String usage(Object nameOrCode) {
        return normalise(USAGE_STATUS, nameOrCode);
    }

    /** Load status sent as enum name or as code, returned as code (null stays null). */
    public static String load(Object nameOrCode) {
        return normalise(LOAD_STATUS, nameOrCode);
    }

    public static String ioType(String typeOrCode) {
        return typeOrCode == null ? null : IO_TYPE_ALIAS.getOrDefault(typeOrCode, typeOrCode);
    }

    private static String normalise(Map<String, String> byName, Object nameOrCode) {
        String value = Db.str(nameOrCode);
        return value == null ? null : byName.getOrDefault(value, value);
    }
}
