// Stand-in for the outside store service (containers): a small working replacement, not the real server.
package com.branovik.stub.remote.store;

import com.branovik.stub.remote.support.Codes;
import com.branovik.stub.remote.support.Db;
import com.branovik.stub.remote.support.Result;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Containers (LPNs): status, enabled flag, current location and the order holding the usage lock.
 * Paths as in the stock service's WmsContainersFeignClient (base and check).
 */
@RestController
@RequestMapping("/openApi/store/containers/v1")
public class ContainersController {

    static final String SELECT = "SELECT C.ID_, C.CODE_, C.WHCENTER_ID_, C.ENABLED_, C.USAGE_STATUS_, C.LOAD_STATUS_,"
            + " C.CARGO_LOCATION_ID_, L.CODE_ AS CARGO_LOCATION_CODE_, C.ORDER_NO_, C.WMS_TASK_CODE_"
            + " FROM WMS_CONTAINERS C LEFT JOIN WMS_CARGO_LOCATIONS L ON L.ID_ = C.CARGO_LOCATION_ID_ ";

    private final Db db;

    public ContainersController(Db db) {
        this.db = db;
    }

    /** No code (a location without a container) finds no container. */
    @GetMapping("/getByCode")
    public Result getByCode(@RequestParam(value = "code", required = false) String code) {
        return Result.ok(code == null ? null : db.one(SELECT + "WHERE C.CODE_ = :code", Map.of("code", code)));
    }

    /** Null entries in the body are ignored. */
    @PostMapping("/getByCodes")
    public Result getByCodes(@RequestBody(required = false) List<String> codes) {
        List<String> list = Db.clean(codes);
        return Result.ok(list.isEmpty() ? new ArrayList<>() : db.list(SELECT + "WHERE C.CODE_ IN (:codes) ORDER BY C.CODE_", Map.of("codes", list)));
    }

    @GetMapping("/getDisabledContainerCodes")
    public Result getDisabledContainerCodes() {
        return Result.ok(db.strings("SELECT CODE_ FROM WMS_CONTAINERS WHERE ENABLED_ = 0 ORDER BY CODE_", Map.of()));
    }

    /** LPNs of the body that have no container, or whose container is not at the given location. */
    @PostMapping("/checkNotExistLpnNos")
    public Result checkNotExistLpnNos(@RequestBody(required = false) List<Map<String, Object>> lpnNos) {
        List<String> missing = new ArrayList<>();
        if (lpnNos != null) {
            for (Map<String, Object> item : lpnNos) {
                String lpnNo = Db.str(item.get("lpnNo"));
                if (lpnNo == null) {
                    continue;
                }
                Map<String, Object> container = db.one(SELECT + "WHERE C.CODE_ = :code", Map.of("code", lpnNo));
                String locationId = Db.str(item.get("locationId"));
                if (container == null || (locationId != null && !locationId.equals(container.get("cargoLocationId")))) {
                    missing.add(lpnNo);
                }
            }
        }
        return Result.ok(missing);
    }

    /**
     * For each LPN: usage/load status when given; with updateLocation the location becomes locationId
     * (null takes the container off its location). Freeing the usage also drops the order's lock.
     */
    @Transactional
    @PostMapping("/updateStatus")
    public Result updateStatus(@RequestBody Map<String, Object> body) {
        List<String> lpnNos = Db.clean((Collection<?>) body.get("lpnNos"));
        if (lpnNos.isEmpty()) {
            return Result.ok("0");
        }
        Map<String, Object> p = new HashMap<>();
        p.put("codes", lpnNos);
        p.put("usage", Codes.usage(body.get("usageStatus")));
        p.put("load", Codes.load(body.get("loadStatus")));
        p.put("free", Codes.USAGE_FREE);
        p.put("moveIt", Boolean.TRUE.equals(body.get("updateLocation")) ? 1 : 0);
        p.put("locationId", Db.str(body.get("locationId")));
        p.put("task", Db.str(body.get("wmsTaskCode")));
        int rows = db.update("UPDATE WMS_CONTAINERS SET USAGE_STATUS_ = COALESCE(:usage, USAGE_STATUS_),"
                + " LOAD_STATUS_ = COALESCE(:load, LOAD_STATUS_),"
                + " ORDER_NO_ = CASE WHEN :usage = :free THEN NULL ELSE ORDER_NO_ END,"
                + " CARGO_LOCATION_ID_ = CASE WHEN :moveIt = 1 THEN :locationId ELSE CARGO_LOCATION_ID_ END,"
                + " WMS_TASK_CODE_ = COALESCE(:task, WMS_TASK_CODE_), UPDATE_TIME_ = NOW() WHERE CODE_ IN (:codes)", p);
        return Result.ok(String.valueOf(rows));
    }

    /** Body: [{code, cargoLocationId}]. */
    @Transactional
    @PostMapping("/updateContainersLocation")
    public Result updateContainersLocation(@RequestBody(required = false) List<Map<String, Object>> body) {
        int rows = 0;
        if (body != null) {
            for (Map<String, Object> item : body) {
                Map<String, Object> p = new HashMap<>();
                p.put("code", Db.str(item.get("code")));
                p.put("locationId", Db.str(item.get("cargoLocationId")));
                rows += db.update("UPDATE WMS_CONTAINERS SET CARGO_LOCATION_ID_ = :locationId, UPDATE_TIME_ = NOW() WHERE CODE_ = :code", p);
            }
        }
        return Result.ok(String.valueOf(rows));
    }

    /**
     * Whole container objects, stored by id; absent (null) fields keep their value. A location given
     * only by code is resolved to its id.
     */
    @Transactional
    @PostMapping("/updateBatchById")
    public Result updateBatchById(@RequestBody(required = false) List<Map<String, Object>> body) {
        int rows = 0;
        if (body != null) {
            for (Map<String, Object> item : body) {
                String locationId = Db.str(item.get("cargoLocationId"));
                String locationCode = Db.str(item.get("cargoLocationCode"));
                if (locationId == null && locationCode != null) {
                    Map<String, Object> loc = db.one("SELECT ID_ FROM WMS_CARGO_LOCATIONS WHERE CODE_ = :code", Map.of("code", locationCode));
                    locationId = loc == null ? null : (String) loc.get("id");
                }
                Map<String, Object> p = new HashMap<>();
                p.put("id", Db.str(item.get("id")));
                p.put("code", Db.str(item.get("code")));
                p.put("enabled", item.get("enabled") == null ? null : Integer.valueOf(String.valueOf(item.get("enabled"))));
                p.put("usage", Codes.usage(item.get("usageStatus")));
                p.put("load", Codes.load(item.get("loadStatus")));
                p.put("locationId", locationId);
                p.put("orderNo", Db.str(item.get("orderNo")));
                rows += db.update("UPDATE WMS_CONTAINERS SET CODE_ = COALESCE(:code, CODE_), ENABLED_ = COALESCE(:enabled, ENABLED_),"
                        + " USAGE_STATUS_ = COALESCE(:usage, USAGE_STATUS_), LOAD_STATUS_ = COALESCE(:load, LOAD_STATUS_),"
                        + " CARGO_LOCATION_ID_ = COALESCE(:locationId, CARGO_LOCATION_ID_), ORDER_NO_ = COALESCE(:orderNo, ORDER_NO_),"
                        + " UPDATE_TIME_ = NOW() WHERE ID_ = :id", p);
            }
        }
        return Result.ok(String.valueOf(rows));
    }

    /**
     * Takes the container's usage for an order: refused when the container is unknown, or held by
     * another order, or not free; otherwise usage := usageStatus and the order is remembered.
     */
    @Transactional
    @GetMapping("/checkAndLockUsageStatus")
    public Result checkAndLockUsageStatus(@RequestParam("containerCode") String containerCode,
                                          @RequestParam("usageStatus") String usageStatus,
                                          @RequestParam(value = "orderNo", required = false) String orderNo) {
        Map<String, Object> c = db.one("SELECT CODE_, USAGE_STATUS_, ORDER_NO_ FROM WMS_CONTAINERS WHERE CODE_ = :code FOR UPDATE",
                Map.of("code", containerCode));
        if (c == null) {
            return Result.error("container not found: " + containerCode);
        }
        String heldBy = Db.str(c.get("orderNo"));
        boolean sameOrder = heldBy != null && heldBy.equals(orderNo);
        if (heldBy != null && !sameOrder) {
            return Result.error("container " + containerCode + " is held by order " + heldBy);
        }
        if (!sameOrder && !Codes.USAGE_FREE.equals(c.get("usageStatus"))) {
            return Result.error("container " + containerCode + " is not free: " + c.get("usageStatus"));
        }
        Map<String, Object> p = new HashMap<>();
        p.put("code", containerCode);
        p.put("usage", Codes.usage(usageStatus));
        p.put("orderNo", Db.str(orderNo));
        db.update("UPDATE WMS_CONTAINERS SET USAGE_STATUS_ = :usage, ORDER_NO_ = :orderNo, UPDATE_TIME_ = NOW() WHERE CODE_ = :code", p);
        return Result.ok(containerCode);
    }
}
