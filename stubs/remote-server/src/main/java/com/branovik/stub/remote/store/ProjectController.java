// Stand-in for the outside store service (projects, project owners, io strategies, project locations): a small working replacement, not the real server.
package com.branovik.stub.remote.store;

import com.branovik.stub.remote.support.Codes;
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
 * Projects with their warehouse centre and stock granularity, and the project's owners, io strategies
 * and granted locations. Paths as in the stock service's Project*FeignClient (base and check).
 */
@RestController
@RequestMapping("/${openApi.prefix:openApi}/store")
public class ProjectController {

    static final String SELECT = "SELECT P.ID_, P.PROJECT_CODE_, P.PROJECT_NAME_, P.WHCENTER_ID_, W.WH_CODE_ AS WHCENTER_CODE_,"
            + " W.WH_NAME_ AS WHCENTER_NAME_, P.STATUS_, P.STOCK_GRANULARITY_ FROM WMS_PROJECT P LEFT JOIN WMS_WHCENTER W ON W.ID_ = P.WHCENTER_ID_ ";

    private final Db db;

    public ProjectController(Db db) {
        this.db = db;
    }

    @GetMapping("/project/v1/getDetail")
    public Result getDetail(@RequestParam(value = "id", required = false) String id) {
        return Result.ok(id == null ? null : db.one(SELECT + "WHERE P.ID_ = :id", Map.of("id", id)));
    }

    @PostMapping("/project/v1/listByCodes")
    public Result listByCodes(@RequestBody(required = false) List<String> codes) {
        List<String> list = Db.clean(codes);
        return Result.ok(list.isEmpty() ? new ArrayList<>() : db.list(SELECT + "WHERE P.PROJECT_CODE_ IN (:codes) ORDER BY P.PROJECT_CODE_",
                Map.of("codes", list)));
    }

    /** Bare list of the centre's projects; a blank id means the caller's current centre (header), else all. */
    @GetMapping("/project/v1/queryByWhcenterId")
    public List<Map<String, Object>> queryByWhcenterId(@RequestParam(value = "whCenterId", required = false) String whCenterId,
                                                       @RequestHeader(value = "X-Whcenter-Id", required = false) String currentWhcenterId) {
        Map<String, Object> p = new HashMap<>();
        p.put("wh", Db.blank(whCenterId) ? Db.str(currentWhcenterId) : whCenterId);
        return db.list(SELECT + "WHERE (:wh IS NULL OR P.WHCENTER_ID_ = :wh) ORDER BY P.PROJECT_CODE_", p);
    }

    /**
     * Bare map project id -> comma-joined granularity codes, one entry for every id asked; an id the
     * store does not know (or a project without its own setting) gets the store's default granularity.
     */
    @PostMapping("/project/v1/getProjectStockGranularity")
    public Map<String, String> getProjectStockGranularity(@RequestBody(required = false) List<String> projectIds) {
        Map<String, String> result = new LinkedHashMap<>();
        List<String> ids = Db.clean(projectIds);
        if (ids.isEmpty()) {
            return result;
        }
        Map<String, String> stored = new HashMap<>();
        for (Map<String, Object> row : db.list("SELECT ID_, STOCK_GRANULARITY_ FROM WMS_PROJECT WHERE ID_ IN (:ids)", Map.of("ids", ids))) {
            if (!Db.blank(row.get("stockGranularity"))) {
                stored.put((String) row.get("id"), (String) row.get("stockGranularity"));
            }
        }
        String fallback = StoreConfig.value(db, "DEFAULT_STOCK_GRANULARITY");
        ids.forEach(id -> result.put(id, stored.getOrDefault(id, fallback)));
        return result;
    }

    @PostMapping("/projectOwner/v1/queryByProjectIds")
    public Result queryProjectOwners(@RequestBody(required = false) Collection<String> projectIds) {
        List<String> ids = Db.clean(projectIds);
        return Result.ok(ids.isEmpty() ? new ArrayList<>() : db.list("SELECT PO.ID_, PO.PROJECT_ID_, PO.OWNER_ID_,"
                + " P.PARTNER_CODE_ AS OWNER_CODE_, P.PARTNER_NAME_ AS OWNER_NAME_ FROM WMS_PROJECT_OWNER PO"
                + " LEFT JOIN WMS_PARTNER P ON P.ID_ = PO.OWNER_ID_ WHERE PO.PROJECT_ID_ IN (:ids) ORDER BY PO.PROJECT_ID_, PO.OWNER_ID_",
                Map.of("ids", ids)));
    }

    /** The project's strategy values of an io type (code or type), in order; [] when none. */
    @GetMapping("/projectIoStrategy/v1/getProjectStrategy")
    public Result getProjectStrategy(@RequestParam("projectId") String projectId, @RequestParam("ioType") String ioType) {
        return Result.ok(strategies(List.of(projectId), ioType).getOrDefault(projectId, new ArrayList<>()));
    }

    /** projectIds comma-joined; map with an entry (maybe []) for every id. */
    @PostMapping("/projectIoStrategy/v1/getProjectStrategyMap")
    public Result getProjectStrategyMap(@RequestParam("projectIds") String projectIds, @RequestParam("ioType") String ioType) {
        List<String> ids = Db.split(projectIds);
        Map<String, List<String>> byProject = strategies(ids, ioType);
        Map<String, List<String>> result = new LinkedHashMap<>();
        ids.forEach(id -> result.put(id, byProject.getOrDefault(id, new ArrayList<>())));
        return Result.ok(result);
    }

    private Map<String, List<String>> strategies(List<String> projectIds, String ioType) {
        Map<String, List<String>> byProject = new HashMap<>();
        if (projectIds.isEmpty()) {
            return byProject;
        }
        Map<String, Object> p = new HashMap<>();
        p.put("ids", projectIds);
        p.put("ioType", Codes.ioType(ioType));
        for (Map<String, Object> row : db.list("SELECT PROJECT_ID_, STRATEGY_ FROM WMS_PROJECT_IO_STRATEGY"
                + " WHERE PROJECT_ID_ IN (:ids) AND IO_TYPE_ = :ioType ORDER BY PROJECT_ID_, SORT_", p)) {
            byProject.computeIfAbsent((String) row.get("projectId"), k -> new ArrayList<>()).add((String) row.get("strategy"));
        }
        return byProject;
    }

    @PostMapping("/projectCargoLocations/v1/listByProjectIds")
    public Result listProjectCargoLocations(@RequestBody(required = false) Collection<String> projectIds) {
        List<String> ids = Db.clean(projectIds);
        return Result.ok(ids.isEmpty() ? new ArrayList<>() : db.list("SELECT PCL.ID_, PCL.PROJECT_ID_, PCL.CARGO_LOCATION_ID_,"
                + " COALESCE(PCL.REGION_ID_, L.REGION_ID_) AS REGION_ID_, PCL.TYPE_, L.CODE_ AS CARGO_LOCATION_CODE_,"
                + " L.NAME_ AS CARGO_LOCATION_NAME_, L.LOCATION_ATTRIBUTES_, R.REGION_TYPE_, R.REGION_CODE_, R.REGION_NAME_"
                + " FROM WMS_PROJECT_CARGO_LOCATIONS PCL LEFT JOIN WMS_CARGO_LOCATIONS L ON L.ID_ = PCL.CARGO_LOCATION_ID_"
                + " LEFT JOIN WMS_REGIONS R ON R.ID_ = COALESCE(PCL.REGION_ID_, L.REGION_ID_)"
                + " WHERE PCL.PROJECT_ID_ IN (:ids) ORDER BY PCL.PROJECT_ID_, PCL.ID_", Map.of("ids", ids)));
    }
}
