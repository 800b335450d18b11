/*
 * Exercises the stocktake task endpoints on tasks created through inherited helpers. locationTask
 * gives a submitted task on A-01-01 that holds stock S1 with 10 units, and containerTask gives one
 * on container C0005 that holds S2 with 6. counted fills a task's detail with a counted quantity,
 * submit posts it, and the tests then check task and sheet states, stock totals and locks, the
 * history types, and location or container usage. Tasks move from submit through a count submit to
 * initialComplete. The sheet's initialConfirmed call then allows confirm, while review starts a
 * recount and cancel ends a submitted task. For containers, the WCS completion callback finally
 * places the stock and unlocks it.
 */
package com.branovik.stock.check;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Stocktake tasks: reads, PDA count save / submit, confirm / review / cancel, WCS callback. */
class InventoryTaskTest extends InventoryTaskTestBase {

    // ---------------------------------------------------------------- reads and generic endpoints

    @Test
    void queryMarksSubmittedTasksWithoutLinesAsCancellable() {
        // Task TX is inserted straight into the same sheet as a submitted task on L2 with no
        // lines.
        String taskId = locationTask();
        String sheetId = (String) taskRow(taskId).get("INVENTORY_ID_");
        jdbc.update("INSERT INTO WMS_INVENTORY_TASK (ID_, WHCENTER_ID_, PROJECT_ID_, INVENTORY_ID_, ORDER_NO_, TASK_NO_, STATE_,"
                + " LOCATION_ID_, LOCATION_CODE_) VALUES ('TX', 'WH1', 'P1', ?, 'PDX', 'PTX', 'submit', 'L2', 'A-01-02')", sheetId);

        JsonNode page = post("/wmsInventoryTask/v1/query", "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[{\"property\":\"inventoryId\","
                + "\"value\":\"" + sheetId + "\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}]}");

        assertThat(page.get("total").asInt()).isEqualTo(2);
        // Only the line-less TX is marked cancellable, while the task that has a saved line is
        // not.
        page.get("rows").forEach(row -> assertThat(row.get("canCancel").asBoolean()).isEqualTo("TX".equals(row.get("id").asText())));
    }

    @Test
    void getDetailGivesSavedLinesOfASubmittedTaskAndLiveStockOfADraft() {
        String taskId = locationTask();
        // A submitted task returns its saved line, with the book quantity of 10 taken when it was
        // submitted.
        JsonNode submitted = get("/wmsInventoryTask/v1/getDetail?id=" + taskId).get("value");
        assertThat(submitted.get("inventoryStocks")).hasSize(1);
        assertThat(submitted.get("inventoryStocks").get(0).get("stockId").asText()).isEqualTo("S1");
        assertThat(submitted.get("inventoryStocks").get(0).get("bookQty").asLong()).isEqualTo(10);

        stock("S3", "L2", "", 4, Map.of());
        // The draft on L2 is saved while only S3 is there, so one line is stored. S4 arrives
        // afterwards.
        String draftId = taskOf(sheet("saveSheet", "{\"regionId\":\"R1\",\"locationId\":\"L2\",\"locationCode\":\"A-01-02\"}"));
        stock("S4", "L2", "", 7, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        JsonNode draft = get("/wmsInventoryTask/v1/getDetail?id=" + draftId).get("value");
        assertThat(draft.get("state").asText()).isEqualTo("draft");
        // built from the stock now at the location (S4 came after the draft was saved), not from the saved lines
        assertThat(draft.get("inventoryStocks").findValuesAsText("stockId")).containsExactlyInAnyOrder("S3", "S4");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_INVENTORY_STOCK WHERE TASK_ID_ = ?", Integer.class, draftId)).isEqualTo(1);
    }

    @Test
    void readsTasksBySheetLocationAndContainer() {
        String locationTaskId = locationTask();
        String containerTaskId = containerTask();
        String sheetId = (String) taskRow(locationTaskId).get("INVENTORY_ID_");

        JsonNode bySheet = get("/wmsInventoryTask/v1/getByInventoryId?inventoryId=" + sheetId);
        // The container task was created in a separate sheet, so this sheet lists only the
        // location task.
        assertThat(bySheet.findValuesAsText("id")).containsExactly(locationTaskId);

        JsonNode byLocation = get("/wmsInventoryTask/v1/getByLocationCode?locationCode=A-01-01").get("value");
        assertThat(byLocation.get("id").asText()).isEqualTo(locationTaskId);
        assertThat(byLocation.get("inventoryStocks").get(0).get("stockId").asText()).isEqualTo("S1");

        JsonNode byLpn = get("/wmsInventoryTask/v1/getByLpnNo?lpnNo=C0005").get("value");
        assertThat(byLpn.get("id").asText()).isEqualTo(containerTaskId);
        assertThat(byLpn.get("inventoryStocks").get(0).get("stockId").asText()).isEqualTo("S2");
    }

    @Test
    void readByLocationOrContainerNeedsExactlyOneSubmittedTask() {
        // No task exists yet, so both lookups are refused.
        assertRefused(get("/wmsInventoryTask/v1/getByLocationCode?locationCode=A-01-01"));
        assertRefused(get("/wmsInventoryTask/v1/getByLpnNo?lpnNo=C0005"));

        String taskId = locationTask();
        Map<String, Object> t = taskRow(taskId);
        // A second submitted task on A-01-01 makes the lookup ambiguous, and it is refused.
        jdbc.update("INSERT INTO WMS_INVENTORY_TASK (ID_, WHCENTER_ID_, PROJECT_ID_, INVENTORY_ID_, ORDER_NO_, TASK_NO_, STATE_,"
                + " LOCATION_ID_, LOCATION_CODE_) VALUES ('TX', 'WH1', 'P1', ?, ?, 'PTX', 'submit', 'L1', 'A-01-01')",
                t.get("INVENTORY_ID_"), t.get("ORDER_NO_"));
        assertRefused(get("/wmsInventoryTask/v1/getByLocationCode?locationCode=A-01-01"));
    }

    @Test
    void copyUpdateExportImportAndDeleteTasks() throws Exception {
        String taskId = locationTask();

        // The copy leaves out lpnNo and result but keeps the location code.
        assertOk(get("/wmsInventoryTask/v1/copy?id=" + taskId + "&ignoreFields=lpnNo,result"));
        List<Map<String, Object>> copies = jdbc.queryForList("SELECT * FROM WMS_INVENTORY_TASK WHERE ID_ <> ?", taskId);
        assertThat(copies).hasSize(1);
        assertThat(copies.get(0).get("LOCATION_CODE_")).isEqualTo("A-01-01");
        String copyId = (String) copies.get(0).get("ID_");

        assertOk(get("/wmsInventoryTask/v1/updateData?ids=" + copyId + "&field=LOCATION_NAME_&value=x"));
        assertThat(taskRow(copyId).get("LOCATION_NAME_")).isEqualTo("x");
        // STATE-1 is not a plain column name, and the call is refused.
        assertRefused(get("/wmsInventoryTask/v1/updateData?ids=" + copyId + "&field=STATE-1&value=x"));

        // The copy is exported by its id, deleted, and then imported back. The same id returns
        // with the location name x and code A-01-01 it had before the delete.
        byte[] xlsx = export("/wmsInventoryTask/v1/exportByFilter", "id", copyId);
        assertThat(call(HttpMethod.DELETE, "/wmsInventoryTask/v1/deleteByIds?ids=" + copyId, null).get("state").asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_INVENTORY_TASK WHERE ID_ = ?", Integer.class, copyId)).isZero();

        assertOk(upload("/wmsInventoryTask/v1/importData", xlsx));
        assertThat(taskRow(copyId).get("LOCATION_NAME_")).isEqualTo("x");
        assertThat(taskRow(copyId).get("LOCATION_CODE_")).isEqualTo("A-01-01");
    }

    // ---------------------------------------------------------------- count save / submit

    @Test
    void saveStoresCountsAndDropsLinesLeftOut() {
        // S3 is seeded on L1 before the task is built, so the task starts with two lines, S1 and
        // S3.
        stock("S3", "L1", "", 4, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        String taskId = locationTask();
        ObjectNode task = counted(taskId, 9);
        // the PDA sends back only the line of S1
        task.withArray("inventoryStocks").removeIf(line -> !"S1".equals(line.get("stockId").asText()));

        assertOk(post("/wmsInventoryTask/v1/save", task));

        // After the save only S1's line is stored, with the counted 9 and the state ing. S3's line
        // was dropped.
        List<Map<String, Object>> lines = jdbc.queryForList("SELECT * FROM WMS_INVENTORY_STOCK WHERE TASK_ID_ = ?", taskId);
        assertThat(lines).singleElement().satisfies(line -> {
            assertThat(line.get("STOCK_ID_")).isEqualTo("S1");
            assertThat(line.get("INVENTORY_QTY_")).isEqualTo(9L);
            assertThat(line.get("STATE_")).isEqualTo("ing");
        });
        // A save leaves the task in submit and applies nothing to stock, so S1 keeps its total and
        // its lock of 10.
        assertThat(taskRow(taskId).get("STATE_")).isEqualTo("submit");
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L).containsEntry("STOCKTAKE_QTY_", 10L);
    }

    @Test
    void submitOfALocationTaskAppliesCountsCreatesFoundStockAndFreesTheLocation() {
        String taskId = locationTask();
        assertThat(stockRow("S1").get("STOCKTAKE_QTY_")).isEqualTo(10L);
        assertThat(usage("WMS_CARGO_LOCATIONS", "A-01-01")).isEqualTo("PD_OUT_ORDER");
        // A count of 8 against a book of 10 gives a loss of -2. The found box BX9 of goods G2 with
        // 3 units gives a profit of 3.
        ObjectNode task = counted(taskId, 8);
        addFound(task, "G2", "BX9", 3);

        assertOk(submit(task));

        Map<String, Object> t = taskRow(taskId);
        assertThat(t.get("STATE_")).isEqualTo("initialComplete");
        // The task result joins the line results with "/", in no fixed order.
        assertThat(((String) t.get("RESULT_")).split("/")).containsExactlyInAnyOrder("loss", "profit");
        assertThat(sheetRow(taskId).get("STATUS_")).isEqualTo("initialComplete");
        Map<String, Object> counted = jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_STOCK WHERE STOCK_ID_ = 'S1'");
        assertThat(counted).containsEntry("DIFF_QTY_", -2L).containsEntry("RESULT_", "loss").containsEntry("STATE_", "complete")
                .containsEntry("EXECUTOR_ID_", "U1");
        Map<String, Object> found = jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_STOCK WHERE BOX_NO_ = 'BX9'");
        assertThat(found).containsEntry("RESULT_", "profit").containsEntry("DIFF_QTY_", 3L).containsEntry("STATE_", "complete");
        // The found line's owner batch number is eight digits, and the created stock copies it.
        assertThat((String) found.get("OWNER_BATCH_NO_")).matches("\\d{8}");

        // stock side: the count applied, the lock released, the found goods created
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 8L).containsEntry("STOCKTAKE_QTY_", 0L);
        assertThat(jdbc.queryForList("SELECT TYPE_ FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = 'S1'", String.class))
                .containsExactlyInAnyOrder("stockTakeLock", "stockTakeUnLock", "stockTake");
        Map<String, Object> created = jdbc.queryForMap("SELECT * FROM WMS_STOCK WHERE BOX_NO_ = 'BX9'");
        assertThat(created).containsEntry("GOODS_ID_", "G2").containsEntry("LOCATION_ID_", "L1").containsEntry("LOCATION_CODE_", "A-01-01").containsEntry("TOTAL_QTY_", 3L)
                .containsEntry("PROJECT_ID_", "P1").containsEntry("OWNER_BATCH_NO_", found.get("OWNER_BATCH_NO_"))
                .containsEntry("GOODS_STATE_", "00").containsEntry("MEASURE_", "PCS").containsEntry("OUT_LOCK_QTY_", 0L)
                .containsEntry("STOCKTAKE_QTY_", 0L).containsEntry("CREATE_BY_", "U1"); // the caller's context reached the self-call
        assertThat(jdbc.queryForList("SELECT TYPE_ FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = ?", String.class, created.get("ID_")))
                .containsExactly("stockTake");
        // stand-in: the location is free again and holds goods
        assertThat(usage("WMS_CARGO_LOCATIONS", "A-01-01")).isEqualTo("FREE");
        assertThat(jdbc.queryForObject("SELECT LOAD_STATUS_ FROM WMS_CARGO_LOCATIONS WHERE ID_ = 'L1'", String.class)).isEqualTo("USAGE");
        // the created stock takes part in the next count of the location
        sheet("submitSheet", LOCATION_TASK);
        assertThat(jdbc.queryForObject("SELECT STOCKTAKE_QTY_ FROM WMS_STOCK WHERE BOX_NO_ = 'BX9'", Long.class)).isEqualTo(3L);
    }

    @Test
    void submitOfAContainerTaskSendsTheContainerBackThroughWcs() {
        String taskId = containerTask();
        assertThat(usage("WMS_CONTAINERS", "C0005")).isEqualTo("PD_OUT_ORDER");

        // S2 is counted at 5, down from 6.
        assertOk(submit(counted(taskId, 5)));

        assertThat(taskRow(taskId).get("STATE_")).isEqualTo("initialComplete");
        // counted, and still stocktake-locked until the container is back
        assertThat(stockRow("S2")).containsEntry("TOTAL_QTY_", 5L).containsEntry("STOCKTAKE_QTY_", 5L);
        // The container is marked for its trip in, and a WCS IN task carries it back under the
        // task number.
        assertThat(usage("WMS_CONTAINERS", "C0005")).isEqualTo("PD_IN_ORDER");
        Map<String, Object> wcs = jdbc.queryForMap("SELECT * FROM WMS_WCS_TASK WHERE WMS_BIZ_TASK_ID_ = ? AND TASK_TYPE_ = 'IN'", taskId);
        assertThat(wcs).containsEntry("WCS_TASK_BIZ_TYPE_", "stocktakeIn").containsEntry("CONTAINER_NO_", "C0005")
                .containsEntry("WMS_BIZ_ORDER_NO_", taskRow(taskId).get("TASK_NO_"));
    }

    @Test
    void submitOfAnEmptiedContainerFreesItWithoutWcs() {
        String taskId = containerTask();

        // A count of 0 empties the container.
        assertOk(submit(counted(taskId, 0)));

        assertThat(usage("WMS_CONTAINERS", "C0005")).isEqualTo("FREE");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_WCS_TASK WHERE TASK_TYPE_ = 'IN'", Integer.class)).isZero();
        // counted 0: the stock row goes to the ghost table
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE ID_ = 'S2'", Integer.class)).isZero();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK_GHOST WHERE STOCK_ID_ = 'S2'", Integer.class)).isOne();
    }

    @Test
    void submitRefusesEmptyTasksMissingCountsAndBadFoundLines() {
        String taskId = locationTask();
        ObjectNode empty = counted(taskId, 8);
        // Clearing the lines leaves nothing to count, and the submit is refused.
        empty.putArray("inventoryStocks");
        assertRefused(submit(empty));

        // a counted line without a count: no check in the code, it fails on the null (HTTP 500) and rolls back
        ObjectNode uncounted = counted(taskId, 8);
        ((ObjectNode) uncounted.get("inventoryStocks").get(0)).putNull("inventoryQty");
        // The status field read here comes from the HTTP error response body, not from the state
        // flag.
        assertThat(submit(uncounted).get("status").asInt()).isEqualTo(500);

        ObjectNode zeroFound = counted(taskId, 8);
        // A found line with a quantity of 0 is refused, and S1 keeps its total and lock.
        addFound(zeroFound, "G2", "BX9", 0);
        assertRefused(submit(zeroFound));
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L).containsEntry("STOCKTAKE_QTY_", 10L);

        // a found box must be new: neither in stock of the project nor on a purchase order
        stock("S5", "L2", "", 1, Map.of("BOX_NO_", "BX5"));
        ObjectNode stockedBox = counted(taskId, 8);
        addFound(stockedBox, "G2", "BX5", 1);
        assertRefused(submit(stockedBox));
        ObjectNode orderedBox = counted(taskId, 8);
        addFound(orderedBox, "G2", "BX-PO-1", 1);
        assertRefused(submit(orderedBox));

        // the box check comes last: the task is rolled back, while the unlock and location release already made
        // through the other services stay
        assertThat(taskRow(taskId).get("STATE_")).isEqualTo("submit");
        assertThat(stockRow("S1").get("TOTAL_QTY_")).isEqualTo(10L);
        // Only S1 and S5 exist, so no found stock was created by any refused submit.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK", Integer.class)).isEqualTo(2);
    }

    // ---------------------------------------------------------------- confirm / review / cancel

    @Test
    void confirmMovesInitiallyConfirmedTasksToConfirmed() {
        String taskId = locationTask();
        // A count of 10 matches the book quantity. confirm is refused until the sheet has gone
        // through pc/initialConfirmed.
        assertOk(submit(counted(taskId, 10)));
        assertRefused(post("/wmsInventoryTask/v1/confirm", List.of(taskId)));
        assertOk(post("/wmsInventory/v1/pc/initialConfirmed?id=" + taskRow(taskId).get("INVENTORY_ID_"), null));

        assertOk(post("/wmsInventoryTask/v1/confirm", List.of(taskId)));

        assertThat(taskRow(taskId).get("STATE_")).isEqualTo("confirmed");
        // An empty id list and an unknown id are both refused.
        assertRefused(post("/wmsInventoryTask/v1/confirm", List.of()));
        assertRefused(post("/wmsInventoryTask/v1/confirm", List.of("nope")));
    }

    @Test
    void reviewStartsARecountSheetOnTheLocationAndLocksItsStockAgain() {
        String taskId = locationTask();
        // The count of 8 is applied first, so the recount's book quantity and lock are both 8.
        assertOk(submit(counted(taskId, 8)));
        Map<String, Object> original = taskRow(taskId);

        assertOk(post("/wmsInventoryTask/v1/review", List.of(taskId)));

        assertThat(taskRow(taskId).get("STATE_")).isEqualTo("review");
        // The recount task points to the original by its task number, and its sheet points to the
        // original sheet by order number.
        Map<String, Object> recount = jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_TASK WHERE PARENT_ID_ = ?", original.get("TASK_NO_"));
        assertThat(recount).containsEntry("STATE_", "submit").containsEntry("TYPE_", "replay").containsEntry("LOCATION_ID_", "L1");
        assertThat(sheetRow((String) recount.get("ID_"))).containsEntry("PARENT_ID_", original.get("ORDER_NO_"))
                .containsEntry("STATUS_", "submit");
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_STOCK WHERE TASK_ID_ = ?", recount.get("ID_")))
                .containsEntry("STOCK_ID_", "S1").containsEntry("BOOK_QTY_", 8L);
        assertThat(stockRow("S1").get("STOCKTAKE_QTY_")).isEqualTo(8L);
        assertThat(usage("WMS_CARGO_LOCATIONS", "A-01-01")).isEqualTo("PD_OUT_ORDER");
    }

    @Test
    void reviewRefusesUncompletedTasksAndLocationsTakenByAnotherSheet() {
        String taskId = locationTask();
        // A task still in submit has not been counted, so review refuses it.
        assertRefused(post("/wmsInventoryTask/v1/review", List.of(taskId)));

        assertOk(submit(counted(taskId, 8)));
        // A second sheet has now taken L1, so review is refused. The original task stays
        // initialComplete and no recount sheet is added.
        String otherSheet = sheet("submitSheet", LOCATION_TASK);
        assertRefused(post("/wmsInventoryTask/v1/review", List.of(taskId)));

        assertThat(taskRow(taskId).get("STATE_")).isEqualTo("initialComplete");
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_INVENTORY WHERE ID_ <> ? AND ID_ <> ?", Integer.class,
                taskRow(taskId).get("INVENTORY_ID_"), otherSheet)).isZero();
    }

    @Test
    void cancelFreesTheLocationAndKeepsTheStocktakeLock() {
        String taskId = locationTask();

        assertOk(post("/wmsInventoryTask/v1/cancel", List.of(taskId)));

        assertThat(taskRow(taskId).get("STATE_")).isEqualTo("initialCancel");
        assertThat(usage("WMS_CARGO_LOCATIONS", "A-01-01")).isEqualTo("FREE");
        // as written: cancelling releases no stocktake lock
        assertThat(stockRow("S1").get("STOCKTAKE_QTY_")).isEqualTo(10L);
        // roll-up: no open task is left on the sheet
        assertThat(sheetRow(taskId).get("STATUS_")).isEqualTo("initialComplete");

        // The task is no longer submitted, so a second cancel is refused.
        assertRefused(post("/wmsInventoryTask/v1/cancel", List.of(taskId)));
    }

    @Test
    void cancellingAllTasksOfASheetInOneCallRollsTheSheetUp() {
        stock("S1", "L1", "", 10, Map.of());
        stock("S3", "L2", "", 4, Map.of());
        // The second task is derived from LOCATION_TASK by replacing L1 and A-01-01 with L2 and
        // A-01-02.
        String sheetId = sheet("submitSheet", LOCATION_TASK, LOCATION_TASK.replace("L1", "L2").replace("A-01-01", "A-01-02"));

        // Both task ids go in a single call, after which the sheet has no open task left.
        assertOk(post("/wmsInventoryTask/v1/cancel", jdbc.queryForList("SELECT ID_ FROM WMS_INVENTORY_TASK WHERE INVENTORY_ID_ = ?", String.class, sheetId)));

        assertThat(jdbc.queryForObject("SELECT STATUS_ FROM WMS_INVENTORY WHERE ID_ = ?", String.class, sheetId)).isEqualTo("initialComplete");
    }

    @Test
    void cancelByContainerCancelsItsSubmittedTaskInternallyAndOpenly() {
        String taskId = containerTask();

        assertOk(get("/wmsInventoryTask/v1/cancelTaskByLpnNo?lpnNo=C0005"));

        assertThat(taskRow(taskId).get("STATE_")).isEqualTo("initialCancel");
        assertThat(sheetRow(taskId).get("STATUS_")).isEqualTo("initialComplete");
        // neither the container nor the stock is released here
        assertThat(usage("WMS_CONTAINERS", "C0005")).isEqualTo("PD_OUT_ORDER");
        // S2 keeps its lock of 6, its full quantity.
        assertThat(stockRow("S2").get("STOCKTAKE_QTY_")).isEqualTo(6L);

        stock("S6", "L6", "C0006", 2, Map.of("REGION_ID_", "R2"));
        // A second container task on C0006 at L6 (B-01-02) is derived from CONTAINER_TASK by text
        // replacement.
        String second = taskOf(sheet("submitSheet", CONTAINER_TASK.replace("C0005", "C0006").replace("L5", "L6").replace("B-01-01", "B-01-02")));
        // The open API path cancels in the same way as the internal path.
        assertOk(get("/openApi/stock/inventoryTask/v1/cancelTaskByLpnNo?lpnNo=C0006"));
        assertThat(taskRow(second).get("STATE_")).isEqualTo("initialCancel");
        // nothing submitted on the container any more: still ok
        assertOk(get("/openApi/stock/inventoryTask/v1/cancelTaskByLpnNo?lpnNo=C0006"));
    }

    // ---------------------------------------------------------------- WCS completion (noticeCompleteTask)

    private String wcsCallback(String taskId, String taskType) {
        // The callback JSON is built by concatenation. It names the task id, the task type,
        // container C0005, the put location B-01-02, and the task number read from the task row.
        Map<String, Object> t = taskRow(taskId);
        return "{\"wmsBizTaskId\":\"" + taskId + "\",\"taskType\":\"" + taskType + "\",\"containerNo\":\"C0005\",\"putLocationNo\":\"B-01-02\","
                + "\"wmsTaskCode\":\"W1\",\"wmsBizOrderNo\":\"" + t.get("TASK_NO_") + "\",\"wmsBizTypeCode\":\"stocktakeIn\",\"whcenterId\":\"WH1\"}";
    }

    @Test
    void wcsCompletionPutsTheContainersStockAtItsNewLocationAndUnlocksIt() {
        String taskId = containerTask();
        assertOk(submit(counted(taskId, 5)));

        // An IN completion moves S2 to the put location B-01-02 (id L6), frees the container and
        // releases the lock of 5.
        assertOk(post("/openApi/stock/inventoryTask/v1/noticeCompleteTask", wcsCallback(taskId, "IN")));

        assertThat(usage("WMS_CONTAINERS", "C0005")).isEqualTo("FREE");
        assertThat(stockRow("S2")).containsEntry("LOCATION_ID_", "L6").containsEntry("LOCATION_CODE_", "B-01-02")
                .containsEntry("TOTAL_QTY_", 5L).containsEntry("STOCKTAKE_QTY_", 0L);
        assertThat(jdbc.queryForList("SELECT TYPE_ FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = 'S2'", String.class))
                .contains("containerLocationAutoReallocate", "stockTakeUnLock");
    }

    @Test
    void wcsCallbackIgnoresOutTasksAndUnknownTasks() {
        String taskId = containerTask();
        assertOk(submit(counted(taskId, 5)));

        // An OUT callback and a callback for an unknown task id are both answered ok.
        assertOk(post("/wmsInventoryTask/v1/noticeCompleteTask", wcsCallback(taskId, "OUT")));
        assertOk(post("/wmsInventoryTask/v1/noticeCompleteTask", wcsCallback(taskId, "IN").replace(taskId, "nope")));

        // Neither callback changed anything: the container is still bound in, and S2 stays on L5
        // with its lock.
        assertThat(usage("WMS_CONTAINERS", "C0005")).isEqualTo("PD_IN_ORDER");
        assertThat(stockRow("S2")).containsEntry("LOCATION_ID_", "L5").containsEntry("STOCKTAKE_QTY_", 5L);
    }
}
