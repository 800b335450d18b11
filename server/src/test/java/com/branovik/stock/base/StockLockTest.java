/*
 * Drives the stock lock endpoints end to end and checks WMS_STOCK quantities and WMS_STOCK_HISTORY
 * rows after each call. It covers out-lock planning by in-time, container out-lock and unlock, and
 * releasing out-locks singly, in batch and concurrently. It also covers the batch lock reset
 * batchReaseOutOfLock, and move and stocktake lock and unlock by location, container and stock id
 * on both the internal and open paths. Rows come from the base-class stock helper and the two
 * fixtures outStock and lockStock. stockRow, histories, count and assertQty read the results back.
 */
package com.branovik.stock.base;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Locks. */
class StockLockTest extends StockRowsTestBase {

    // ---------------------------------------------------------------- lockOutStock

    @Test
    void lockOutStockAssignsUsableStockByInTimeAndRaisesTheOutLocks() {
        outStock();
        // orderQty 12 is more than S1 alone holds (8), so the plan has to spill onto a second
        // stock.
        JsonNode res = post("/wmsStock/v1/lockOutStock", Map.of("projectId", "P1", "goodsId", "G1", "goodsState", "00",
                "orderQty", 12, "strategy", "10", "strategy2", "21", "onlyCheckStock", false));
        assertThat(res.get("state").asBoolean()).isTrue();
        JsonNode rows = res.get("value");
        assertThat(rows).hasSize(2);
        // S1 has the earliest in-time among usable stock and gives all 8. S2 covers the remaining
        // 12 - 8 = 4. S3, S4 and S5 have older in-times but are skipped as unusable.
        assertThat(rows.get(0).get("id").asText()).isEqualTo("S1");
        assertThat(rows.get(0).get("assignedNum").asLong()).isEqualTo(8);
        assertThat(rows.get(1).get("id").asText()).isEqualTo("S2");
        assertThat(rows.get(1).get("assignedNum").asLong()).isEqualTo(4);
        // The out-lock rises by the assigned amount while TOTAL_QTY_ stays unchanged: 8 on S1, 6
        // on S2.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 8L).containsEntry("TOTAL_QTY_", 8L);
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 4L).containsEntry("TOTAL_QTY_", 6L);
        assertThat(stockRow("S3")).containsEntry("OUT_LOCK_QTY_", 0L);
        assertThat(stockRow("S4")).containsEntry("OUT_LOCK_QTY_", 0L);
        assertThat(stockRow("S5")).containsEntry("OUT_LOCK_QTY_", 0L);
        // a stand-region container in another use is named in the message
        assertThat(res.get("message").asText()).contains("WMS_6F61F44E", "B-01-01");
        // Planning and locking write no history rows.
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    @Test
    void lockOutStockOpenOnlyPlansWhenAskedToCheck() {
        outStock();
        // onlyCheckStock true asks only for the plan.
        JsonNode res = post("/openApi/stock/operate/v1/lockOutStock", Map.of("projectId", "P1", "goodsId", "G1", "goodsState", "00",
                "orderQty", 5, "strategy", "10", "strategy2", "21", "onlyCheckStock", true));
        JsonNode rows = res.get("value");
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0).get("id").asText()).isEqualTo("S1");
        // The plan assigns 5 from S1, yet the row's out-lock stays at 0, so nothing was written.
        assertThat(rows.get(0).get("assignedNum").asLong()).isEqualTo(5);
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L);
    }

    // ---------------------------------------------------------------- container out-lock / unlock

    @Test
    void containerOutLockLocksAndUnlocksTheWholeQuantityWithLockHistory() {
        // S1 carries a frozen quantity of 1, to show it does not reduce the container lock.
        stock("S1", "L1", "C0001", 10, Map.of("FROZEN_QTY_", 1));
        stock("S2", "L2", "C0002", 4, Map.of());
        // bizNo travels in the query string and the stock ids in the body. The unknown S9 is
        // skipped without failing the call.
        assertThat(post("/wmsStock/v1/lockContainerOutWmsStock?bizNo=SO-1", List.of("S1", "S2", "S9")).get("state").asBoolean()).isTrue();
        // The whole total of 10 is out-locked, frozen quantity included.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 10L).containsEntry("TOTAL_QTY_", 10L).containsEntry("FROZEN_QTY_", 1L);
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 4L).containsEntry("TOTAL_QTY_", 4L);
        Map<String, Object> h = histories("S1").get(0);
        // Business type 202 is not part of the request, so the endpoint sets it. The remark here
        // is the label followed by the quantity 10.
        assertThat(h).containsEntry("TYPE_", "outLock").containsEntry("BUSINESS_TYPE_", "202").containsEntry("BIZ_NO_", "SO-1")
                .containsEntry("REMARK_", "锁定：10");
        assertQty(h, 10, 0, 10);

        // Unlocking clears the out-lock and leaves the total untouched.
        assertThat(post("/wmsStock/v1/unLockContainerOutWmsStock?bizNo=SO-1", List.of("S1")).get("state").asBoolean()).isTrue();
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(histories("S1").get(1)).containsEntry("TYPE_", "outUnLock").containsEntry("REMARK_", "解锁：10");
        // Three rows: the S1 lock, the S2 lock and the S1 unlock.
        assertThat(count("WMS_STOCK_HISTORY")).isEqualTo(3);
    }

    @Test
    void containerOutLockWithoutBizNoLocksAgainAfterAnUnlock() {
        stock("S1", "L1", "C0001", 10, Map.of());
        // Without bizNo, lock, unlock and lock again all succeed, so a re-lock after an unlock is
        // not refused.
        assertThat(post("/wmsStock/v1/lockContainerOutWmsStock", List.of("S1")).get("state").asBoolean()).isTrue();
        assertThat(post("/wmsStock/v1/unLockContainerOutWmsStock", List.of("S1")).get("state").asBoolean()).isTrue();
        assertThat(post("/wmsStock/v1/lockContainerOutWmsStock", List.of("S1")).get("state").asBoolean()).isTrue();
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 10L);
        // Each of the three calls logged exactly one row.
        assertThat(count("WMS_STOCK_HISTORY")).isEqualTo(3);
    }

    // ---------------------------------------------------------------- releaseOutLock / releaseOutLocks

    @Test
    void releaseOutLockLowersTheOutLockNotBelowZero() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 5));
        // PUT with its parameters in the query string and no body.
        assertThat(call(HttpMethod.PUT, "/wmsStock/v1/releaseOutLock?stockId=S1&outLockQty=2", null).get("state").asBoolean()).isTrue();
        // 5 - 2 = 3.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 3L);
        // Releasing 9 from 3 clamps the out-lock at 0 rather than going to -6. The total stays 10.
        assertThat(call(HttpMethod.PUT, "/wmsStock/v1/releaseOutLock?stockId=S1&outLockQty=9", null).get("state").asBoolean()).isTrue();
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L).containsEntry("TOTAL_QTY_", 10L);
        // Releasing an out-lock writes no history.
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    @Test
    void releaseOutLocksLowersEachOutLockAndSkipsUnknownStock() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 3, "FROZEN_QTY_", 2));
        stock("S2", "L2", "C0002", 4, Map.of("OUT_LOCK_QTY_", 1));
        // S2 asks to release 5 from an out-lock of 1. S9 does not exist.
        assertThat(post("/wmsStock/v1/releaseOutLocks", List.of(Map.of("stockId", "S1", "outLockQty", 2),
                Map.of("stockId", "S2", "outLockQty", 5), Map.of("stockId", "S9", "outLockQty", 1))).get("state").asBoolean()).isTrue();
        // 3 - 2 = 1. The frozen quantity and the total are not touched.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 1L).containsEntry("TOTAL_QTY_", 10L).containsEntry("FROZEN_QTY_", 2L);
        // 1 - 5 is clamped to 0. The unknown S9 was skipped without failing the batch.
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 0L).containsEntry("TOTAL_QTY_", 4L);
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    @Test
    void concurrentReleaseOutLocksAreAllCounted() {
        stock("S1", "L1", "C0001", 100, Map.of("OUT_LOCK_QTY_", 100));
        // Twenty concurrent calls each try to release 1. ok is taken from okCount over those
        // twenty calls.
        long ok = okCount(20, i -> call(HttpMethod.PUT, "/wmsStock/v1/releaseOutLock?stockId=S1&outLockQty=1", null));
        // The out-lock must drop by exactly the number of calls counted as ok, so no successful
        // release is lost to a race. If all 20 count, the result is 80.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 100 - ok);
    }

    // ---------------------------------------------------------------- batchReaseOutOfLock

    @Test
    void batchReaseOutOfLockResetsLocksAndWritesAdjustHistoryPerChangedLock() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 3, "STOCKTAKE_QTY_", 2));
        stock("S2", "L2", "C0002", 4, Map.of());
        // Sets the targets: out-lock 1 and stocktake 0.
        JsonNode res = post("/wmsStock/v1/batchReaseOutOfLock",
                Map.of("stockIds", List.of("S1", "S2"), "outLockQty", 1, "stocktakeQty", 0, "remark", "fix"));
        // The result text comes back in value, not in message.
        assertThat(res.get("value").asText()).isEqualTo("WMS_2D432A7D");
        // S1 goes from 3 to 1 out-locked and from 2 to 0 stocktake-locked. The total stays 10.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 1L).containsEntry("STOCKTAKE_QTY_", 0L).containsEntry("TOTAL_QTY_", 10L);
        List<Map<String, Object>> hs = histories("S1");
        // One adjust row is written per changed lock, so S1 gets two. Neither row moves quantity
        // (10, 0, 10).
        assertThat(hs).hasSize(2).allSatisfy(h -> {
            assertThat(h).containsEntry("TYPE_", "adjust");
            assertQty(h, 10, 0, 10);
        });
        // Each remark starts with the label of its lock kind. The out-lock remark ends with the
        // given remark.
        assertThat(hs).extracting(h -> (String) h.get("REMARK_")).anySatisfy(r -> assertThat(r).startsWith("出库锁定：").endsWith("fix"))
                .anySatisfy(r -> assertThat(r).startsWith("盘点锁定："));
        // S2 had no locks to change, so nothing is logged for it.
        assertThat(histories("S2")).isEmpty();
    }

    @Test
    void batchReaseOutOfLockRefusesNonAdminsUnlockedStockAndContainersStillAtWork() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 3));
        // S2 has no lock at all.
        stock("S2", "L2", "C0002", 4, Map.of());
        stock("S3", "L3", "C0009", 5, Map.of("OUT_LOCK_QTY_", 5));
        stock("S4", "L4", "C0004", 5, Map.of("STOCKTAKE_QTY_", 5));
        // S4's container C0004 has a pending WCS task and S4 carries a stocktake lock.
        jdbc.update("INSERT INTO WMS_WCS_TASK (ID_, WMS_TASK_CODE_, CONTAINER_NO_, TASK_STATUS_) VALUES ('W1', 'WCS-1', 'C0004', 'pending')");

        // Each case is refused with its own message code.
        assertThat(release("S2").get("message").asText()).isEqualTo("WMS_AB047626");
        assertThat(release("S3").get("message").asText()).isEqualTo("WMS_65E20F76");
        // S4 is refused because its container C0004 still has a pending WCS task.
        assertThat(release("S4").get("message").asText()).isEqualTo("WMS_0B949DEA");
        // X-Admin is switched off last, after the admin-path refusals are checked. S1 is then
        // refused although it is locked.
        headers.set("X-Admin", "false");
        assertThat(release("S1").get("message").asText()).isEqualTo("WMS_AD852802");
        // The refused calls changed no quantity and wrote no history.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 3L);
        assertThat(stockRow("S3")).containsEntry("OUT_LOCK_QTY_", 5L);
        assertThat(stockRow("S4")).containsEntry("STOCKTAKE_QTY_", 5L);
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    // ---------------------------------------------------------------- move lock / unlock

    @Test
    void moveLockByLocationAndLpnSetsTheOutLockToTotalOrZeroWithLockHistory() {
        lockStock();
        // locationCode and bizNo are parallel comma lists: B1 pairs with A-01-01 and B2 with
        // A-01-02. projectId is P2 here.
        assertThat(get("/wmsStock/v1/moveLockStockByLocation?type=lock&whCenterId=WH1&projectId=P2&locationCode=A-01-01,A-01-02"
                + "&historyType=moveLock&businessType=202&bizNo=B1,B2").get("state").asBoolean()).isTrue();
        // The out-lock is set to each stock's total: S1 10, S2 5, S3 0.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 10L);
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 5L);
        assertThat(stockRow("S3")).containsEntry("OUT_LOCK_QTY_", 0L);
        Map<String, Object> h = histories("S1").get(0);
        assertThat(h).containsEntry("TYPE_", "moveLock").containsEntry("BIZ_NO_", "B1").containsEntry("BUSINESS_TYPE_", "202")
                .containsEntry("REMARK_", "WMS_C1C00484" + 10).containsEntry("GOODS_CODE_", "SKU1");
        assertQty(h, 10, 0, 10);
        // S2 at the second location takes the second bizNo.
        assertThat(histories("S2").get(0)).containsEntry("BIZ_NO_", "B2");
        // S3 with a zero total gets no history on the location path.
        assertThat(histories("S3")).isEmpty();

        // two containers but one bizNo: no bizNo is paired
        assertThat(get("/wmsStock/v1/moveLockStockByLpnNo?type=unlock&whCenterId=WH1&lpnNo=C0001,C0002"
                + "&historyType=moveUnLock&businessType=202&bizNo=X").get("state").asBoolean()).isTrue();
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L).containsEntry("TOTAL_QTY_", 10L);
        // The unpaired bizNo is stored as an empty string, not null. The total is left at 10.
        assertThat(histories("S1").get(1)).containsEntry("TYPE_", "moveUnLock").containsEntry("BIZ_NO_", "")
                .containsEntry("REMARK_", "WMS_B651D443" + 10);
    }

    @Test
    void moveLockByIdsTouchesEvenEmptyStockAndRefusesUnknownCodesAndNoIds() {
        lockStock();
        // One bizNo for two ids.
        assertThat(post("/wmsStock/v1/moveLockStockByIds?type=lock&historyType=moveLock&businessType=202&bizNo=M-1",
                List.of("S2", "S3")).get("state").asBoolean()).isTrue();
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 5L);
        // On the id path, zero-total S3 is still logged, and the single bizNo applies to it.
        assertThat(histories("S3")).singleElement().satisfies(h -> assertThat(h).containsEntry("BIZ_NO_", "M-1"));

        // An unknown history type is refused. The message code only starts the text, hence
        // startsWith.
        assertThat(post("/wmsStock/v1/moveLockStockByIds?type=lock&historyType=bogus&businessType=202", List.of("S1"))
                .get("message").asText()).startsWith("WMS_18C8BFD8");
        // Business type 999 is refused as well.
        assertThat(get("/wmsStock/v1/moveLockStockByLocation?type=lock&whCenterId=WH1&locationCode=A-01-01&historyType=moveLock"
                + "&businessType=999").get("message").asText()).startsWith("WMS_B451F025");
        // An empty id list is refused with its own code.
        assertThat(post("/wmsStock/v1/moveLockStockByIds?type=lock&historyType=moveLock&businessType=202", List.of())
                .get("message").asText()).isEqualTo("WMS_C7A7D0AE");
        // None of the refused calls out-locked S1.
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L);
    }

    @Test
    void moveLockOpenApiLocksByLocationAndUnlocksByLpn() {
        lockStock();
        // Only A-01-02 is named, so only S2 is locked and S1 stays at 0.
        assertThat(get("/openApi/stock/operate/v1/moveLockStockByLocation?type=lock&whCenterId=WH1&locationCode=A-01-02"
                + "&historyType=moveLock&businessType=202&bizNo=OB-1").get("state").asBoolean()).isTrue();
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 5L);
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L);
        assertThat(get("/openApi/stock/operate/v1/moveLockStockByLpnNo?type=unlock&whCenterId=WH1&lpnNo=C0002"
                + "&historyType=moveUnLock&businessType=202&bizNo=OB-1").get("state").asBoolean()).isTrue();
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 0L);
        // The lock and the unlock both record OB-1, in that order.
        assertThat(histories("S2")).extracting(h -> h.get("BIZ_NO_")).containsExactly("OB-1", "OB-1");
    }

    // ---------------------------------------------------------------- stocktake lock / unlock

    @Test
    void inventoryLockSetsTheStocktakeQuantityToTotalOrZeroWithLockHistory() {
        lockStock();
        // The stocktake lock works like the move lock but on STOCKTAKE_QTY_.
        assertThat(get("/wmsStock/v1/inventoryLockStockByLocation?type=lock&whCenterId=WH1&locationCode=A-01-01"
                + "&historyType=stockTakeLock&businessType=401&bizNo=INV-1").get("state").asBoolean()).isTrue();
        // The stocktake quantity is set to the total of 10. The out-lock is left at 0.
        assertThat(stockRow("S1")).containsEntry("STOCKTAKE_QTY_", 10L).containsEntry("OUT_LOCK_QTY_", 0L);
        // S3 at the same location has a zero total and stays at 0, with no history.
        assertThat(stockRow("S3")).containsEntry("STOCKTAKE_QTY_", 0L);
        Map<String, Object> h = histories("S1").get(0);
        assertThat(h).containsEntry("TYPE_", "stockTakeLock").containsEntry("BIZ_NO_", "INV-1").containsEntry("BUSINESS_TYPE_", "401")
                .containsEntry("REMARK_", "WMS_C1C00484" + 10);
        assertQty(h, 10, 0, 10);

        // unlocking stock that was never locked records its whole total
        assertThat(get("/wmsStock/v1/inventoryLockStockByLpnNo?type=unlock&whCenterId=WH1&lpnNo=C0001,C0002"
                + "&historyType=stockTakeUnLock&businessType=401").get("state").asBoolean()).isTrue();
        assertThat(stockRow("S1")).containsEntry("STOCKTAKE_QTY_", 0L);
        // S1's unlock records its earlier total of 10.
        assertThat(histories("S1").get(1)).containsEntry("REMARK_", "WMS_B651D443" + 10);
        // S2 was never locked, yet its unlock is logged with its total of 5.
        assertThat(histories("S2").get(0)).containsEntry("TYPE_", "stockTakeUnLock").containsEntry("REMARK_", "WMS_B651D443" + 5);

        // Stock ids in the body, everything else in the query string.
        assertThat(post("/wmsStock/v1/inventoryLockStockByIds?type=lock&whCenterId=WH1&historyType=stockTakeLock&businessType=401"
                + "&bizNo=INV-2", List.of("S2", "S3")).get("state").asBoolean()).isTrue();
        assertThat(stockRow("S2")).containsEntry("STOCKTAKE_QTY_", 5L);
        // Unlike the move-lock id path, the stocktake id path logs nothing for zero-total S3.
        assertThat(histories("S3")).isEmpty();

        // An unknown history type is refused here too.
        assertThat(get("/wmsStock/v1/inventoryLockStockByLocation?type=lock&whCenterId=WH1&locationCode=A-01-01"
                + "&historyType=bogus&businessType=401").get("message").asText()).startsWith("WMS_18C8BFD8");
    }

    @Test
    void inventoryLockOpenApiTakesItsParametersFromTheQueryString() {
        lockStock();
        // The shared query suffix carries centre, history type, business type and bizNo.
        String q = "&whCenterId=WH1&historyType=stockTakeLock&businessType=401&bizNo=PD-1";
        // The body is null: every parameter travels in the query string.
        assertThat(post("/openApi/stock/operate/v1/inventoryLockStockByLocation?type=lock&locationCode=A-01-01" + q, null)
                .get("state").asBoolean()).isTrue();
        assertThat(post("/openApi/stock/operate/v1/inventoryLockStockByLpnNo?type=lock&lpnNo=C0002" + q, null)
                .get("state").asBoolean()).isTrue();
        assertThat(stockRow("S1")).containsEntry("STOCKTAKE_QTY_", 10L);
        assertThat(stockRow("S2")).containsEntry("STOCKTAKE_QTY_", 5L);
        // The history type is swapped to the unlock type. The stock ids go in the body.
        assertThat(post("/openApi/stock/operate/v1/inventoryLockStockByIds?type=unlock" + q.replace("stockTakeLock", "stockTakeUnLock"),
                List.of("S1", "S2")).get("state").asBoolean()).isTrue();
        assertThat(stockRow("S1")).containsEntry("STOCKTAKE_QTY_", 0L);
        assertThat(stockRow("S2")).containsEntry("STOCKTAKE_QTY_", 0L);
        // Four rows in total, one lock and one unlock each for S1 and S2, all with bizNo PD-1.
        assertThat(jdbc.queryForList("SELECT BIZ_NO_ FROM WMS_STOCK_HISTORY", String.class)).hasSize(4).containsOnly("PD-1");
    }

    // ---------------------------------------------------------------- helpers

    /** Goods G1 of P1: S1/S2 usable in flat locations, S3 virtual, S4 in a stand-region container at work, S5 in a disabled container. */
    private void outStock() {
        // The in-times set the planning order: S1 before S2.
        stock("S1", "L1", "C0001", 8, Map.of("IN_TIME_", "2026-01-01 08:00:00"));
        stock("S2", "L2", "C0002", 6, Map.of("IN_TIME_", "2026-01-02 08:00:00"));
        stock("S3", "L10", "C0003", 20, Map.of("IN_TIME_", "2025-12-01 08:00:00"));
        stock("S4", "L5", "C0005", 20, Map.of("IN_TIME_", "2025-12-01 08:00:00", "REGION_ID_", "R2"));
        stock("S5", "L3", "C0010", 20, Map.of("IN_TIME_", "2025-12-01 08:00:00"));
        // This usage status puts S4's container C0005 in another use. lockOutStock therefore skips
        // S4 and reports it in its message.
        jdbc.update("UPDATE WMS_CONTAINERS SET USAGE_STATUS_ = 'PD_OUT_ORDER' WHERE CODE_ = 'C0005'");
    }

    /** S1 (10) and S3 (0) at A-01-01, S2 (5) at A-01-02. */
    private void lockStock() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 5, Map.of());
        // S3 shares location A-01-01 with S1 but has a zero total, to test how empty stock is
        // handled.
        stock("S3", "L1", "C0003", 0, Map.of());
    }

    private JsonNode release(String stockId) {
        // Asks to zero both locks of a single stock with remark text, which is the shape every
        // refusal case in the test uses.
        return post("/wmsStock/v1/batchReaseOutOfLock", Map.of("stockIds", List.of(stockId), "outLockQty", 0, "stocktakeQty", 0,
                "remark", "fix"));
    }
}
