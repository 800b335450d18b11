// Stand-in for the outside inbound service (wms-in-server): a small working replacement, not the real server.
package com.branovik.stub.remote.in;

import com.branovik.stub.remote.support.Db;
import com.branovik.stub.remote.support.Result;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Purchase-order details looked up by box number. Path as in the stock service's InPurchaseOrderFeignClient.
 */
@RestController
@RequestMapping("/openApi/in/purchaseOrder/v1")
public class PurchaseOrderController {

    private final Db db;

    public PurchaseOrderController(Db db) {
        this.db = db;
    }

    /** boxNo comma-joined; details whose box number is one of them, [] when none. */
    @GetMapping("/getByBoxNo")
    public Result getByBoxNo(@RequestParam(value = "boxNo", required = false) String boxNo) {
        List<String> boxes = Db.split(boxNo);
        return Result.ok(boxes.isEmpty() ? new ArrayList<>() : db.list("SELECT ID_, PO_ID_, PO_NO_, GOODS_ID_, GOODS_CODE_, GOODS_NAME_,"
                + " PLAN_QTY_, RECEIVE_QTY_, BATCH_CODE_, UNIT_, STATUS_, BOX_NO_, PLAN_NO_, OWNER_NAME_, PROJECT_NAME_, WHCENTER_NAME_"
                + " FROM WMS_PURCHASE_ORDER_DETAIL WHERE BOX_NO_ IN (:boxes) ORDER BY PO_NO_, BOX_NO_", Map.of("boxes", boxes)));
    }
}
