// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.enums.stock;

import com.branovik.base.constants.IDict;
import java.util.Objects;

/**
 * Type of a stock history record.
 */
public enum WmsStockHistoryTypeDict implements IDict {
    IN_STOCK("inStock", "入库"),
    IN_STOCK_FREEZE("inStockFreeze", "入库冻结"),
    OUT_STOCK("outStock", "出库"),
    IN_MOVE("inMove", "库内移入"),
    OUT_MOVE("outMove", "库内移出"),
    INNER_FREEZE("innerFreeze", "库内冻结"),
    THAW("thaw", "解冻"),
    ADJUST("adjust", "库存调整"),
    STOCK_TAKE("stockTake", "盘点"),
    CONTAINER_LOCATION_MODIFY("containerLocationModify", "容器库位调整"),
    CONTAINER_LOCATION_AUTO_REALLOCATE("containerLocationAutoReallocate", "容器库位系统重新分配"),
    OUT_LOCK("outLock", "出库锁定"),
    STOCKTAKE_LOCK("stockTakeLock", "盘点锁定"),
    MOVE_LOCK("moveLock", "库内移动锁定"),
    OUT_UNLOCK("outUnLock", "出库解锁"),
    STOCKTAKE_UNLOCK("stockTakeUnLock", "盘点解锁"),
    MOVE_UNLOCK("moveUnLock", "库内移动解锁"),
    CONTAINER_MERGE("containerMerge", "容器合并"),
    CACHE_MOVE("cacheMove", "缓存移出"),
    IMPORT("import", "库存导入");

    private final String code;
    private final String desc;

    WmsStockHistoryTypeDict(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    /** Constant whose code equals the argument, or null. */
    public static WmsStockHistoryTypeDict getByCode(String code) {
        for (WmsStockHistoryTypeDict e : values()) {
            if (Objects.equals(e.code, code)) {
                return e;
            }
        }
        return null;
    }
}
