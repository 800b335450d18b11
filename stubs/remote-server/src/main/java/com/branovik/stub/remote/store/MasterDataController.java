// Stand-in for the outside store service (warehouse centres, partners, regions, in/out stock points): a small working replacement, not the real server.
package com.branovik.stub.remote.store;

import com.branovik.stub.remote.support.Db;
import com.branovik.stub.remote.support.Result;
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
 * Warehouse centres (a tree by parent id), partners (with each centre's default partner), regions and in/out stock points.
 * Paths as in the stock service's WhcenterFeignClient, PartnerFeignClient, RegionsFeignClient (base and
 * check) and InOutStockPointsFeignClient.
 */
@RestController
@RequestMapping("/${openApi.prefix:openApi}/store")
public class MasterDataController {

    static final String WHCENTER = "SELECT ID_, WH_CODE_, WH_NAME_, PARENT_ID_, MANAGER_ACCOUNT_, ENABLED_ FROM WMS_WHCENTER ";
    static final String PARTNER = "SELECT ID_, PARTNER_CODE_, PARTNER_NAME_, WHCENTER_ID_, IS_DEFAULT_ FROM WMS_PARTNER ";
    static final String REGION = "SELECT R.ID_, R.REGION_CODE_, R.REGION_NAME_, R.REGION_TYPE_, R.PRIORITY_, R.WHCENTER_ID_,"
            + " W.WH_CODE_ AS WHCENTER_CODE_, W.WH_NAME_ AS WHCENTER_NAME_, R.FLOOR_, R.ENABLED_"
            + " FROM WMS_REGIONS R LEFT JOIN WMS_WHCENTER W ON W.ID_ = R.WHCENTER_ID_ ";

    private final Db db;

    public MasterDataController(Db db) {
        this.db = db;
    }

    @GetMapping("/whcenter/v1/getDetail")
    public Result getWhcenter(@RequestParam(value = "id", required = false) String id) {
        return Result.ok(id == null ? null : db.one(WHCENTER + "WHERE ID_ = :id", Map.of("id", id)));
    }

    /** Bare list of the enabled centres. */
    @GetMapping("/whcenter/v1/getAllEnableList")
    public List<Map<String, Object>> getAllEnableList() {
        return db.list(WHCENTER + "WHERE ENABLED_ = 1 ORDER BY WH_CODE_", Map.of());
    }

    /** Bare list of the ids of every centre below the given one (children, their children, ...). */
    @GetMapping("/whcenter/v1/getSubWhcenterIds")
    public List<String> getSubWhcenterIds(@RequestParam(value = "whcenterId", required = false) String whcenterId) {
        return Db.blank(whcenterId) ? new ArrayList<>() : db.strings("WITH RECURSIVE SUB (ID_) AS ("
                + " SELECT ID_ FROM WMS_WHCENTER WHERE PARENT_ID_ = :id"
                + " UNION SELECT W.ID_ FROM WMS_WHCENTER W JOIN SUB ON W.PARENT_ID_ = SUB.ID_)"
                + " SELECT ID_ FROM SUB ORDER BY ID_", Map.of("id", whcenterId));
    }

    @GetMapping("/partner/v1/getDetail")
    public Result getPartner(@RequestParam(value = "id", required = false) String id) {
        return Result.ok(id == null ? null : db.one(PARTNER + "WHERE ID_ = :id", Map.of("id", id)));
    }

    /** The default partner of the centre (blank centre id = the caller's current centre). */
    @GetMapping("/partner/v1/getCurrentCenterDefault")
    public Result getCurrentCenterDefault(@RequestParam(value = "centerId", required = false) String centerId,
                                          @RequestHeader(value = "X-Whcenter-Id", required = false) String currentWhcenterId) {
        String wh = Db.blank(centerId) ? Db.str(currentWhcenterId) : centerId;
        return Result.ok(wh == null ? null : db.one(PARTNER + "WHERE WHCENTER_ID_ = :wh AND IS_DEFAULT_ = 1 ORDER BY ID_ LIMIT 1",
                Map.of("wh", wh)));
    }

    @PostMapping("/partner/v1/listByCodes")
    public Result listPartnersByCodes(@RequestBody(required = false) List<String> codes) {
        List<String> list = Db.clean(codes);
        return Result.ok(list.isEmpty() ? new ArrayList<>() : db.list(PARTNER + "WHERE PARTNER_CODE_ IN (:codes) ORDER BY PARTNER_CODE_",
                Map.of("codes", list)));
    }

    /** Regions of the ids (nulls and repeats ignored). */
    @PostMapping("/regions/v1/getByIds")
    public Result getRegions(@RequestBody(required = false) Collection<String> ids) {
        List<String> list = Db.clean(ids);
        return Result.ok(list.isEmpty() ? new ArrayList<>() : db.list(REGION + "WHERE R.ID_ IN (:ids) ORDER BY R.REGION_CODE_",
                Map.of("ids", list)));
    }

    /**
     * containerCode -> code of the out point on floorCode that serves the roadway (or, for points without
     * roadway, the region) of the container's location; containers without such a point are left out.
     */
    @SuppressWarnings("unchecked")
    @PostMapping("/inOutStockPoints/v1/getByFloorAndContainerCodeDto")
    public Result getByFloorAndContainerCodeDto(@RequestBody Map<String, Object> body) {
        Map<String, String> result = new LinkedHashMap<>();
        List<String> containers = Db.clean((Collection<String>) body.get("containerCodes"));
        for (String container : containers) {
            Map<String, Object> p = new HashMap<>();
            p.put("code", container);
            p.put("floor", Db.str(body.get("floorCode")));
            Map<String, Object> point = db.one("SELECT S.CODE_ FROM WMS_CONTAINERS C JOIN WMS_CARGO_LOCATIONS L ON L.ID_ = C.CARGO_LOCATION_ID_"
                    + " JOIN WMS_IN_OUT_STOCK_POINTS S ON S.FLOOR_ = :floor AND S.IO_TYPE_ IN ('OUT', 'IN_OUT')"
                    + " AND ((S.ROAD_WAY_ID_ IS NOT NULL AND S.ROAD_WAY_ID_ = L.ROAD_WAY_ID_) OR (S.ROAD_WAY_ID_ IS NULL AND S.REGION_ID_ = L.REGION_ID_))"
                    + " WHERE C.CODE_ = :code ORDER BY S.CODE_ LIMIT 1", p);
            if (point != null) {
                result.put(container, (String) point.get("code"));
            }
        }
        return Result.ok(result);
    }
}
