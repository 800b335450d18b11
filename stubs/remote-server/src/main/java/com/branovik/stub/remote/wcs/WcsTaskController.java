// Stand-in for the outside device service (wms-device-server, WCS): it records the tasks it is sent and moves nothing; not the real server.
package com.branovik.stub.remote.wcs;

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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Device tasks: stored in pending status with a generated task code and answered back; pending tasks
 * of containers can be counted. Paths as in the stock service's WcsFeignClient (base and check).
 */
@RestController
@RequestMapping("/openApi/wcs/wcsTask/v1")
public class WcsTaskController {

    private static final String SELECT = "SELECT ID_, WMS_TASK_CODE_, WCS_TASK_BIZ_TYPE_, TASK_TYPE_, TASK_STATUS_, PROJECT_ID_, OWNER_ID_,"
            + " WHCENTER_ID_, WMS_BIZ_ORDER_NO_, WMS_BIZ_TASK_ID_, WMS_BIZ_TYPE_CODE_, CONTAINER_NO_, GET_CHANNEL_NO_, GET_CHANNEL_NAME_,"
            + " GET_LOCATION_NO_, GET_FLOOR_NO_, GET_SHELF_NO_, GET_COLUMN_NO_, PUT_CHANNEL_NO_, PUT_CHANNEL_NAME_, PUT_LOCATION_NO_,"
            + " PUT_FLOOR_NO_, PUT_SHELF_NO_, PUT_COLUMN_NO_, END_LOCATION_ FROM WMS_WCS_TASK ";
    /** Request fields stored as text, by column. */
    private static final String[] TEXT_FIELDS = {"wcsTaskBizType", "taskType", "projectId", "ownerId", "whcenterId", "wmsBizOrderNo",
            "wmsBizTaskId", "wmsBizTypeCode", "containerNo", "getChannelNo", "getChannelName", "getLocationNo", "putChannelNo",
            "putChannelName", "putLocationNo", "endLocation"};
    private static final String[] NUMBER_FIELDS = {"getFloorNo", "getShelfNo", "getColumnNo", "putFloorNo", "putShelfNo", "putColumnNo"};

    private final AtomicInteger sequence = new AtomicInteger();
    private final Db db;

    public WcsTaskController(Db db) {
        this.db = db;
    }

    @Transactional
    @PostMapping("/createWcsTask")
    public Result createWcsTask(@RequestBody Map<String, Object> task) {
        return Result.ok(create(task));
    }

    @Transactional
    @PostMapping("/createWcsTaskBatch")
    public Result createWcsTaskBatch(@RequestBody(required = false) List<Map<String, Object>> tasks) {
        List<Map<String, Object>> created = new ArrayList<>();
        if (tasks != null) {
            tasks.forEach(t -> created.add(create(t)));
        }
        return Result.ok(created);
    }

    @PostMapping("/queryByWmsBizTaskIds")
    public Result queryByWmsBizTaskIds(@RequestBody(required = false) List<String> wmsBizTaskIds) {
        List<String> ids = Db.clean(wmsBizTaskIds);
        return Result.ok(ids.isEmpty() ? new ArrayList<>() : db.list(SELECT + "WHERE WMS_BIZ_TASK_ID_ IN (:ids) ORDER BY CREATE_TIME_, WMS_TASK_CODE_",
                Map.of("ids", ids)));
    }

    /** Number of not yet finished tasks on the containers. */
    @GetMapping("/getPendingTaskCount")
    public Result getPendingTaskCount(@RequestParam(value = "containerCodes", required = false) List<String> containerCodes) {
        List<String> codes = Db.clean(containerCodes);
        return Result.ok(codes.isEmpty() ? 0 : (int) db.count("SELECT COUNT(*) FROM WMS_WCS_TASK WHERE CONTAINER_NO_ IN (:codes)"
                + " AND (TASK_STATUS_ IS NULL OR TASK_STATUS_ <> :finished)", Map.of("codes", codes, "finished", Codes.TASK_STATUS_FINISHED)));
    }

    private Map<String, Object> create(Map<String, Object> task) {
        String id = Db.newId();
        Map<String, Object> p = new HashMap<>();
        p.put("id", id);
        p.put("wmsTaskCode", String.format("WCS%d%03d", System.currentTimeMillis(), sequence.incrementAndGet() % 1000));
        p.put("taskStatus", Codes.TASK_STATUS_PENDING);
        for (String field : TEXT_FIELDS) {
            p.put(field, Db.str(task.get(field)));
        }
        for (String field : NUMBER_FIELDS) {
            Object value = task.get(field);
            p.put(field, Db.blank(value) ? null : Integer.valueOf(String.valueOf(value)));
        }
        db.update("INSERT INTO WMS_WCS_TASK (ID_, WMS_TASK_CODE_, WCS_TASK_BIZ_TYPE_, TASK_TYPE_, TASK_STATUS_, PROJECT_ID_, OWNER_ID_,"
                + " WHCENTER_ID_, WMS_BIZ_ORDER_NO_, WMS_BIZ_TASK_ID_, WMS_BIZ_TYPE_CODE_, CONTAINER_NO_, GET_CHANNEL_NO_, GET_CHANNEL_NAME_,"
                + " GET_LOCATION_NO_, GET_FLOOR_NO_, GET_SHELF_NO_, GET_COLUMN_NO_, PUT_CHANNEL_NO_, PUT_CHANNEL_NAME_, PUT_LOCATION_NO_,"
                + " PUT_FLOOR_NO_, PUT_SHELF_NO_, PUT_COLUMN_NO_, END_LOCATION_, CREATE_TIME_) VALUES (:id, :wmsTaskCode, :wcsTaskBizType,"
                + " :taskType, :taskStatus, :projectId, :ownerId, :whcenterId, :wmsBizOrderNo, :wmsBizTaskId, :wmsBizTypeCode, :containerNo,"
                + " :getChannelNo, :getChannelName, :getLocationNo, :getFloorNo, :getShelfNo, :getColumnNo, :putChannelNo, :putChannelName,"
                + " :putLocationNo, :putFloorNo, :putShelfNo, :putColumnNo, :endLocation, NOW())", p);
        return db.one(SELECT + "WHERE ID_ = :id", Map.of("id", id));
    }
}
