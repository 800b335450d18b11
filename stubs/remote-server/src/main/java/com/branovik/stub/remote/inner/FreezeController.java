// Stand-in for the outside inner-operations service (wms-inner-server): a small working replacement, not the real server.
package com.branovik.stub.remote.inner;

import com.branovik.stub.remote.support.Db;
import com.branovik.stub.remote.support.Result;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

import java.util.HashMap;
import java.util.Map;

/**
 * Freeze details recorded from posted stock rows. Path as in the stock service's InnerFreezeFeignClient.
 */
@RestController
@RequestMapping("/openApi/inner/freeze/v1")
public class FreezeController {

    private final Db db;

    public FreezeController(Db db) {
        this.db = db;
    }

    /** Stores one freeze detail from the posted WmsStock; answers the new detail's id. */
    @PostMapping("/insertInnerFreezeDetail")
    public Result insertInnerFreezeDetail(@RequestBody Map<String, Object> stock) {
        String id = Db.newId();
        Map<String, Object> p = new HashMap<>();
        p.put("id", id);
        for (String field : new String[]{"id", "inOrderId", "inOrderDetailId", "goodsId", "goodsCode", "goodsName", "goodsState",
                "ownerBatchNo", "boxNo", "lpnNo", "locationId", "locationCode", "whcenterId", "projectId", "ownerId"}) {
            p.put("s_" + field, Db.str(stock.get(field)));
        }
        p.put("totalQty", stock.get("totalQty") == null ? null : ((Number) stock.get("totalQty")).longValue());
        p.put("frozenQty", stock.get("frozenQty") == null ? null : ((Number) stock.get("frozenQty")).longValue());
        db.update("INSERT INTO WMS_INNER_FREEZE_DETAIL (ID_, STOCK_ID_, IN_ORDER_ID_, IN_ORDER_DETAIL_ID_, GOODS_ID_, GOODS_CODE_, GOODS_NAME_,"
                + " GOODS_STATE_, OWNER_BATCH_NO_, BOX_NO_, TOTAL_QTY_, FROZEN_QTY_, LPN_NO_, LOCATION_ID_, LOCATION_CODE_, WHCENTER_ID_,"
                + " PROJECT_ID_, OWNER_ID_, CREATE_TIME_) VALUES (:id, :s_id, :s_inOrderId, :s_inOrderDetailId, :s_goodsId, :s_goodsCode,"
                + " :s_goodsName, :s_goodsState, :s_ownerBatchNo, :s_boxNo, :totalQty, :frozenQty, :s_lpnNo, :s_locationId, :s_locationCode,"
                + " :s_whcenterId, :s_projectId, :s_ownerId, NOW())", p);
        return Result.ok(id);
    }
}
