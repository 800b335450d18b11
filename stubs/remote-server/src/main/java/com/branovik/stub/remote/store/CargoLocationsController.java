// Stand-in for the outside store service (cargo locations): a small working replacement, not the real server.
package com.branovik.stub.remote.store;

import com.branovik.stub.remote.support.Codes;
import com.branovik.stub.remote.support.Db;
import com.branovik.stub.remote.support.Result;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cargo locations with their region, roadway and the container standing on them (lpnNo).
 * Paths as in the stock service's WmsCargoLocationsFeignClient (base and check).
 */
@RestController
@RequestMapping("/openApi/store/cargoLocations/v1")
public class CargoLocationsController {

    /** Location columns plus region, roadway and current container; filter with "WHERE ...". */
    static final String SELECT = "SELECT L.ID_, L.CODE_, L.NAME_, L.WHCENTER_ID_, L.REGION_ID_, R.REGION_CODE_, R.REGION_NAME_,"
            + " R.REGION_TYPE_, R.PRIORITY_ AS REGION_PRIORITY_, L.ROAD_WAY_ID_, RW.CODE_ AS ROAD_WAY_CODE_, RW.NAME_ AS ROAD_WAY_NAME_,"
            + " L.LAYER_NUM_, L.FLOOR_NUM_, L.COLUMN_NUM_, L.LOCATION_TYPE_, L.LOCATION_ATTRIBUTES_, L.USAGE_STATUS_, L.LOAD_STATUS_,"
            + " L.WMS_TASK_CODE_, (SELECT MIN(C.CODE_) FROM WMS_CONTAINERS C WHERE C.CARGO_LOCATION_ID_ = L.ID_) AS LPN_NO_"
            + " FROM WMS_CARGO_LOCATIONS L LEFT JOIN WMS_REGIONS R ON R.ID_ = L.REGION_ID_ LEFT JOIN WMS_ROADWAY RW ON RW.ID_ = L.ROAD_WAY_ID_ ";

    private final Db db;

    public CargoLocationsController(Db db) {
        this.db = db;
    }

    @GetMapping("/getByCode")
    public Result getByCode(@RequestParam("code") String code) {
        return Result.ok(db.one(SELECT + "WHERE L.CODE_ = :code", Map.of("code", code)));
    }

    @GetMapping("/getFullByCode")
    public Result getFullByCode(@RequestParam("code") String code) {
        return Result.ok(db.one(SELECT + "WHERE L.CODE_ = :code", Map.of("code", code)));
    }

    @GetMapping("/getDetail")
    public Result getDetail(@RequestParam("id") String id) {
        return Result.ok(db.one(SELECT + "WHERE L.ID_ = :id", Map.of("id", id)));
    }

    /** Bare list; unknown codes are skipped. */
    @GetMapping("/getByCodes")
    public List<Map<String, Object>> getByCodes(@RequestParam("codes") String codes) {
        List<String> list = Db.split(codes);
        return list.isEmpty() ? new ArrayList<>() : db.list(SELECT + "WHERE L.CODE_ IN (:codes) ORDER BY L.CODE_", Map.of("codes", list));
    }

    /** Bare list. */
    @PostMapping("/listByIds")
    public List<Map<String, Object>> listByIds(@RequestBody(required = false) Collection<String> ids) {
        List<String> list = Db.clean(ids);
        return list.isEmpty() ? new ArrayList<>() : db.list(SELECT + "WHERE L.ID_ IN (:ids) ORDER BY L.CODE_", Map.of("ids", list));
    }

    /** Bare single location at a rack position of a roadway (empty body when none). */
    @GetMapping("/queryByLocationPosition")
    public Map<String, Object> queryByLocationPosition(@RequestParam(value = "roadWayId", required = false) String roadWayId,
                                                       @RequestParam(value = "layerNum", required = false) Integer layerNum,
                                                       @RequestParam(value = "floorNum", required = false) Integer floorNum,
                                                       @RequestParam(value = "columnNum", required = false) Integer columnNum) {
        Map<String, Object> p = new HashMap<>();
        p.put("roadWayId", roadWayId);
        p.put("layerNum", layerNum);
        p.put("floorNum", floorNum);
        p.put("columnNum", columnNum);
        return db.one(SELECT + "WHERE L.ROAD_WAY_ID_ = :roadWayId AND L.LAYER_NUM_ = :layerNum AND L.FLOOR_NUM_ = :floorNum"
                + " AND L.COLUMN_NUM_ = :columnNum", p);
    }

    @PostMapping("/listByLocationAttributes")
    public Result listByLocationAttributes(@RequestBody(required = false) Collection<String> locationAttributes) {
        List<String> attrs = Db.clean(locationAttributes);
        return Result.ok(attrs.isEmpty() ? new ArrayList<>()
                : db.list(SELECT + "WHERE L.LOCATION_ATTRIBUTES_ IN (:attrs) ORDER BY L.CODE_", Map.of("attrs", attrs)));
    }

    /** Up to pageSize virtual locations that are free (usage and load), bare list. */
    @GetMapping("/getVirtualCargoLocationsFree")
    public List<Map<String, Object>> getVirtualCargoLocationsFree(@RequestParam(value = "pageSize", defaultValue = "20") int pageSize,
                                                                  @RequestHeader(value = "X-Whcenter-Id", required = false) String whcenterId) {
        Map<String, Object> p = new HashMap<>();
        p.put("type", Codes.LOCATION_TYPE_VIRTUAL);
        p.put("usage", Codes.USAGE_FREE);
        p.put("load", Codes.LOAD_FREE);
        p.put("size", Math.max(pageSize, 0));
        p.put("wh", whcenterId);
        return db.list(SELECT + "WHERE L.LOCATION_TYPE_ = :type AND L.USAGE_STATUS_ = :usage AND L.LOAD_STATUS_ = :load"
                + " AND NOT EXISTS (SELECT 1 FROM WMS_CONTAINERS C WHERE C.CARGO_LOCATION_ID_ = L.ID_)"
                + " AND (:wh IS NULL OR L.WHCENTER_ID_ = :wh) ORDER BY L.CODE_ LIMIT :size", p);
    }

    /** One location having the attribute, preferring the caller's warehouse centre. */
    @GetMapping("/getCacheCargoLocationByAttributes")
    public Result getCacheCargoLocationByAttributes(@RequestParam("locationAttributes") String locationAttributes,
                                                    @RequestHeader(value = "X-Whcenter-Id", required = false) String whcenterId) {
        Map<String, Object> p = new HashMap<>();
        p.put("attr", locationAttributes);
        p.put("wh", whcenterId == null ? "" : whcenterId);
        return Result.ok(db.one(SELECT + "WHERE L.LOCATION_ATTRIBUTES_ = :attr"
                + " ORDER BY CASE WHEN L.WHCENTER_ID_ = :wh THEN 0 ELSE 1 END, L.CODE_ LIMIT 1", p));
    }

    /** Bare collection of the location attribute codes that may be picked from. */
    @GetMapping("/allowOutLocationAttrs")
    public List<String> allowOutLocationAttrs() {
        return Db.split(StoreConfig.value(db, "ALLOW_OUT_LOCATION_ATTRS"));
    }

    /** lpnNo -> location the container stands on; containers without a location are left out. */
    @PostMapping("/getLocationByLpnNos")
    public Result getLocationByLpnNos(@RequestBody(required = false) List<String> lpnNos) {
        Map<String, Object> byLpn = new LinkedHashMap<>();
        List<String> codes = Db.clean(lpnNos);
        if (!codes.isEmpty()) {
            for (Map<String, Object> c : db.list("SELECT CODE_, CARGO_LOCATION_ID_ FROM WMS_CONTAINERS WHERE CODE_ IN (:codes)"
                    + " AND CARGO_LOCATION_ID_ IS NOT NULL", Map.of("codes", codes))) {
                Map<String, Object> location = db.one(SELECT + "WHERE L.ID_ = :id", Map.of("id", c.get("cargoLocationId")));
                if (location != null) {
                    location.put("lpnNo", c.get("code"));
                    byLpn.put((String) c.get("code"), location);
                }
            }
        }
        return Result.ok(byLpn);
    }

    /**
     * Sets usage and/or load status (each only when given; enum name or code) on the locations named
     * by ids and codes; with eqUsageStatus only where the current usage status equals it.
     */
    @Transactional
    @PostMapping("/updateLocationState")
    public Result updateLocationState(@RequestBody Map<String, Object> body) {
        List<String> ids = Db.clean((Collection<?>) body.get("locationIds"));
        List<String> codes = Db.clean((Collection<?>) body.get("locationCodes"));
        String usage = Codes.usage(body.get("usageStatus"));
        String load = Codes.load(body.get("loadStatus"));
        String eqUsage = Codes.usage(body.get("eqUsageStatus"));
        if ((ids.isEmpty() && codes.isEmpty()) || (usage == null && load == null)) {
            return Result.ok("0");
        }
        Map<String, Object> p = new HashMap<>();
        p.put("ids", ids.isEmpty() ? List.of("") : ids);
        p.put("codes", codes.isEmpty() ? List.of("") : codes);
        p.put("usage", usage);
        p.put("load", load);
        p.put("eqUsage", eqUsage);
        p.put("task", Db.str(body.get("wmsTaskCode")));
        int rows = db.update("UPDATE WMS_CARGO_LOCATIONS SET USAGE_STATUS_ = COALESCE(:usage, USAGE_STATUS_),"
                + " LOAD_STATUS_ = COALESCE(:load, LOAD_STATUS_), WMS_TASK_CODE_ = COALESCE(:task, WMS_TASK_CODE_), UPDATE_TIME_ = NOW()"
                + " WHERE (ID_ IN (:ids) OR CODE_ IN (:codes)) AND (:eqUsage IS NULL OR USAGE_STATUS_ = :eqUsage)", p);
        return Result.ok(String.valueOf(rows));
    }
}
