// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.device;

import com.branovik.base.constants.IDict;

/**
 * Status of a WCS (device) task.
 */
public enum TaskStatusEnum implements IDict {
    PENDING("pending", "待执行"),
    EXECUTING("executing", "执行中"),
    FINISHED("finished", "已完成");

    private final String code;
    private final String desc;

    TaskStatusEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
