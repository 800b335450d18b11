// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.constants;

/**
 * API groups of the OpenAPI documentation.
 */
public final class ApiGroupConsts {

    private ApiGroupConsts() {
    }

    public enum GroupDict {
        GROUP_STORE("group_store", "仓储管理"),
        GROUP_INNER("group_inner", "库内管理"),
        GROUP_STOCK_BASE("group_stock_base", "库存管理"),
        GROUP_STOCK_CHECK("group_stock_check", "库存盘点");

        private final String group;
        private final String displayName;

        GroupDict(String group, String displayName) {
            this.group = group;
            this.displayName = displayName;
        }

        public String getGroup() {
            return group;
        }

        public String getDisplayName() {
            return displayName;
        }

        /** Group with the given key, or null. */
        public static GroupDict getByGroup(String group) {
            for (GroupDict d : values()) {
                if (d.group.equals(group)) {
                    return d;
                }
            }
            return null;
        }
    }
}
