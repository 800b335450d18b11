// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

/**
 * State of a stocktake task; shares the column (and the shared codes) with InventoryStatusEnum.
 */
public enum InventoryTaskStateEnum {
    DRAFT("draft"),
    SUBMIT("submit"),
    ING("ing"),
    COMPLETE("initialComplete"),
    CONFIRMED("confirmed"),
    REVIEW("review"),
    CANCEL("initialCancel"),
    NOSUBMIT("noSubmit");

    private final String code;

    InventoryTaskStateEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
