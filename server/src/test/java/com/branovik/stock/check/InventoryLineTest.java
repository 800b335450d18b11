/*
 * Tests the stocktake-line endpoints: reads by id, location and container; generic copy, update,
 * export, import and delete; and the abnormal-difference page, its export and its handling. The
 * abnormal tests share one chain: countedConfirmSheet submits a PDA count on a sheet of project
 * P2, abnormalPage lists that task's difference rows, handling copies chosen rows into a
 * handleAbnormalData body, and handle posts it. Results are checked through SQL on the line,
 * stock, ghost-stock and location tables.
 */
package com.branovik.stock.check;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Stocktake lines: reads and generic endpoints, abnormal differences page and export, their handling. */
class InventoryLineTest extends InventoryTaskTestBase {

    /**
     * A filter for page 1 of 20 rows with one EQUAL condition on taskId; String.format fills in
     * the task id.
     */
    private static final String TASK_FILTER = "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[{\"property\":\"taskId\",\"value\":\"%s\","
            + "\"operation\":\"EQUAL\",\"relation\":\"AND\"}]}";

    private Map<String, Object> lineRow(String stockIdOrBox) {
        // Found lines are matched by box and stock lines by stock id; queryForMap fails unless
        // exactly one row matches.
        return jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_STOCK WHERE STOCK_ID_ = ? OR BOX_NO_ = ?", stockIdOrBox, stockIdOrBox);
    }

    /**
     * Sheet of project P2 (stock updated on confirm) on A-01-01 holding S1 (10) and S3 (4, goods G2), submitted from the
     * PDA with S1 counted 8, S3 counted 4 and one found line of 2 per box; returns the task id.
     */
    private String countedConfirmSheet(String... foundBoxes) {
        // Set on the shared headers, so every later request in the test carries project P2.
        headers.set("X-Project-Id", "P2");
        stock("S1", "L1", "", 10, Map.of("PROJECT_ID_", "P2"));
        // S3 shares location L1 with S1 but holds other goods, so the task has two lines.
        stock("S3", "L1", "", 4, Map.of("PROJECT_ID_", "P2", "GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        String taskId = taskOf(projectSheet("P2", "submitSheet", LOCATION_TASK));
        // S3 is then reset to its booked 4, so only S1 and the found lines differ.
        ObjectNode task = counted(taskId, 8);
        task.get("inventoryStocks").forEach(line -> {
            if ("S3".equals(line.get("stockId").asText())) {
                ((ObjectNode) line).put("inventoryQty", 4);
            }
        });
        // Each box adds one found line of goods G1 with 2 pieces.
        for (String box : foundBoxes) {
            addFound(task, "G1", box, 2);
        }
        assertOk(submit(task));
        return taskId;
    }

    private JsonNode abnormalPage(String taskId) {
        return post("/wmsInventoryStock/v1/queryAbnormalPage", String.format(TASK_FILTER, taskId));
    }

    /** handleAbnormalData body for the abnormal rows of the task whose stock id or box is listed. */
    private ObjectNode handling(String taskId, String modifyType, String... stockIdsOrBoxes) {
        // The diff type and remark are fixed, and only the modify type varies between tests.
        ObjectNode body = mapper.createObjectNode().put("diffType", "loss").put("modifyType", modifyType).put("remark", "ok");
        ArrayNode rows = body.putArray("abnormalDataList");
        List<String> wanted = List.of(stockIdsOrBoxes);
        // Rows are copied from the first page exactly as returned; with no arguments the list
        // stays empty, which one test posts on purpose.
        abnormalPage(taskId).get("rows").forEach(row -> {
            if (wanted.contains(row.path("stockId").asText()) || wanted.contains(row.path("boxNo").asText())) {
                rows.add(row);
            }
        });
        return body;
    }

    private JsonNode handle(ObjectNode body) {
        return post("/wmsInventoryStock/v1/handleAbnormalData", body);
    }

    // ---------------------------------------------------------------- reads and generic endpoints

    @Test
    void readsLinesByIdLocationAndContainer() {
        // S1 sits on location A-01-01, and S2 is found through container C0005.
        String taskId = locationTask();
        containerTask();
        String lineId = (String) lineRow("S1").get("ID_");

        assertThat(get("/wmsInventoryStock/v1/getDetail?id=" + lineId).get("value").get("stockId").asText()).isEqualTo("S1");
        // the lines of the tasks on the location / container are found through their task ids
        JsonNode byLocation = get("/wmsInventoryStock/v1/getByLocationCode?locationCode=A-01-01");
        assertThat(byLocation.findValuesAsText("stockId")).containsExactly("S1");
        assertThat(byLocation.get(0).get("taskId").asText()).isEqualTo(taskId);
        // The state filter keeps the draft line and excludes it under complete.
        assertThat(get("/wmsInventoryStock/v1/getByLocationCode?locationCode=A-01-01&state=draft")).hasSize(1);
        assertThat(get("/wmsInventoryStock/v1/getByLocationCode?locationCode=A-01-01&state=complete")).isEmpty();
        assertThat(get("/wmsInventoryStock/v1/getByLpnNo?lpnNo=C0005").findValuesAsText("stockId")).containsExactly("S2");
        assertThat(get("/wmsInventoryStock/v1/getByLpnNo?lpnNo=C0001")).isEmpty();
    }

    @Test
    void queryByCompleteKeepsTheLinesOfTheRecountOfALocation() {
        String taskId = locationTask();
        // The PDA submit counts S1 as 8 so the sheet can be replayed.
        assertOk(submit(counted(taskId, 8)));
        String sheetId = (String) taskRow(taskId).get("INVENTORY_ID_");
        assertOk(post("/wmsInventory/v1/pc/replay?id=" + sheetId, null));
        String recountId = jdbc.queryForObject("SELECT ID_ FROM WMS_INVENTORY_TASK WHERE PARENT_ID_ = ?", String.class, taskId);

        JsonNode lines = post("/wmsInventoryStock/v1/queryByComplete", "{\"querys\":[{\"property\":\"inventoryId\",\"value\":\"" + sheetId
                + "\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}]}");

        // The replay copies the line, so the sheet holds two lines, but queryByComplete returns
        // only the recount's.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_INVENTORY_STOCK WHERE INVENTORY_ID_ = ?", Integer.class, sheetId)).isEqualTo(2);
        assertThat(lines.findValuesAsText("taskId")).containsExactly(recountId);
    }

    @Test
    void copyUpdateExportImportAndDeleteLines() throws Exception {
        locationTask();
        String lineId = (String) lineRow("S1").get("ID_");

        // ignoreFields=stockId leaves the copy without a stock id but with the same book quantity
        // of 10.
        assertOk(get("/wmsInventoryStock/v1/copy?id=" + lineId + "&ignoreFields=stockId"));
        Map<String, Object> copy = jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_STOCK WHERE ID_ <> ?", lineId);
        assertThat(copy).containsEntry("STOCK_ID_", null).containsEntry("BOOK_QTY_", 10L);
        String copyId = (String) copy.get("ID_");

        // A real column name is accepted, while "REMARK-1" is refused.
        assertOk(get("/wmsInventoryStock/v1/updateData?ids=" + copyId + "&field=REMARK_&value=x"));
        assertThat(jdbc.queryForObject("SELECT REMARK_ FROM WMS_INVENTORY_STOCK WHERE ID_ = ?", String.class, copyId)).isEqualTo("x");
        assertRefused(get("/wmsInventoryStock/v1/updateData?ids=" + copyId + "&field=REMARK-1&value=x"));

        // Exported before the delete, so re-importing the file restores the row with the same id,
        // remark and book quantity.
        byte[] xlsx = export("/wmsInventoryStock/v1/exportByFilter", "id", copyId);
        assertOk(call(HttpMethod.DELETE, "/wmsInventoryStock/v1/deleteByIds?ids=" + copyId, null));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_INVENTORY_STOCK WHERE ID_ = ?", Integer.class, copyId)).isZero();

        assertOk(upload("/wmsInventoryStock/v1/importData", xlsx));
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_STOCK WHERE ID_ = ?", copyId))
                .containsEntry("REMARK_", "x").containsEntry("BOOK_QTY_", 10L);
    }

    // ---------------------------------------------------------------- abnormal page / export

    @Test
    void abnormalPageListsTheDifferencesAndFlagsFoundBoxesAlreadyInStock() {
        // S9 already holds box BX7 at another location, so the found BX7 repeats existing stock.
        stock("S9", "L2", "", 2, Map.of("PROJECT_ID_", "P2", "BOX_NO_", "BX7"));
        String taskId = countedConfirmSheet("BX7", "BX9");

        JsonNode page = abnormalPage(taskId);

        // S3 was counted as booked: no difference
        assertThat(page.get("total").asInt()).isEqualTo(3);
        List<String> keys = new ArrayList<>();
        page.get("rows").forEach(row -> {
            // Found rows have a null stockId, so they are keyed by box.
            keys.add(row.get("stockId").isNull() ? row.get("boxNo").asText() : row.get("stockId").asText());
            // Only the found box that already exists in stock is flagged.
            assertThat(row.get("repeatStockBoxNo").asBoolean()).isEqualTo("BX7".equals(row.path("boxNo").asText()));
        });
        assertThat(keys).containsExactlyInAnyOrder("S1", "BX7", "BX9");
        // update on confirm: the submit changed nothing but the line counted as booked
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L).containsEntry("STOCKTAKE_QTY_", 10L);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE BOX_NO_ = 'BX9'", Integer.class)).isZero();

        // The same filter is posted with the shared headers and the body is read as raw bytes.
        byte[] xlsx = rest.exchange("/wmsInventoryStock/v1/exportAbnormalByFilter", HttpMethod.POST,
                new org.springframework.http.HttpEntity<>(String.format(TASK_FILTER, taskId), headers), byte[].class).getBody();
        assertThat(xlsx).isNotNull();
        // An xlsx file is a zip archive, and zip data starts with "PK".
        assertThat(new String(xlsx, 0, 2)).isEqualTo("PK");
    }

    // ---------------------------------------------------------------- abnormal handling (handleAbnormalData)

    @Test
    void adjustingAppliesTheCountCreatesTheFoundStockAndUnlocks() {
        String taskId = countedConfirmSheet("BX9");

        // One adjust covers both the S1 loss and the found BX9.
        assertOk(handle(handling(taskId, "adjust", "S1", "BX9")));

        assertThat(lineRow("S1")).containsEntry("HANDLE_STATUS_", "Y").containsEntry("MODIFY_TYPE_", "adjust")
                .containsEntry("DIFF_TYPE_", "loss").containsEntry("REMARK_", "ok");
        assertThat(lineRow("BX9")).containsEntry("HANDLE_STATUS_", "Y");
        // The count of 8 is applied and the lock is released.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 8L).containsEntry("STOCKTAKE_QTY_", 0L);
        assertThat(jdbc.queryForList("SELECT TYPE_ FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = 'S1'", String.class))
                .contains("stockTake", "stockTakeUnLock");
        // The found box becomes stock of 2 at the task's location, with the found line's goods and
        // the sheet's project.
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_STOCK WHERE BOX_NO_ = 'BX9'")).containsEntry("TOTAL_QTY_", 2L)
                .containsEntry("GOODS_ID_", "G1").containsEntry("LOCATION_ID_", "L1").containsEntry("PROJECT_ID_", "P2");
        assertThat(jdbc.queryForObject("SELECT LOAD_STATUS_ FROM WMS_CARGO_LOCATIONS WHERE ID_ = 'L1'", String.class)).isEqualTo("USAGE");
        // S3 (no difference) is left to the sheet's confirmation
        assertThat(stockRow("S3").get("STOCKTAKE_QTY_")).isEqualTo(4L);
    }

    @Test
    void adjustingAFoundBoxHeldElsewhereEmptiesTheOtherStockFirst() {
        stock("S9", "L2", "", 2, Map.of("PROJECT_ID_", "P2", "BOX_NO_", "BX7"));
        String taskId = countedConfirmSheet("BX7");

        assertOk(handle(handling(taskId, "adjust", "BX7")));

        // The repeat columns record the other stock that held the box, its location code and its
        // quantity.
        assertThat(lineRow("BX7")).containsEntry("HANDLE_STATUS_", "Y").containsEntry("REPEAT_HANDLED_", "Y")
                .containsEntry("REPEAT_STOCK_ID_", "S9").containsEntry("REPEAT_LOCATION_CODE_", "A-01-02").containsEntry("REPEAT_QTY_", 2L);
        // the other stock is adjusted to 0 and archived
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE ID_ = 'S9'", Integer.class)).isZero();
        // S9 leaves WMS_STOCK and is kept in WMS_STOCK_GHOST.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK_GHOST WHERE STOCK_ID_ = 'S9'", Integer.class)).isOne();
        // The box now lives at L1 with the counted 2 pieces.
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_STOCK WHERE BOX_NO_ = 'BX7'"))
                .containsEntry("LOCATION_ID_", "L1").containsEntry("TOTAL_QTY_", 2L);
    }

    @Test
    void notAdjustingOnlyMarksTheRowsHandledAndUnlocks() {
        String taskId = countedConfirmSheet("BX9");

        assertOk(handle(handling(taskId, "notAdjust", "S1", "BX9")));

        assertThat(lineRow("S1")).containsEntry("HANDLE_STATUS_", "Y").containsEntry("MODIFY_TYPE_", "notAdjust");
        // The total stays at the booked 10, and only the lock is released.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L).containsEntry("STOCKTAKE_QTY_", 0L);
        // Without an adjustment the found box never becomes stock.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE BOX_NO_ = 'BX9'", Integer.class)).isZero();
    }

    @Test
    void handlingRefusesRepeatedBoxesSeveralRowsOnAStockedBoxLockedBoxesAndNoRows() {
        stock("S9", "L2", "", 2, Map.of("PROJECT_ID_", "P2", "BOX_NO_", "BX7"));
        String taskId = countedConfirmSheet("BX7", "BX9");

        ObjectNode twice = handling(taskId, "adjust", "BX9");
        // The same row is listed twice.
        twice.withArray("abnormalDataList").add(twice.get("abnormalDataList").get(0).deepCopy());
        assertRefused(handle(twice));
        // A box already held elsewhere is refused when handled alongside other rows.
        assertRefused(handle(handling(taskId, "adjust", "S1", "BX7")));
        // Locking S9 by hand makes even the box on its own refused.
        jdbc.update("UPDATE WMS_STOCK SET STOCKTAKE_QTY_ = 2 WHERE ID_ = 'S9'");
        assertRefused(handle(handling(taskId, "adjust", "BX7")));
        // A body without rows is refused.
        assertRefused(handle(handling(taskId, "adjust")));

        // None of the refused calls marks any row handled.
        assertThat(jdbc.queryForList("SELECT DISTINCT HANDLE_STATUS_ FROM WMS_INVENTORY_STOCK", String.class)).containsExactly("N");
        assertThat(stockRow("S9").get("TOTAL_QTY_")).isEqualTo(2L);
        // S1 still has its booked total and its full lock.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L).containsEntry("STOCKTAKE_QTY_", 10L);
    }
}
