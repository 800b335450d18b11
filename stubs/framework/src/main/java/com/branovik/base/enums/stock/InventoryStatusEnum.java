// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

/**
 * Status of a stocktake order (also written to its tasks).
 */
public enum InventoryStatusEnum {
    DRAFT("draft"),
    SUBMIT("submit"),
    WAIT_REPLAY("waitReplay"),
    INITIAL_COMPLETE("initialComplete"),
    INITIAL_CONFIRMED("initialConfirmed"),
    INITIAL_CANCEL("initialCancel"),
    REPLAY_COMPLETE("replayComplete"),
    REPLAY_CONFIRMED("replayConfirmed"),
    REPLAY_CANCEL("replayCancel");

    private final String code;

    InventoryStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
