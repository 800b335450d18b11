/*
 * Drives the stocktake sheet endpoints over HTTP as the calling user and then reads back the rows
 * they wrote with direct JDBC queries. The static builders task and sheet assemble request bodies
 * as insertion-ordered maps, and goodsLine adds per-stock lines for goods-form sheets. Each test
 * first seeds stock with the inherited stock helper, then posts a sheet and checks five things:
 * the sheet, task and line tables, the stocktake quantity on each stock row, the usage status of
 * locations and containers, and any WCS task. The private helpers row, usage and count hold the
 * read-back SQL.
 */
package com.branovik.stock.check;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Stocktake sheets: read and maintenance, draft / submit, quick sheet from a location; a goods-form sheet through its task count. */
class InventorySheetTest extends ApiTestBase {

    /**
     * Builds one entry of a sheet's inventoryTasks list. The lpnNo key is added only when a
     * container is given, so a location-only task carries no container key at all. In the submit
     * test only the task with lpnNo C0005 produces a WCS out task.
     */
    static Map<String, Object> task(String regionId, String locationId, String locationCode, String lpnNo) {
        Map<String, Object> task = new LinkedHashMap<>();
        task.put("regionId", regionId);
        task.put("locationId", locationId);
        task.put("locationCode", locationCode);
        if (lpnNo != null) {
            task.put("lpnNo", lpnNo);
        }
        return task;
    }

    /**
     * Wraps the varargs tasks with Arrays.asList, so a call with no tasks yields an empty list,
     * which submitSheet refuses. Project P1, form "all" and out floor "1" are fixed here, and
     * tests that need another project or form overwrite the keys afterwards. A null id leaves the
     * key out so the server creates a new sheet, while an existing id resaves that sheet.
     */
    static Map<String, Object> sheet(String id, Map<String, Object>... tasks) {
        Map<String, Object> sheet = new LinkedHashMap<>();
        if (id != null) {
            sheet.put("id", id);
        }
        sheet.put("projectId", "P1");
        sheet.put("form", "all");
        sheet.put("outFloor", "1");
        sheet.put("inventoryTasks", Arrays.asList(tasks));
        return sheet;
    }

    /**
     * The table and where text are concatenated into the statement, and only args are bound to the
     * ? placeholders. Spring's queryForMap throws unless exactly one row matches, so every use
     * also asserts that the row is unique.
     */
    private Map<String, Object> row(String table, String where, Object... args) {
        return jdbc.queryForMap("SELECT * FROM " + table + " WHERE " + where, args);
    }

    /**
     * Reads the usage status of the one row matched by a single bound argument. It serves both
     * locations, keyed by ID_, and containers, keyed by CODE_.
     */
    private String usage(String table, String where, Object arg) {
        return jdbc.queryForObject("SELECT USAGE_STATUS_ FROM " + table + " WHERE " + where, String.class, arg);
    }

    /**
     * Meant for single-value statements such as COUNT(*). The Integer result is unboxed on return.
     */
    private int count(String sql, Object... args) {
        return jdbc.queryForObject(sql, Integer.class, args);
    }

    // ---------------------------------------------------------------- saveSheet / submitSheet

    @Test
    void saveSheetKeepsADraftWithLinesFromLiveStockAndLocksNothing() {
        // Stock S1 sits on location L1 with an empty third argument, the same slot that holds
        // C0005 for container stock below, and a quantity of 10.
        stock("S1", "L1", "", 10, Map.of());
        // A successful saveSheet answers with state true and the new sheet id in value.
        JsonNode res = post("/wmsInventory/v1/saveSheet", sheet(null, task("R1", "L1", "A-01-01", null)));
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        String id = res.get("value").asText();

        Map<String, Object> inv = row("WMS_INVENTORY", "ID_ = ?", id);
        // A draft saved from the PC carries the pc tag and the submit update strategy. The project
        // name is resolved from P1, since the request only sends the id.
        assertThat(inv).containsEntry("STATUS_", "draft").containsEntry("CREATE_TAG_", "pc")
                .containsEntry("UPDATE_STRATEGY_", "submit").containsEntry("PROJECT_NAME_", "Project One");
        assertThat(inv.get("ORDER_NO_")).isNotNull();
        Map<String, Object> task = row("WMS_INVENTORY_TASK", "INVENTORY_ID_ = ?", id);
        assertThat(task).containsEntry("STATE_", "draft").containsEntry("REGION_CODE_", "RA")
                .containsEntry("ORDER_NO_", inv.get("ORDER_NO_"));
        // The line is copied from the live stock on L1, so BOOK_QTY_ equals S1's total of 10. The
        // region name Flat A comes from region R1.
        Map<String, Object> line = row("WMS_INVENTORY_STOCK", "INVENTORY_ID_ = ?", id);
        assertThat(line).containsEntry("STOCK_ID_", "S1").containsEntry("TASK_ID_", task.get("ID_")).containsEntry("STATE_", "draft")
                .containsEntry("REGION_NAME_", "Flat A");
        assertThat(((Number) line.get("BOOK_QTY_")).longValue()).isEqualTo(10);
        // a draft locks nothing
        assertThat(((Number) stockRow("S1").get("STOCKTAKE_QTY_")).longValue()).isZero();
        assertThat(usage("WMS_CARGO_LOCATIONS", "ID_ = ?", "L1")).isEqualTo("FREE");

        // resaving a draft rebuilds its tasks and lines under new ids
        Map<String, Object> resave = sheet(id, task("R1", "L1", "A-01-01", null));
        // The resave reuses the existing id and states that the sheet is still a draft.
        resave.put("status", "draft");
        res = post("/wmsInventory/v1/saveSheet", resave);
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        // A count of 1 rather than 2 shows that the old task and line were replaced, not appended
        // to.
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY_TASK WHERE INVENTORY_ID_ = ?", id)).isEqualTo(1);
        assertThat(jdbc.queryForObject("SELECT ID_ FROM WMS_INVENTORY_TASK WHERE INVENTORY_ID_ = ?", String.class, id))
                .isNotEqualTo(task.get("ID_"));
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY_STOCK WHERE INVENTORY_ID_ = ?", id)).isEqualTo(1);
    }

    @Test
    void submitSheetLocksStockLocationsAndContainerAndSendsTheContainerOut() {
        stock("S1", "L1", "", 10, Map.of());
        // S2 lies in region R2 on location L5 inside container C0005 with a quantity of 4. It
        // backs the container task of the sheet below.
        stock("S2", "L5", "C0005", 4, Map.of("REGION_ID_", "R2"));
        JsonNode res = post("/wmsInventory/v1/submitSheet",
                sheet(null, task("R1", "L1", "A-01-01", null), task("R2", "L5", "B-01-01", "C0005")));
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        String id = res.get("value").asText();

        assertThat(row("WMS_INVENTORY", "ID_ = ?", id)).containsEntry("STATUS_", "submit");
        // Ordering by location code puts the A-01-01 task at index 0 and the B-01-01 container
        // task at index 1. The history and WCS checks below depend on that order.
        List<Map<String, Object>> tasks = jdbc.queryForList("SELECT * FROM WMS_INVENTORY_TASK WHERE INVENTORY_ID_ = ? ORDER BY LOCATION_CODE_", id);
        assertThat(tasks).extracting(t -> t.get("STATE_")).containsOnly("submit");
        assertThat(tasks).allSatisfy(t -> assertThat(t.get("TASK_NO_")).isNotNull());
        // stocktake locks on the stock rows, through the self-call, with their history (bizNo = task number)
        assertThat(((Number) stockRow("S1").get("STOCKTAKE_QTY_")).longValue()).isEqualTo(10);
        assertThat(((Number) stockRow("S2").get("STOCKTAKE_QTY_")).longValue()).isEqualTo(4);
        // S1 has exactly one history row at this point, which the single-row read enforces.
        Map<String, Object> history = row("WMS_STOCK_HISTORY", "STOCK_ID_ = 'S1'");
        assertThat(history).containsEntry("TYPE_", "stockTakeLock").containsEntry("BIZ_NO_", tasks.get(0).get("TASK_NO_"))
                .containsEntry("CREATE_BY_", "U1");
        // location and container taken for the stocktake in the stand-in
        assertThat(usage("WMS_CARGO_LOCATIONS", "ID_ = ?", "L1")).isEqualTo("PD_OUT_ORDER");
        assertThat(usage("WMS_CARGO_LOCATIONS", "ID_ = ?", "L5")).isEqualTo("PD_OUT_ORDER");
        assertThat(usage("WMS_CONTAINERS", "CODE_ = ?", "C0005")).isEqualTo("PD_OUT_ORDER");
        // one WCS out task, for the container task only
        List<Map<String, Object>> wcs = jdbc.queryForList("SELECT * FROM WMS_WCS_TASK");
        // The A-01-01 task has no container, so only the C0005 task produces a WCS task. That task
        // moves the container from B-01-01 to OUT-1 and is linked to the container task's id and
        // task number.
        assertThat(wcs).hasSize(1);
        assertThat(wcs.get(0)).containsEntry("WCS_TASK_BIZ_TYPE_", "stocktakeOut").containsEntry("CONTAINER_NO_", "C0005").containsEntry("GET_LOCATION_NO_", "B-01-01")
                .containsEntry("END_LOCATION_", "OUT-1").containsEntry("WMS_BIZ_TASK_ID_", tasks.get(1).get("ID_"))
                .containsEntry("WMS_BIZ_ORDER_NO_", tasks.get(1).get("TASK_NO_"));
    }

    @Test
    void submitSheetRefusesEmptyUnstockedConflictingAndOutLockedInput() {
        stock("S1", "L1", "", 10, Map.of());
        // S2 already has 2 units out-locked, which makes any sheet on L2 refused further down.
        stock("S2", "L2", "", 5, Map.of("OUT_LOCK_QTY_", 2));
        // no task at all
        JsonNode res = post("/wmsInventory/v1/submitSheet", sheet(null));
        assertThat(res.get("state").asBoolean()).isFalse();
        assertThat(res.get("message").asText()).contains("WMS_E3549F68");
        // a location without stock
        res = post("/wmsInventory/v1/submitSheet", sheet(null, task("R1", "L3", "A-01-03", null)));
        assertThat(res.get("state").asBoolean()).isFalse();
        assertThat(res.get("message").asText()).contains("A-01-03");
        // out-locked stock
        res = post("/wmsInventory/v1/submitSheet", sheet(null, task("R1", "L2", "A-01-02", null)));
        assertThat(res.get("state").asBoolean()).isFalse();
        assertThat(res.get("message").asText()).contains("WMS_BDB93E6F");
        // a location already in a submitted task of another sheet
        assertThat(post("/wmsInventory/v1/submitSheet", sheet(null, task("R1", "L1", "A-01-01", null))).get("state").asBoolean()).isTrue();
        res = post("/wmsInventory/v1/submitSheet", sheet(null, task("R1", "L1", "A-01-01", null)));
        assertThat(res.get("state").asBoolean()).isFalse();
        assertThat(res.get("message").asText()).contains("WMS_1850EC02");
        // every refused sheet was rolled back; only the one submitted sheet locked its stock
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY")).isEqualTo(1);
        assertThat(((Number) stockRow("S1").get("STOCKTAKE_QTY_")).longValue()).isEqualTo(10);
        assertThat(((Number) stockRow("S2").get("STOCKTAKE_QTY_")).longValue()).isZero();
    }

    /** A goods-form line of project P2 as the goods picker sends it; {@code flag} "Y" marks the stock chosen for the count. */
    private static Map<String, Object> goodsLine(String stockId, String locationId, String locationCode, long total, String flag) {
        // Map.of allows at most ten pairs and no null values, and the map it returns is immutable.
        // The pairs are therefore copied into a LinkedHashMap so that checkFlag can be added only
        // when a flag is given. The line omits checkFlag when flag is null, as for S2 below.
        Map<String, Object> line = new LinkedHashMap<>(Map.of("stockId", stockId, "goodsId", "G1", "goodsCode", "SKU1", "regionId", "R1",
                "locationId", locationId, "locationCode", locationCode, "totalQty", total));
        if (flag != null) {
            line.put("checkFlag", flag);
        }
        return line;
    }

    @Test
    void goodsStrategySheetLocksTheChosenStockAndTheCountReleasesIt() {
        // P2 counts by goods; here its stock is updated on the count submit, so the submit unlocks
        jdbc.update("UPDATE WMS_PROJECT_IO_STRATEGY SET STRATEGY_ = 'submit' WHERE PROJECT_ID_ = 'P2' AND IO_TYPE_ = 'PDU'");
        Map<String, Object> p2 = Map.of("PROJECT_ID_", "P2", "OWNER_ID_", "O2");
        stock("S1", "L1", "", 10, p2);
        // S2 shares location L1 with S1 but holds another goods (G2) and is left unflagged. This
        // shows that the lock follows the chosen line, not the location.
        stock("S2", "L1", "", 5, Map.of("PROJECT_ID_", "P2", "OWNER_ID_", "O2", "GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S3", "L2", "", 7, p2);
        Map<String, Object> chosen = task("R1", "L1", "A-01-01", null);
        // The L1 task carries S1 flagged Y and S2 without a flag. The L2 task carries only S3,
        // flagged N, so it has no chosen line.
        chosen.put("inventoryStocks", List.of(goodsLine("S1", "L1", "A-01-01", 10, "Y"), goodsLine("S2", "L1", "A-01-01", 5, null)));
        Map<String, Object> unchosen = task("R1", "L2", "A-01-02", null);
        unchosen.put("inventoryStocks", List.of(goodsLine("S3", "L2", "A-01-02", 7, "N")));
        Map<String, Object> body = sheet(null, chosen, unchosen);
        // These keys overwrite the P1 and "all" defaults that sheet filled in.
        body.put("projectId", "P2");
        body.put("form", "goods");

        JsonNode res = post("/wmsInventory/v1/submitSheet", body);
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        String id = res.get("value").asText();
        // lines come from the request; the task without a chosen line is not submitted and takes nothing
        Map<String, Object> counted = row("WMS_INVENTORY_TASK", "INVENTORY_ID_ = ? AND LOCATION_ID_ = 'L1'", id);
        assertThat(counted).containsEntry("STATE_", "submit");
        assertThat(row("WMS_INVENTORY_TASK", "INVENTORY_ID_ = ? AND LOCATION_ID_ = 'L2'", id)).containsEntry("STATE_", "noSubmit");
        assertThat(row("WMS_INVENTORY_STOCK", "STOCK_ID_ = 'S1'")).containsEntry("CHECK_FLAG_", "Y").containsEntry("BOOK_QTY_", 10L);
        assertThat(usage("WMS_CARGO_LOCATIONS", "ID_ = ?", "L1")).isEqualTo("PD_OUT_ORDER");
        // L2 stays FREE because its task was saved as noSubmit.
        assertThat(usage("WMS_CARGO_LOCATIONS", "ID_ = ?", "L2")).isEqualTo("FREE");
        // the stocktake lock holds exactly the chosen stock
        assertThat(jdbc.queryForList("SELECT ID_ FROM WMS_STOCK WHERE STOCKTAKE_QTY_ > 0", String.class)).containsExactly("S1");
        assertThat(row("WMS_STOCK_HISTORY", "STOCK_ID_ = 'S1'")).containsEntry("TYPE_", "stockTakeLock")
                .containsEntry("BIZ_NO_", counted.get("TASK_NO_"));

        // the PDA sees only the chosen line, counts it and submits the task
        ObjectNode task = (ObjectNode) get("/wmsInventoryTask/v1/getDetail?id=" + counted.get("ID_")).get("value");
        // The original line array is removed and a fresh one is put in its place, so only visible
        // lines are posted. Lines with stockTakeStrategyHidden true, here S2, never reach submit.
        ArrayNode all = (ArrayNode) task.remove("inventoryStocks");
        ArrayNode lines = task.putArray("inventoryStocks");
        List<String> visible = new ArrayList<>();
        all.forEach(line -> {
            if (!line.get("stockTakeStrategyHidden").asBoolean()) {
                visible.add(line.get("stockId").asText());
                // ObjectNode.put returns the node itself, so each visible line is given a counted
                // quantity of 9 and scan true before it is added.
                lines.add(((ObjectNode) line).put("inventoryQty", 9).put("scan", true));
            }
        });
        assertThat(visible).containsExactly("S1");
        res = post("/wmsInventoryTask/v1/submit", task);
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        // The count of 9 replaces the book quantity of 10, and the submit clears the stocktake
        // lock of 10.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 9L).containsEntry("STOCKTAKE_QTY_", 0L);
        assertThat(jdbc.queryForList("SELECT TYPE_ FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = 'S1'", String.class))
                .containsExactlyInAnyOrder("stockTakeLock", "stockTakeUnLock", "stockTake");
        assertThat(jdbc.queryForList("SELECT ID_ FROM WMS_STOCK WHERE STOCKTAKE_QTY_ > 0", String.class)).isEmpty();
        assertThat(usage("WMS_CARGO_LOCATIONS", "ID_ = ?", "L1")).isEqualTo("FREE");
    }

    // ---------------------------------------------------------------- createByLocationCode

    @Test
    void createByLocationCodeSubmitsAMobileSheetForTheLocation() {
        stock("S1", "L2", "", 6, Map.of());
        // The only input is the location code in the query string, with no body. The value
        // returned is the new task's id, not the sheet id.
        JsonNode res = post("/wmsInventory/v1/createByLocationCode?locationCode=A-01-02", null);
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        Map<String, Object> task = row("WMS_INVENTORY_TASK", "ID_ = ?", res.get("value").asText());
        assertThat(task).containsEntry("STATE_", "submit").containsEntry("LOCATION_ID_", "L2").containsEntry("REGION_CODE_", "RA");
        Map<String, Object> inv = row("WMS_INVENTORY", "ID_ = ?", task.get("INVENTORY_ID_"));
        // The warehouse WH1 and project P1 are filled in by the server, since the request names
        // only the location code. A sheet made this way is tagged mobile and submitted at once.
        assertThat(inv).containsEntry("CREATE_TAG_", "mobile").containsEntry("STATUS_", "submit").containsEntry("FORM_", "all")
                .containsEntry("WHCENTER_ID_", "WH1").containsEntry("PROJECT_ID_", "P1").containsEntry("UPDATE_STRATEGY_", "submit");
        assertThat(row("WMS_INVENTORY_STOCK", "TASK_ID_ = ?", task.get("ID_"))).containsEntry("STOCK_ID_", "S1")
                .containsEntry("REGION_NAME_", "Flat A");
        assertThat(((Number) stockRow("S1").get("STOCKTAKE_QTY_")).longValue()).isEqualTo(6);
        assertThat(usage("WMS_CARGO_LOCATIONS", "ID_ = ?", "L2")).isEqualTo("PD_OUT_ORDER");
        // L2 holds no container, so no WCS task is created.
        assertThat(count("SELECT COUNT(*) FROM WMS_WCS_TASK")).isZero();
    }

    @Test
    void createByLocationCodeOnAContainerLocationSendsItOutAndRefusesBadLocations() {
        // S1 is inside container C0006 on location L6, whose code B-01-02 is used for the call.
        stock("S1", "L6", "C0006", 3, Map.of("REGION_ID_", "R2"));
        JsonNode res = post("/wmsInventory/v1/createByLocationCode?locationCode=B-01-02", null);
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        assertThat(row("WMS_INVENTORY_TASK", "ID_ = ?", res.get("value").asText())).containsEntry("LPN_NO_", "C0006");
        assertThat(usage("WMS_CONTAINERS", "CODE_ = ?", "C0006")).isEqualTo("PD_OUT_ORDER");
        assertThat(row("WMS_WCS_TASK", "CONTAINER_NO_ = 'C0006'")).containsEntry("WCS_TASK_BIZ_TYPE_", "stocktakeOut")
                .containsEntry("END_LOCATION_", "OUT-1");

        // the same container again: another sheet holds it
        res = post("/wmsInventory/v1/createByLocationCode?locationCode=B-01-02", null);
        assertThat(res.get("state").asBoolean()).isFalse();
        assertThat(res.get("message").asText()).contains("WMS_5B9EAF05");
        // unknown, virtual, and empty locations
        assertThat(post("/wmsInventory/v1/createByLocationCode?locationCode=NOPE", null).get("message").asText()).contains("WMS_467C669A");
        assertThat(post("/wmsInventory/v1/createByLocationCode?locationCode=V-01", null).get("message").asText()).contains("WMS_672A5CAE");
        assertThat(post("/wmsInventory/v1/createByLocationCode?locationCode=A-01-03", null).get("message").asText()).contains("WMS_C580FCB0");
        // Only the first container sheet exists, so none of the refused calls left a sheet behind.
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY")).isEqualTo(1);
    }

    // ---------------------------------------------------------------- query / getDetail and the generic copy / updateData / export / import / delete

    @Test
    void queryAndGetDetailShowTheSheetWithItsTasksLinesAndRegions() {
        stock("S1", "L1", "", 10, Map.of());
        stock("S2", "L5", "C0005", 4, Map.of("REGION_ID_", "R2"));
        String id = post("/wmsInventory/v1/submitSheet",
                sheet(null, task("R1", "L1", "A-01-01", null), task("R2", "L5", "B-01-01", "C0005"))).get("value").asText();
        // A draft sheet on L2 is saved alongside the submitted one so that the status filter has
        // something to exclude.
        String other = post("/wmsInventory/v1/saveSheet", sheet(null, task("R1", "L2", "A-01-02", null))).get("value").asText();

        // The filter on status EQUAL submit drops the draft, which leaves one row: the submitted
        // sheet.
        JsonNode page = post("/wmsInventory/v1/query",
                "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[{\"property\":\"status\",\"value\":\"submit\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}]}");
        assertThat(page.get("total").asInt()).isEqualTo(1);
        assertThat(page.get("rows").get(0).get("id").asText()).isEqualTo(id);

        JsonNode detail = get("/wmsInventory/v1/getDetail?id=" + id).get("value");
        assertThat(detail.get("status").asText()).isEqualTo("submit");
        assertThat(detail.get("inventoryTasks")).hasSize(2);
        List<String> regions = new ArrayList<>();
        // regionList holds the region names of the sheet's tasks, one per region: Flat A for R1
        // and Stand B for R2.
        detail.get("regionList").forEach(r -> regions.add(r.asText()));
        assertThat(regions).containsExactlyInAnyOrder("Flat A", "Stand B");
        detail.get("inventoryTasks").forEach(t -> {
            assertThat(t.get("inventoryStocks")).hasSize(1);
            // Each line reports the state of its own task.
            assertThat(t.get("inventoryStocks").get(0).get("taskState").asText()).isEqualTo("submit");
        });
        // The detail of the draft shows its saved task as well.
        assertThat(get("/wmsInventory/v1/getDetail?id=" + other).get("value").get("inventoryTasks")).hasSize(1);
    }

    @Test
    void copyAndUpdateDataMaintainSheetRows() {
        stock("S1", "L1", "", 10, Map.of());
        String id = post("/wmsInventory/v1/saveSheet", sheet(null, task("R1", "L1", "A-01-01", null))).get("value").asText();
        String orderNo = (String) row("WMS_INVENTORY", "ID_ = ?", id).get("ORDER_NO_");

        // The copy skips the result field. The copied row is found as the single WMS_INVENTORY row
        // whose id differs from the source.
        JsonNode res = get("/wmsInventory/v1/copy?id=" + id + "&ignoreFields=result");
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        Map<String, Object> copy = row("WMS_INVENTORY", "ID_ <> ?", id);
        assertThat(copy).containsEntry("STATUS_", "draft").containsEntry("PROJECT_ID_", "P1");
        // The copy keeps the source's order number, so two sheets now share one ORDER_NO_.
        assertThat(copy.get("ORDER_NO_")).isEqualTo(orderNo);
        assertThat(get("/wmsInventory/v1/copy?id=NOPE").get("state").asBoolean()).isFalse();

        // updateData sets the named column to the value on every id in the comma-separated list.
        // Here that means both sheets, hence containsOnly "2".
        res = get("/wmsInventory/v1/updateData?ids=" + id + "," + copy.get("ID_") + "&field=OUT_FLOOR_&value=2");
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        assertThat(jdbc.queryForList("SELECT OUT_FLOOR_ FROM WMS_INVENTORY", String.class)).containsOnly("2");
        // After URL decoding the field is OUT_FLOOR_=1--, which is not a plain column name. The
        // call is refused.
        assertThat(get("/wmsInventory/v1/updateData?ids=" + id + "&field=OUT_FLOOR_%3D1--&value=2").get("state").asBoolean()).isFalse();
    }

    @Test
    void exportByFilterWritesSheetsThatImportDataReadsBack() throws Exception {
        stock("S1", "L1", "", 10, Map.of());
        String id = post("/wmsInventory/v1/saveSheet", sheet(null, task("R1", "L1", "A-01-01", null))).get("value").asText();

        // An empty querys list exports every sheet. The inherited headers go with the request.
        HttpEntity<String> req = new HttpEntity<>("{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[]}", headers);
        byte[] xlsx = rest.exchange("/wmsInventory/v1/exportByFilter", HttpMethod.POST, req, byte[].class).getBody();
        String orderNo = (String) row("WMS_INVENTORY", "ID_ = ?", id).get("ORDER_NO_");
        try (Workbook wb = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            // title, header and one sheet row
            assertThat(wb.getSheetAt(0).getLastRowNum()).isEqualTo(2);
            List<String> cells = new ArrayList<>();
            // Cells are compared through their toString text, which for a string cell is its
            // value.
            wb.getSheetAt(0).getRow(2).forEach(c -> cells.add(c.toString()));
            assertThat(cells).contains(orderNo);
        }

        // import: a sheet workbook keyed by property names
        org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook();
        org.apache.poi.ss.usermodel.Sheet s = wb.createSheet();
        String[] cols = {"id", "orderNo", "status", "projectId", "form"};
        String[] vals = {"INV-IMP", "PD-IMP-1", "draft", "P1", "all"};
        org.apache.poi.ss.usermodel.Row header = s.createRow(0);
        org.apache.poi.ss.usermodel.Row data = s.createRow(1);
        for (int i = 0; i < cols.length; i++) {
            header.createCell(i).setCellValue(cols[i]);
            data.createCell(i).setCellValue(vals[i]);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        wb.write(out);
        wb.close();
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        // The filename override makes the multipart part go out as a file. Spring's form writer
        // gives a resource without a filename no filename in its Content-Disposition.
        form.add("files", new ByteArrayResource(out.toByteArray()) {
            @Override
            public String getFilename() {
                return "inventory.xlsx";
            }
        });
        HttpHeaders multipart = new HttpHeaders();
        // The inherited headers are copied before the content type is set, so the multipart type
        // replaces the JSON one only on this request.
        multipart.putAll(headers);
        multipart.setContentType(MediaType.MULTIPART_FORM_DATA);
        String body = rest.exchange("/wmsInventory/v1/importData", HttpMethod.POST, new HttpEntity<>(form, multipart), String.class).getBody();
        assertThat(mapper.readTree(body).get("state").asBoolean()).as(body).isTrue();
        assertThat(row("WMS_INVENTORY", "ID_ = 'INV-IMP'")).containsEntry("ORDER_NO_", "PD-IMP-1").containsEntry("STATUS_", "draft");
        // Import added the new sheet and left the exported one in place.
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY WHERE ID_ = ?", id)).isEqualTo(1);
    }

    @Test
    void deleteByIdsRemovesDraftSheetsWithTheirTasksButNotOthers() {
        stock("S1", "L1", "", 10, Map.of());
        stock("S2", "L2", "", 5, Map.of());
        String draft = post("/wmsInventory/v1/saveSheet", sheet(null, task("R1", "L1", "A-01-01", null))).get("value").asText();
        String submitted = post("/wmsInventory/v1/submitSheet", sheet(null, task("R1", "L2", "A-01-02", null))).get("value").asText();

        // Because one of the ids is a submitted sheet, the whole call is refused. The count
        // staying at 2 shows that the draft was not deleted either.
        JsonNode res = call(HttpMethod.DELETE, "/wmsInventory/v1/deleteByIds?ids=" + draft + "," + submitted, null);
        assertThat(res.get("state").asBoolean()).isFalse();
        assertThat(res.get("message").asText()).contains("WMS_45E0A602");
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY")).isEqualTo(2);

        // With only the draft id the delete succeeds.
        res = call(HttpMethod.DELETE, "/wmsInventory/v1/deleteByIds?ids=" + draft, null);
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY WHERE ID_ = ?", draft)).isZero();
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY_TASK WHERE INVENTORY_ID_ = ?", draft)).isZero();
        // the lines of a deleted draft stay (the code removes only the sheet and its tasks)
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY_STOCK WHERE INVENTORY_ID_ = ?", draft)).isEqualTo(1);
        assertThat(count("SELECT COUNT(*) FROM WMS_INVENTORY WHERE ID_ = ?", submitted)).isEqualTo(1);
    }
}
