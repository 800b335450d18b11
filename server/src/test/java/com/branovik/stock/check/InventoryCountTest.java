/*
 * Exercises the PC stocktake-count endpoints end to end over HTTP, then checks the sheet, its
 * tasks, its lines and the stock directly through SQL. A sheet is first submitted over two stock
 * rows. Its detail JSON is fetched and edited in place by setting counts on its lines, then posted
 * back to saveInventory, initialComplete or replayComplete. The remaining actions (cancel,
 * confirm, replay and the batch variants) take only the sheet id or a list of ids. The ok and
 * error helpers assert the response's state flag, so each call also documents whether the server
 * must accept or refuse it.
 */
package com.branovik.stock.check;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static com.branovik.stock.check.InventorySheetTest.sheet;
import static com.branovik.stock.check.InventorySheetTest.task;
import static org.assertj.core.api.Assertions.assertThat;

/** Counting a stocktake sheet on the PC: initial count, replay, and the batch actions. */
class InventoryCountTest extends ApiTestBase {

    /** Stock S1 (10 at A-01-01) and S2 (5 at A-01-02) of {@code project}, under one submitted sheet. */
    private String submitted(String project) {
        // Both stock rows are tagged with the given project so they match the sheet's projectId. A
        // sheet for P2 is asserted further down to get the "confirm" update strategy.
        stock("S1", "L1", "", 10, Map.of("PROJECT_ID_", project));
        stock("S2", "L2", "", 5, Map.of("PROJECT_ID_", project));
        // Two tasks, one per location, so the sheet locks S1 and S2 separately and tests can
        // count, cancel or replay them one at a time.
        Map<String, Object> sheet = sheet(null, task("R1", "L1", "A-01-01", null), task("R1", "L2", "A-01-02", null));
        sheet.put("projectId", project);
        JsonNode res = post("/wmsInventory/v1/submitSheet", sheet);
        // The whole response is the assertion description, so a refused submit shows the server's
        // message in the failure.
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        // The value is the new sheet id that every later call and SQL helper is keyed on.
        return res.get("value").asText();
    }

    /**
     * The value node is cast to ObjectNode so counted can modify it and the same JSON can be
     * posted back as a request body.
     */
    private ObjectNode detail(String id) {
        return (ObjectNode) get("/wmsInventory/v1/getDetail?id=" + id).get("value");
    }

    /** The sheet's detail with the lines of {@code stockId} counted as {@code qty} (null: uncounted). */
    private ObjectNode counted(ObjectNode detail, String stockId, Long qty) {
        // Visits every line of every task; path() yields a missing node instead of null for lines
        // without a stockId, so new-found lines never match.
        detail.get("inventoryTasks").forEach(t -> t.get("inventoryStocks").forEach(line -> {
            if (stockId.equals(line.path("stockId").asText())) {
                ((ObjectNode) line).put("inventoryQty", qty).put("scan", true);
            }
        }));
        // Returns the same mutated node, so calls nest as in counted(counted(d, "S1", 8L), "S2",
        // 5L); a null qty writes a JSON null, which leaves the line uncounted.
        return detail;
    }

    /**
     * Returns the response unchanged so callers can chain, for example .get("value").asText() for
     * a new sheet id.
     */
    private JsonNode ok(JsonNode res) {
        assertThat(res.get("state").asBoolean()).as(res.toString()).isTrue();
        return res;
    }

    /**
     * Returns the message so tests can assert that it contains the expected error code.
     */
    private String error(JsonNode res) {
        assertThat(res.get("state").asBoolean()).as(res.toString()).isFalse();
        return res.get("message").asText();
    }

    /**
     * Column values arrive as some Number subtype, and longValue normalises them so they compare
     * against plain int literals.
     */
    private long qty(String stockId, String column) {
        return ((Number) stockRow(stockId).get(column)).longValue();
    }

    private String status(String inventoryId) {
        return jdbc.queryForObject("SELECT STATUS_ FROM WMS_INVENTORY WHERE ID_ = ?", String.class, inventoryId);
    }

    private String result(String inventoryId) {
        return jdbc.queryForObject("SELECT RESULT_ FROM WMS_INVENTORY WHERE ID_ = ?", String.class, inventoryId);
    }

    private List<String> taskStates(String inventoryId) {
        // Ordering by creation time and then location code keeps the list stable when a sheet
        // holds both initial tasks and their replay copies.
        return jdbc.queryForList("SELECT STATE_ FROM WMS_INVENTORY_TASK WHERE INVENTORY_ID_ = ? ORDER BY CREATE_TIME_, LOCATION_CODE_",
                String.class, inventoryId);
    }

    private Map<String, Object> line(String stockId, String taskState) {
        // Joining on the task state picks out one stock's line when it exists on both an initial
        // task and its replay copy; queryForMap fails unless exactly one row matches.
        return jdbc.queryForMap("SELECT S.* FROM WMS_INVENTORY_STOCK S JOIN WMS_INVENTORY_TASK T ON T.ID_ = S.TASK_ID_"
                + " WHERE S.STOCK_ID_ = ? AND T.STATE_ = ?", stockId, taskState);
    }

    private String locationStatus(String id) {
        // Yields usage status and load status joined by a slash, for example "FREE/USAGE".
        return jdbc.queryForObject("SELECT CONCAT(USAGE_STATUS_, '/', LOAD_STATUS_) FROM WMS_CARGO_LOCATIONS WHERE ID_ = ?", String.class, id);
    }

    /** Counts S1 as {@code s1} and S2 as {@code s2} and completes the initial count. */
    private void completeInitial(String id, long s1, long s2) {
        // Both lines are counted before posting; passing 10 and 5 makes every count equal its book
        // quantity, so the sheet has no difference.
        ok(post("/wmsInventory/v1/pc/initialComplete", counted(counted(detail(id), "S1", s1), "S2", s2)));
    }

    // ---------------------------------------------------------------- pc/saveInventory and the initial count

    @Test
    void saveInventoryKeepsCountsOnTheLinesWithoutTouchingStock() {
        String id = submitted("P1");
        // Only S1 is counted, and S2 is left without a count.
        ok(post("/wmsInventory/v1/pc/saveInventory", counted(detail(id), "S1", 9L)));

        // Saving marks the counted line "ing" with its quantity but leaves tasks and the sheet
        // submitted; the stock keeps its total and its full lock of 10 from the submit.
        Map<String, Object> s1 = line("S1", "submit");
        assertThat(s1).containsEntry("STATE_", "ing");
        assertThat(((Number) s1.get("INVENTORY_QTY_")).longValue()).isEqualTo(9);
        assertThat(line("S2", "submit")).containsEntry("STATE_", "draft").containsEntry("INVENTORY_QTY_", null);
        assertThat(taskStates(id)).containsOnly("submit");
        assertThat(status(id)).isEqualTo("submit");
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(10);
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isEqualTo(10);
    }

    @Test
    void initialCompleteAppliesCountsUnlocksAndCreatesNewFoundStock() {
        String id = submitted("P1");
        // S1 at 8 against 10 booked gives a loss, and S2 at 5 equals its book value, so it is
        // correct.
        ObjectNode body = counted(counted(detail(id), "S1", 8L), "S2", 5L);
        // The new-found line goes into the first task and copies that task's location from its
        // first line, so the server knows where to create the stock.
        ArrayNode firstTaskLines = (ArrayNode) body.get("inventoryTasks").get(0).get("inventoryStocks");
        String newLocation = firstTaskLines.get(0).get("locationCode").asText();
        // A book quantity of 0 with a count of 3 is a found line: difference +3, result profit.
        firstTaskLines.addObject().put("goodsId", "G2").put("goodsCode", "SKU2").put("goodsName", "Nut M8").put("goodsState", "00")
                .put("projectId", "P1").put("ownerId", "O1").put("whcenterId", "WH1").put("measure", "PCS").put("boxNo", "BX9")
                .put("locationId", firstTaskLines.get(0).get("locationId").asText()).put("locationCode", newLocation)
                .put("bookQty", 0).put("inventoryQty", 3);
        ok(post("/wmsInventory/v1/pc/initialComplete", body));

        assertThat(status(id)).isEqualTo("initialComplete");
        // Split on "/" because the order of the three results is not fixed.
        assertThat(result(id).split("/")).containsExactlyInAnyOrder("loss", "correct", "profit");
        assertThat(taskStates(id)).containsOnly("initialComplete");
        Map<String, Object> s1 = line("S1", "initialComplete");
        assertThat(s1).containsEntry("STATE_", "complete").containsEntry("RESULT_", "loss").containsEntry("EXECUTOR_ID_", "U1");
        // The difference is counted minus booked: 8 - 10 = -2.
        assertThat(((Number) s1.get("DIFF_QTY_")).longValue()).isEqualTo(-2);
        // counted quantities applied through the stock server, locks released
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(8);
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isZero();
        assertThat(qty("S2", "TOTAL_QTY_")).isEqualTo(5);
        assertThat(qty("S2", "STOCKTAKE_QTY_")).isZero();
        // The history must hold the lock from the submit, its release, and the stocktake
        // adjustment.
        assertThat(jdbc.queryForList("SELECT TYPE_ FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = 'S1'", String.class))
                .contains("stockTakeLock", "stockTakeUnLock", "stockTake");
        // the new-found goods became stock at the counted location (INBOUND_BATCH)
        Map<String, Object> found = jdbc.queryForMap("SELECT * FROM WMS_STOCK WHERE GOODS_CODE_ = 'SKU2'");
        // The created stock takes its location, box, project, owner and warehouse from the found
        // line.
        assertThat(found).containsEntry("LOCATION_CODE_", newLocation).containsEntry("BOX_NO_", "BX9").containsEntry("PROJECT_ID_", "P1")
                .containsEntry("OWNER_ID_", "O1").containsEntry("WHCENTER_ID_", "WH1");
        assertThat(((Number) found.get("TOTAL_QTY_")).longValue()).isEqualTo(3);
        assertThat(((Number) found.get("STOCKTAKE_QTY_")).longValue()).isZero();
        // counted locations are free again and loaded
        assertThat(locationStatus("L1")).isEqualTo("FREE/USAGE");
        assertThat(locationStatus("L2")).isEqualTo("FREE/USAGE");
    }

    @Test
    void initialCancelCancelsOpenTasksAndReleasesTheirLocks() {
        // No line is counted before the cancel.
        String id = submitted("P1");
        // The id goes in the query string and the body is null.
        ok(post("/wmsInventory/v1/pc/initialCancel?id=" + id, null));
        assertThat(status(id)).isEqualTo("initialCancel");
        // Nothing was counted, so no result is recorded.
        assertThat(result(id)).isNull();
        assertThat(taskStates(id)).containsOnly("initialCancel");
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isZero();
        assertThat(qty("S2", "STOCKTAKE_QTY_")).isZero();
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(10);
        assertThat(locationStatus("L1")).startsWith("FREE/");
        // a cancelled sheet still shows its tasks
        assertThat(detail(id).get("inventoryTasks")).hasSize(2);

        // with one task counted, cancelling the other leaves the sheet counted
        stock("S3", "L3", "", 7, Map.of());
        // A second sheet re-locks S1 (released by the cancel above) and adds S3 at L3.
        String second = ok(post("/wmsInventory/v1/submitSheet",
                sheet(null, task("R1", "L3", "A-01-03", null), task("R1", "L1", "A-01-01", null)))).get("value").asText();
        // Every task except A-01-03 is dropped from the body, so only the S3 task is completed and
        // the L1 task stays open.
        ObjectNode body = counted(detail(second), "S3", 7L);
        ((ArrayNode) body.get("inventoryTasks")).removeIf(t -> !"A-01-03".equals(t.get("locationCode").asText()));
        ok(post("/wmsInventory/v1/pc/initialComplete", body));
        // The cancel hits only the still-open L1 task; one task is counted, so the sheet stays
        // initialComplete with result correct (7 counted against 7 booked).
        ok(post("/wmsInventory/v1/pc/initialCancel?id=" + second, null));
        assertThat(status(second)).isEqualTo("initialComplete");
        assertThat(result(second)).isEqualTo("correct");
        assertThat(taskStates(second)).containsExactlyInAnyOrder("initialComplete", "initialCancel");
        // S1's lock from the second sheet is released by cancelling its task.
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isZero();
    }

    @Test
    void initialCancelOfASheetWithEveryTaskCountedKeepsItCounted() {
        String id = submitted("P1");
        // Every task is counted here, so the later cancel finds no open task to cancel.
        completeInitial(id, 10, 5);
        ok(post("/wmsInventory/v1/pc/initialCancel?id=" + id, null));
        assertThat(status(id)).isEqualTo("initialComplete");
        assertThat(taskStates(id)).containsOnly("initialComplete");
    }

    @Test
    void initialConfirmedUnderTheConfirmStrategyKeepsDifferencesLocked() {
        String id = submitted("P2");
        assertThat(jdbc.queryForObject("SELECT UPDATE_STRATEGY_ FROM WMS_INVENTORY WHERE ID_ = ?", String.class, id)).isEqualTo("confirm");
        // S1 matches at 10, while S2 is counted 4 against 5 booked.
        completeInitial(id, 10, 4);
        // confirm strategy: only matching counts reach the stock at completion, nothing is unlocked yet
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isEqualTo(10);
        assertThat(qty("S2", "TOTAL_QTY_")).isEqualTo(5);
        assertThat(qty("S2", "STOCKTAKE_QTY_")).isEqualTo(5);

        // Confirming releases the matching S1, but S2's count of 4 is not applied and its lock of
        // 5 stays.
        ok(post("/wmsInventory/v1/pc/initialConfirmed?id=" + id, null));
        assertThat(status(id)).isEqualTo("initialConfirmed");
        assertThat(taskStates(id)).containsOnly("initialConfirmed");
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isZero();
        // the line with a difference stays locked (it waits for the abnormal-difference handling)
        assertThat(qty("S2", "STOCKTAKE_QTY_")).isEqualTo(5);
        assertThat(qty("S2", "TOTAL_QTY_")).isEqualTo(5);
    }

    // ---------------------------------------------------------------- pc/replay

    @Test
    void replayRecountsCompletedTasksThenCompletesAndConfirmsTheReplay() {
        String id = submitted("P1");
        // After the initial count S1 has a loss of 2 (total becomes 8) and S2 matches.
        completeInitial(id, 8, 5);

        // The replay puts the sheet back to waiting and clears its result until the recount is
        // done.
        ok(post("/wmsInventory/v1/pc/replay?id=" + id, null));
        assertThat(status(id)).isEqualTo("waitReplay");
        assertThat(result(id)).isNull();
        // Each replay task points to its initial task through PARENT_ID_ and has a different
        // TYPE_.
        Map<String, Object> replayTask = jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_TASK WHERE STATE_ = 'waitReplay' AND LOCATION_ID_ = 'L1'");
        Map<String, Object> initialTask = jdbc.queryForMap("SELECT * FROM WMS_INVENTORY_TASK WHERE STATE_ = 'initialComplete' AND LOCATION_ID_ = 'L1'");
        assertThat(replayTask.get("PARENT_ID_")).isEqualTo(initialTask.get("ID_"));
        assertThat(replayTask.get("TYPE_")).isNotEqualTo(initialTask.get("TYPE_"));
        // The copied line starts uncounted but carries the initial count 8 as INITIAL_QTY_.
        Map<String, Object> copy = line("S1", "waitReplay");
        assertThat(copy).containsEntry("STATE_", "draft").containsEntry("INVENTORY_QTY_", null);
        assertThat(((Number) copy.get("INITIAL_QTY_")).longValue()).isEqualTo(8);

        // the detail now shows the replay tasks; recount and complete them
        ObjectNode detail = detail(id);
        // Only replay tasks are shown in the detail while the replay is pending.
        detail.get("inventoryTasks").forEach(t -> assertThat(t.get("state").asText()).isEqualTo("waitReplay"));
        // The recount of 7 replaces the total of 8 set by the initial count, and stays a loss
        // against the book value.
        ok(post("/wmsInventory/v1/pc/replayComplete", counted(counted(detail, "S1", 7L), "S2", 5L)));
        assertThat(status(id)).isEqualTo("replayComplete");
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(7);
        assertThat(line("S1", "replayComplete")).containsEntry("RESULT_", "loss");

        ok(post("/wmsInventory/v1/pc/replayConfirmed?id=" + id, null));
        assertThat(status(id)).isEqualTo("replayConfirmed");
        // The initial tasks are kept beside their confirmed replay copies, one per location.
        assertThat(taskStates(id)).containsExactlyInAnyOrder("initialComplete", "initialComplete", "replayConfirmed", "replayConfirmed");
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isZero();
    }

    @Test
    void replayCancelGoesBackToTheInitialResult() {
        String id = submitted("P1");
        completeInitial(id, 8, 5);
        ok(post("/wmsInventory/v1/pc/replay?id=" + id, null));

        // Cancelling the replay restores the result from the initial tasks: loss for S1, correct
        // for S2, and no profit because there was no found line.
        ok(post("/wmsInventory/v1/pc/replayCancel?id=" + id, null));
        assertThat(status(id)).isEqualTo("initialComplete");
        assertThat(result(id).split("/")).containsExactlyInAnyOrder("loss", "correct");
        assertThat(taskStates(id)).containsExactlyInAnyOrder("initialComplete", "initialComplete", "replayCancel", "replayCancel");
        // nothing waits for a replay any more
        assertThat(error(post("/wmsInventory/v1/pc/replayCancel?id=" + id, null))).contains("WMS_B97AC97D");
        // The stock keeps the initial count of 8.
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(8);
    }

    // ---------------------------------------------------------------- pc/cancelBatch / confirmedBatch / completeBatch

    @Test
    void cancelBatchCancelsSubmittedSheetsAndWaitingReplays() {
        // One sheet is only submitted; the other is counted (6 against 7) and then sent to replay.
        String submitted = submitted("P1");
        stock("S3", "L3", "", 7, Map.of());
        String waiting = ok(post("/wmsInventory/v1/submitSheet", sheet(null, task("R1", "L3", "A-01-03", null)))).get("value").asText();
        ok(post("/wmsInventory/v1/pc/initialComplete", counted(detail(waiting), "S3", 6L)));
        ok(post("/wmsInventory/v1/pc/replay?id=" + waiting, null));

        // One batch holds sheets in two different states, and each is cancelled according to its
        // own state.
        ok(post("/wmsInventory/v1/pc/cancelBatch", List.of(submitted, waiting)));
        assertThat(status(submitted)).isEqualTo("initialCancel");
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isZero();
        // Cancelling the waiting sheet cancels its replay task and returns it to its initial
        // result.
        assertThat(status(waiting)).isEqualTo("initialComplete");
        assertThat(taskStates(waiting)).containsExactlyInAnyOrder("initialComplete", "replayCancel");
        // a counted sheet cannot be cancelled in a batch
        assertThat(error(post("/wmsInventory/v1/pc/cancelBatch", List.of(waiting)))).contains("WMS_119D5093");
    }

    @Test
    void confirmedBatchConfirmsInitialAndReplayCountsOnly() {
        // The first sheet is confirmed after an initial count; the second is counted 6, replayed
        // and recounted 6.
        String initial = submitted("P1");
        completeInitial(initial, 10, 5);
        stock("S3", "L3", "", 7, Map.of());
        String replayed = ok(post("/wmsInventory/v1/submitSheet", sheet(null, task("R1", "L3", "A-01-03", null)))).get("value").asText();
        ok(post("/wmsInventory/v1/pc/initialComplete", counted(detail(replayed), "S3", 6L)));
        ok(post("/wmsInventory/v1/pc/replay?id=" + replayed, null));
        ok(post("/wmsInventory/v1/pc/replayComplete", counted(detail(replayed), "S3", 6L)));

        // Each sheet is confirmed at the stage it reached: the initial count or the replay.
        ok(post("/wmsInventory/v1/pc/confirmedBatch", List.of(initial, replayed)));
        assertThat(status(initial)).isEqualTo("initialConfirmed");
        assertThat(status(replayed)).isEqualTo("replayConfirmed");
        // A sheet that is already confirmed is refused.
        assertThat(error(post("/wmsInventory/v1/pc/confirmedBatch", List.of(initial)))).contains("WMS_BB8315C8");
    }

    @Test
    void completeBatchRefusesSheetsWithOpenTasksOrAlreadyCounted() {
        String id = submitted("P1");
        // A sheet with uncounted tasks cannot be completed in a batch.
        assertThat(error(post("/wmsInventory/v1/pc/completeBatch", List.of(id)))).contains("WMS_A0CE9049");
        completeInitial(id, 10, 5);
        // Completing an already counted sheet is refused with the same code as cancelling one in a
        // batch.
        assertThat(error(post("/wmsInventory/v1/pc/completeBatch", List.of(id)))).contains("WMS_119D5093");
        assertThat(status(id)).isEqualTo("initialComplete");
        // every task counted but the sheet left submitted: nothing is left to complete, and the batch says so
        jdbc.update("UPDATE WMS_INVENTORY SET STATUS_ = 'submit' WHERE ID_ = ?", id);
        // The status is forced back to submit in SQL to reach this state, which gets its own error
        // code.
        assertThat(error(post("/wmsInventory/v1/pc/completeBatch", List.of(id)))).contains("WMS_221E5253");
    }

    // ---------------------------------------------------------------- error paths of the counts

    @Test
    void countsRefuseEmptyTasksMissingCountsAndWrongStates() {
        // Every call below must be refused, and the final checks show that nothing was changed.
        String id = submitted("P1");
        // a task without lines
        ObjectNode empty = detail(id);
        ((ObjectNode) empty.get("inventoryTasks").get(0)).putArray("inventoryStocks");
        // The first task is posted with an empty inventoryStocks array.
        assertThat(error(post("/wmsInventory/v1/pc/saveInventory", empty))).contains("WMS_C96E714B");
        // a line without a count
        assertThat(error(post("/wmsInventory/v1/pc/initialComplete", counted(detail(id), "S1", 10L)))).contains("WMS_4F6D1B45");
        // a new-found line needs at least one piece
        ObjectNode zero = counted(counted(detail(id), "S1", 10L), "S2", 5L);
        ((ArrayNode) zero.get("inventoryTasks").get(0).get("inventoryStocks")).addObject().put("goodsId", "G2").put("inventoryQty", 0);
        // Both real lines are counted, so only the zero-quantity found line can cause this
        // refusal.
        assertThat(error(post("/wmsInventory/v1/pc/initialComplete", zero))).contains("WMS_11EB7A7A");
        // no tasks at all
        assertThat(error(post("/wmsInventory/v1/pc/initialComplete", Map.of("id", id)))).contains("WMS_8C32C594");
        // nothing counted yet: no confirmation, no replay
        assertThat(error(post("/wmsInventory/v1/pc/initialConfirmed?id=" + id, null))).contains("WMS_4A1A1B11");
        // A replay needs counted tasks, just like a confirmation, and gets the same code.
        assertThat(error(post("/wmsInventory/v1/pc/replay?id=" + id, null))).contains("WMS_4A1A1B11");
        // A replay confirmation gets its own code because no replay exists.
        assertThat(error(post("/wmsInventory/v1/pc/replayConfirmed?id=" + id, null))).contains("WMS_81925B98");
        // all refused: the sheet and the stock are as submitted
        assertThat(status(id)).isEqualTo("submit");
        assertThat(taskStates(id)).containsOnly("submit");
        // The lock from the submit still holds the full 10.
        assertThat(qty("S1", "STOCKTAKE_QTY_")).isEqualTo(10);
    }
}
