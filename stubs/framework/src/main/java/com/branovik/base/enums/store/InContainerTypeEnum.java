// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.store;

import java.util.List;
import java.util.Objects;

/**
 * Container types and the goods codes of their container goods.
 */
public enum InContainerTypeEnum {
    BOX("box", List.of("BOX")),
    PALLET("pallet", List.of("PALLET"));

    private final String type;
    private final List<String> goodsCode;

    InContainerTypeEnum(String type, List<String> goodsCode) {
        this.type = type;
        this.goodsCode = goodsCode;
    }

    public String getType() {
        return type;
    }

    public List<String> getGoodsCode() {
        return goodsCode;
    }

    /** Constant whose type equals the argument, or null. */
    public static InContainerTypeEnum getByType(String type) {
        for (InContainerTypeEnum e : values()) {
            if (Objects.equals(e.type, type)) {
                return e;
            }
        }
        return null;
    }
}
