package com.branovik.stock.check;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Shared setup of the stocktake task and line tests: sheets submitted through the sheet endpoints, counts sent as the PDA does. */
abstract class InventoryTaskTestBase extends ApiTestBase {

    protected static final String LOCATION_TASK = "{\"regionId\":\"R1\",\"locationId\":\"L1\",\"locationCode\":\"A-01-01\"}";
    protected static final String CONTAINER_TASK = "{\"regionId\":\"R2\",\"locationId\":\"L5\",\"locationCode\":\"B-01-01\",\"lpnNo\":\"C0005\"}";

    /** Saves (saveSheet) or submits (submitSheet) a sheet of project P1 (updated on submit) with the tasks; returns its id. */
    protected String sheet(String action, String... tasks) {
        return projectSheet("P1", action, tasks);
    }

    /** As {@link #sheet(String, String...)} for the given project. */
    protected String projectSheet(String project, String action, String... tasks) {
        JsonNode res = post("/wmsInventory/v1/" + action, "{\"projectId\":\"" + project + "\",\"form\":\"all\",\"outFloor\":\"1\",\"inventoryTasks\":["
                + String.join(",", tasks) + "]}");
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        return res.get("value").asText();
    }

    /** Submitted sheet on location A-01-01 holding stock S1 (10); returns the task id. */
    protected String locationTask() {
        stock("S1", "L1", "", 10, Map.of());
        return taskOf(sheet("submitSheet", LOCATION_TASK));
    }

    /** Submitted sheet on container C0005 at B-01-01 holding stock S2 (6); returns the task id. */
    protected String containerTask() {
        stock("S2", "L5", "C0005", 6, Map.of("REGION_ID_", "R2"));
        return taskOf(sheet("submitSheet", CONTAINER_TASK));
    }

    protected String taskOf(String sheetId) {
        return jdbc.queryForObject("SELECT ID_ FROM WMS_INVENTORY_TASK WHERE INVENTORY_ID_ = ?", String.class, sheetId);
    }

    protected Map<String, Object> taskRow(String id) {
        return jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_TASK WHERE ID_ = ?", id);
    }

    protected Map<String, Object> sheetRow(String taskId) {
        return jdbc.queryForMap("SELECT * FROM WMS_INVENTORY WHERE ID_ = (SELECT INVENTORY_ID_ FROM WMS_INVENTORY_TASK WHERE ID_ = ?)", taskId);
    }

    protected String usage(String table, String code) {
        return jdbc.queryForObject("SELECT USAGE_STATUS_ FROM " + table + " WHERE CODE_ = ?", String.class, code);
    }

    /** The task as the PDA reads it, every line counted {@code qty} and scanned. */
    protected ObjectNode counted(String taskId, long qty) {
        ObjectNode task = (ObjectNode) get("/wmsInventoryTask/v1/getDetail?id=" + taskId).get("value");
        task.get("inventoryStocks").forEach(line -> ((ObjectNode) line).put("inventoryQty", qty).put("scan", true));
        return task;
    }

    /** Adds a line for goods found at the task's location A-01-01 that the books don't hold, as the PDA sends it. */
    protected ObjectNode addFound(ObjectNode task, String goodsId, String boxNo, long qty) {
        return task.withArray("inventoryStocks").addObject().put("taskId", task.get("id").asText()).put("taskNo", task.get("taskNo").asText())
                .put("inventoryId", task.get("inventoryId").asText()).put("orderNo", task.get("orderNo").asText())
                .put("projectId", task.get("projectId").asText()).put("goodsId", goodsId).put("goodsCode", "G1".equals(goodsId) ? "SKU1" : "SKU2").put("goodsName", "Found")
                .put("goodsState", "00").put("ownerId", "O1").put("measure", "PCS").put("boxNo", boxNo)
                .put("inventoryQty", qty).put("bookQty", 0).put("scan", true)
                .put("regionId", "R1").put("locationId", "L1").put("locationCode", "A-01-01");
    }

    protected JsonNode submit(ObjectNode task) {
        return post("/wmsInventoryTask/v1/submit", task);
    }

    protected void assertOk(JsonNode res) {
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
    }

    protected void assertRefused(JsonNode res) {
        assertThat(res.get("state").asBoolean()).as(res.toString()).isFalse();
    }

    /** The workbook exported for the rows whose {@code property} equals {@code value}. */
    protected byte[] export(String path, String property, String value) {
        String filter = "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[{\"property\":\"" + property + "\",\"value\":\"" + value
                + "\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}]}";
        byte[] body = rest.exchange(path, HttpMethod.POST, new HttpEntity<>(filter, headers), byte[].class).getBody();
        assertThat(body).isNotNull();
        assertThat(new String(body, 0, 2)).isEqualTo("PK");
        return body;
    }

    protected JsonNode upload(String path, byte[] xlsx) throws Exception {
        HttpHeaders multipart = new HttpHeaders();
        multipart.putAll(headers);
        multipart.setContentType(MediaType.MULTIPART_FORM_DATA);
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("files", new ByteArrayResource(xlsx) {
            @Override
            public String getFilename() {
                return "data.xlsx";
            }
        });
        return mapper.readTree(rest.exchange(path, HttpMethod.POST, new HttpEntity<>(form, multipart), String.class).getBody());
    }

}
