// Stand-in for the outside outbound service (wms-out-server): a small working replacement, not the real server.
package com.branovik.stub.remote.out;

import com.branovik.stub.remote.support.Db;
import com.branovik.stub.remote.support.Result;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Open pick tasks by container, and the remap of the stock ids they point at. Paths as in the stock
 * service's OutFeignClient.
 */
@RestController
@RequestMapping("/openApi/out/v1/pickTask")
public class PickTaskController {

    static final String OPEN = "OPEN";
    static final String SELECT = "SELECT ID_, PICK_NO_, CONTAINER_CODE_, STOCK_ID_, FROZEN_STOCK_ID_, BOX_NO_, LOCATION_CODE_,"
            + " GOODS_ID_, GOODS_CODE_, QTY_, STATUS_ FROM WMS_OUT_PICK_TASK ";

    private final Db db;

    public PickTaskController(Db db) {
        this.db = db;
    }

    @GetMapping("/queryByLpnNo")
    public Result queryByLpnNo(@RequestParam(value = "containerCode", required = false) String containerCode) {
        return queryByLpnNos(containerCode == null ? null : List.of(containerCode));
    }

    @GetMapping("/queryByLpnNos")
    public Result queryByLpnNos(@RequestParam(value = "containerCodes", required = false) List<String> containerCodes) {
        List<String> codes = Db.clean(containerCodes);
        return Result.ok(codes.isEmpty() ? new ArrayList<>() : db.list(SELECT + "WHERE CONTAINER_CODE_ IN (:codes) AND STATUS_ = :open"
                + " ORDER BY PICK_NO_, ID_", Map.of("codes", codes, "open", OPEN)));
    }

    /** For each {sourceStockId, targetStockId}: tasks on the source stock (or its frozen stock) now point at the target. */
    @Transactional
    @PutMapping("/updateStockId")
    public Result updateStockId(@RequestBody(required = false) List<Map<String, Object>> pairs) {
        int rows = 0;
        if (pairs != null) {
            for (Map<String, Object> pair : pairs) {
                Map<String, Object> p = new HashMap<>();
                p.put("source", Db.str(pair.get("sourceStockId")));
                p.put("target", Db.str(pair.get("targetStockId")));
                rows += db.update("UPDATE WMS_OUT_PICK_TASK SET STOCK_ID_ = CASE WHEN STOCK_ID_ = :source THEN :target ELSE STOCK_ID_ END,"
                        + " FROZEN_STOCK_ID_ = CASE WHEN FROZEN_STOCK_ID_ = :source THEN :target ELSE FROZEN_STOCK_ID_ END"
                        + " WHERE STOCK_ID_ = :source OR FROZEN_STOCK_ID_ = :source", p);
            }
        }
        return Result.ok(String.valueOf(rows));
    }
}
