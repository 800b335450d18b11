// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

import java.util.Objects;

/**
 * Statuses and attributes of cargo locations (usage and load status are shared with containers).
 * Usage and load codes equal the constant names, so a status travels the same whether sent as the enum or as its code.
 */
public final class CargoLocationsStatus {

    private CargoLocationsStatus() {
    }

    /** Usage status of a location / container. */
    public enum UsageStatus {
        FREE("FREE", "空闲"),
        OUT_ORDER("OUT_ORDER", "出库占用"),
        NO_GOODS("NO_GOODS", "无货"),
        PD_OUT_ORDER("PD_OUT_ORDER", "盘点出库占用"),
        PD_IN_ORDER("PD_IN_ORDER", "盘点入库占用");

        private final String code;
        private final String desc;

        UsageStatus(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        /** Status with the given code, or null. */
        public static UsageStatus fromCode(String code) {
            for (UsageStatus s : values()) {
                if (Objects.equals(s.code, code)) {
                    return s;
                }
            }
            return null;
        }
    }

    /** Load status of a location / container. */
    public enum LoadStatus {
        FREE("FREE", "空载"),
        USAGE("USAGE", "有货");

        private final String code;
        private final String desc;

        LoadStatus(String code, String desc) {
            this.code = code;
            this.desc = desc;
        }

        public String getCode() {
            return code;
        }

        public String getDesc() {
            return desc;
        }

        /** Status with the given code, or null. */
        public static LoadStatus fromCode(String code) {
            for (LoadStatus s : values()) {
                if (Objects.equals(s.code, code)) {
                    return s;
                }
            }
            return null;
        }
    }

    /** Attribute (purpose) of a location. */
    public enum LocationAttributes {
        STORAGE_GOODS("1", "存储货位"),
        PD_CACHE("2", "盘点缓存位");

        private final String code;
        private final String desc;

        LocationAttributes(String code, String desc) {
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
}
