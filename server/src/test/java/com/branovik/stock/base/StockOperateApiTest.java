/*
 * Drives the unified operate endpoint with one request per operation type. Each request carries
 * operateType, an optional bizNo, qtyMode, lockMode and extensions, plus items that name a stockId
 * or a stockTemplate with quantities. Each test seeds rows through the base helpers, calls operate
 * and checks the resulting stock row, its history strings and, for operations that remove a row,
 * the archive reason. New rows get generated ids, so newStockId finds them by location. Several
 * tests send the same stockId twice to fix how repeated items add up within one request.
 */
package com.branovik.stock.base;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The unified operate API: one call per StockOperateType that has a handler, each with its request shape, grouped by
 * the type's groupCode family (A create/quantity, B locks, C moves, D-F owner, merge, history).
 */
class StockOperateApiTest extends StockRowsTestBase {

    /** Stock template of SKU1 on container C0003 at A-01-03 (project P1, owner O1). */
    private static final String TEMPLATE = """
            {"whcenterId":"WH1","projectId":"P1","ownerId":"O1","goodsId":"G1","goodsCode":"SKU1","goodsName":"Bolt","goodsState":"00",
             "ownerBatchNo":"B1","regionId":"R1","locationId":"L3","locationCode":"A-01-03","lpnNo":"C0003","measure":"PCS"}""";

    /**
     * Seeds the common source row S1 with the given total on C0001 at L1 and returns what stock
     * returns.
     */
    private String s1(long total, Map<String, Object> extra) {
        return stock("S1", "L1", "C0001", total, extra);
    }

    /**
     * queryForObject fails unless exactly one row sits on the location, so it is only used on a
     * location the test filled with a single new row.
     */
    private String newStockId(String locationId) {
        return jdbc.queryForObject("SELECT ID_ FROM WMS_STOCK WHERE LOCATION_ID_ = ?", String.class, locationId);
    }

    // ---- A: create and quantity changes ----

    @Test
    void inboundCreatesTheStockWithNamesFromTheStore() {
        // The template carries ids only; the project, owner and warehouse names come from stored
        // reference data, as the assertions check.
        ok(operate("""
                {"operateType":"INBOUND","bizNo":"IN-1","items":[{"stockTemplate":%s,"totalQty":10}]}""".formatted(TEMPLATE)));
        String id = newStockId("L3");
        assertThat(stockRow(id)).containsEntry("TOTAL_QTY_", 10L).containsEntry("LPN_NO_", "C0003")
                .containsEntry("PROJECT_NAME_", "Project One").containsEntry("OWNER_NAME_", "Owner One")
                .containsEntry("WHCENTER_NAME_", "Warehouse 1");
        assertThat(hist(id)).containsExactly("inStock 0→10 (10)");
        assertThat(histRow(id)).containsEntry("BIZ_NO_", "IN-1").containsEntry("GOODS_CODE_", "SKU1");
    }

    @Test
    void inboundBatchCreatesEveryItem() {
        // The second template differs in location id, code and container so each new row can be
        // found by its own location; "\"L3\"" is replaced with its quotes so only the locationId
        // value changes.
        String second = TEMPLATE.replace("\"L3\"", "\"L4\"").replace("A-01-03", "A-02-01").replace("C0003", "C0004");
        ok(operate("""
                {"operateType":"INBOUND_BATCH","bizNo":"IB-1","items":[{"stockTemplate":%s,"totalQty":10},{"stockTemplate":%s,"totalQty":4}]}"""
                .formatted(TEMPLATE, second)));
        assertThat(qty(newStockId("L3"), "TOTAL_QTY_")).isEqualTo(10);
        assertThat(qty(newStockId("L4"), "TOTAL_QTY_")).isEqualTo(4);
        assertThat(hist(newStockId("L4"))).containsExactly("inStock 0→4 (4)");
    }

    @Test
    void containerInboundBooksTheContainerAsStockOfProjectMinusOne() {
        // A container booked as stock uses project -1; OWNER_BATCH_NO_ also ends as -1 though the
        // template gives no batch.
        ok(operate("""
                {"operateType":"CONTAINER_INBOUND","items":[{"stockTemplate":{"whcenterId":"WH1","projectId":"-1","ownerId":"D1",
                 "goodsId":"G5","goodsCode":"CNT-STD","locationId":"L3","locationCode":"A-01-03","lpnNo":"C0003"},"totalQty":1}]}"""));
        String id = newStockId("L3");
        assertThat(stockRow(id)).containsEntry("PROJECT_ID_", "-1").containsEntry("OWNER_BATCH_NO_", "-1")
                .containsEntry("TOTAL_QTY_", 1L).containsEntry("GOODS_CODE_", "CNT-STD");
        assertThat(hist(id)).containsExactly("inStock 0→1 (1)");
    }

    @Test
    void emptyContainerImportCreatesNewRowsAndAddsToExistingOnesWithoutHistory() {
        // S1 holds 1 and the first template matches it, so 2 is added to give 3; the second
        // template matches nothing and becomes a new row of 1.
        s1(1, Map.of());
        String existing = """
                {"whcenterId":"WH1","projectId":"P1","ownerId":"O1","goodsId":"G1","goodsState":"00","ownerBatchNo":"B1",
                 "locationId":"L1","locationCode":"A-01-01","lpnNo":"C0001"}""";
        ok(operate("""
                {"operateType":"EMPTY_CONTAINER_IMPORT","items":[{"stockTemplate":%s,"totalQty":2},{"stockTemplate":%s,"totalQty":1}]}"""
                .formatted(existing, TEMPLATE)));
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(3);
        assertThat(qty(newStockId("L3"), "TOTAL_QTY_")).isEqualTo(1);
        // Neither the added nor the created row gets history.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK_HISTORY", Integer.class)).isZero();
    }

    @Test
    void adjustSetsTheTotalAndBatchKeepingTheLocks() {
        // Total 10 with 2 out-locked; TARGET mode sets the total to 6 and leaves the lock at 2.
        s1(10, Map.of("OUT_LOCK_QTY_", 2));
        ok(operate("""
                {"operateType":"ADJUST","bizNo":"AD-1","qtyMode":"TARGET","remark":"count",
                 "items":[{"stockId":"S1","totalQty":6,"stockTemplate":{"ownerBatchNo":"B2"}}]}"""));
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 6L).containsEntry("OUT_LOCK_QTY_", 2L)
                .containsEntry("OWNER_BATCH_NO_", "B2");
        assertThat(hist("S1")).containsExactly("adjust 10→6 (4)");
        // The batch change B1→B2 is appended to the caller's remark, and the type is 103.
        assertThat(histRow("S1")).containsEntry("REMARK_", "count；批次号由 B1 调整为 B2").containsEntry("BUSINESS_TYPE_", "103");
    }

    @Test
    void adjustBatchSetsEachItemToItsTarget() {
        s1(10, Map.of());
        stock("S2", "L2", "C0002", 5, Map.of());
        // Each item has its own target: 10→3 and 5→4, the latter a delta of 1.
        ok(operate("""
                {"operateType":"ADJUST_BATCH","bizNo":"AB-1","qtyMode":"TARGET","items":[{"stockId":"S1","totalQty":3},{"stockId":"S2","totalQty":4}]}"""));
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(3);
        assertThat(qty("S2", "TOTAL_QTY_")).isEqualTo(4);
        assertThat(hist("S2")).containsExactly("adjust 5→4 (1)");
    }

    @Test
    void stockTakeSetsTheCountedTotalAndStocktakeQuantity() {
        // Target 8 sets both the total and STOCKTAKE_QTY_, and frozen 1 is untouched; history 10→8
        // (2), type 104.
        s1(10, Map.of("FROZEN_QTY_", 1));
        ok(operate("""
                {"operateType":"STOCK_TAKE","bizNo":"PD-1","qtyMode":"TARGET","items":[{"stockId":"S1","totalQty":8}]}"""));
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 8L).containsEntry("STOCKTAKE_QTY_", 8L).containsEntry("FROZEN_QTY_", 1L);
        assertThat(hist("S1")).containsExactly("stockTake 10→8 (2)");
        assertThat(histRow("S1")).containsEntry("BUSINESS_TYPE_", "104");
    }

    @Test
    void outboundTakesFromTheUsableQuantity() {
        // Usable is total minus out-lock, 10-2=8; taking 4 leaves 6 and keeps the lock.
        s1(10, Map.of("OUT_LOCK_QTY_", 2));
        ok(operate("""
                {"operateType":"OUTBOUND","bizNo":"OB-1","items":[{"stockId":"S1","totalQty":4}]}"""));
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 6L).containsEntry("OUT_LOCK_QTY_", 2L);
        assertThat(hist("S1")).containsExactly("outStock 10→6 (4)");
        assertThat(histRow("S1")).containsEntry("BUSINESS_TYPE_", "102").containsEntry("REMARK_", "出库");
        // After the first call the usable quantity is 6-2=4, so 5 is refused.
        refused(operate("""
                {"operateType":"OUTBOUND","bizNo":"OB-2","items":[{"stockId":"S1","totalQty":5}]}"""), "出库数量超过可用数量");
        // the same stock twice in one request: both items are taken
        ok(operate("""
                {"operateType":"OUTBOUND","bizNo":"OB-3","items":[{"stockId":"S1","totalQty":1},{"stockId":"S1","totalQty":2}]}"""));
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 3L);
    }

    @Test
    void outboundContainerEmptiesAndArchivesTheStock() {
        s1(10, Map.of());
        // No quantity is given; the whole total of 10 goes out and the row is archived under
        // OUTBOUND_CONTAINER plus the bizNo.
        ok(operate("""
                {"operateType":"OUTBOUND_CONTAINER","bizNo":"OC-1","items":[{"stockId":"S1"}]}"""));
        assertThat(stockExists("S1")).isFalse();
        assertThat(ghostReason("S1")).isEqualTo("OUTBOUND_CONTAINER:OC-1");
        assertThat(hist("S1")).containsExactly("outStock 10→0 (10)");
        assertThat(histRow("S1")).containsEntry("REMARK_", "空容器出库");
    }

    // ---- B: locks ----

    @Test
    void outLockLocksTheWholeTotal() {
        s1(10, Map.of("FROZEN_QTY_", 1));
        // With TARGET mode and no quantity the whole total of 10 is locked, and frozen 1 does not
        // reduce it.
        ok(operate("""
                {"operateType":"OUT_LOCK","lockMode":"NONE","qtyMode":"TARGET","items":[{"stockId":"S1"}]}"""));
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 10L).containsEntry("TOTAL_QTY_", 10L).containsEntry("FROZEN_QTY_", 1L);
        assertThat(hist("S1")).containsExactly("outLock 10→10 (0)");
        // The remark states the locked amount; the type is 202.
        assertThat(histRow("S1")).containsEntry("REMARK_", "锁定：10").containsEntry("BUSINESS_TYPE_", "202");
    }

    @Test
    void outUnlockClearsTheOutLock() {
        s1(10, Map.of("OUT_LOCK_QTY_", 4));
        // The lock of 4 drops to 0, and the remark records the 4 released.
        ok(operate("""
                {"operateType":"OUT_UNLOCK","lockMode":"NONE","qtyMode":"TARGET","items":[{"stockId":"S1"}]}"""));
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(hist("S1")).containsExactly("outUnLock 10→10 (0)");
        assertThat(histRow("S1")).containsEntry("REMARK_", "解锁：4");
    }

    @Test
    void releaseOutLockReleasesAnAmountOrSetsATarget() {
        s1(10, Map.of("OUT_LOCK_QTY_", 5));
        stock("S2", "L2", "C0002", 10, Map.of("OUT_LOCK_QTY_", 5));
        // writeHistory true yields an adjust record 10→10; outLockQty 3 is subtracted, 5→2.
        ok(operate("""
                {"operateType":"RELEASE_OUT_LOCK","extensions":{"writeHistory":true},"items":[{"stockId":"S1","outLockQty":3}]}"""));
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 2L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(hist("S1")).containsExactly("adjust 10→10 (0)");
        assertThat(histRow("S1")).containsEntry("REMARK_", "出库锁定释放3");

        // targetOutLockQty sets the lock to 1 regardless of the previous 5, and without
        // writeHistory no record is written.
        ok(operate("""
                {"operateType":"RELEASE_OUT_LOCK","extensions":{"targetOutLockQty":1},"items":[{"stockId":"S2"}]}"""));
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 1L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(hist("S2")).isEmpty();
        // the same stock twice in one request: both amounts are released
        ok(operate("""
                {"operateType":"RELEASE_OUT_LOCK","items":[{"stockId":"S1","outLockQty":1},{"stockId":"S1","outLockQty":1}]}"""));
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L);
    }

    @Test
    void innerFreezeFreezesFromTheUsableQuantity() {
        s1(10, Map.of());
        // Freezes 3 of 10 and leaves the total alone.
        ok(operate("""
                {"operateType":"INNER_FREEZE","items":[{"stockId":"S1","frozenQty":3}]}"""));
        assertThat(stockRow("S1")).containsEntry("FROZEN_QTY_", 3L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(hist("S1")).containsExactly("innerFreeze 10→10 (0)");
        // After the first freeze the usable quantity is 10-3=7, so 8 is refused.
        refused(operate("""
                {"operateType":"INNER_FREEZE","bizNo":"F-2","items":[{"stockId":"S1","frozenQty":8}]}"""), "冻结数量超过可冻结数量");
        // the same stock twice in one request: together they may not exceed the usable quantity
        refused(operate("""
                {"operateType":"INNER_FREEZE","bizNo":"F-3","items":[{"stockId":"S1","frozenQty":4},{"stockId":"S1","frozenQty":4}]}"""), "冻结数量超过可冻结数量");
    }

    @Test
    void thawReleasesFrozenQuantity() {
        // Frozen 5 minus 2 leaves 3.
        s1(10, Map.of("FROZEN_QTY_", 5));
        ok(operate("""
                {"operateType":"THAW","items":[{"stockId":"S1","frozenQty":2}]}"""));
        assertThat(stockRow("S1")).containsEntry("FROZEN_QTY_", 3L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(hist("S1")).containsExactly("thaw 10→10 (0)");
        // the same stock twice: the second item is checked against what the first left frozen
        refused(operate("""
                {"operateType":"THAW","items":[{"stockId":"S1","frozenQty":2},{"stockId":"S1","frozenQty":2}]}"""), "解冻数量超过已冻结数量");
        assertThat(stockRow("S1")).containsEntry("FROZEN_QTY_", 3L);
    }

    @Test
    void moveLockLocksByDefaultAndUnlocksOnRequest() {
        s1(10, Map.of());
        stock("S2", "L2", "C0002", 10, Map.of("OUT_LOCK_QTY_", 4));
        // Without an extension MOVE_LOCK locks the whole total of 10; with lockAction UNLOCK it
        // clears S2's lock of 4 to 0.
        ok(operate("""
                {"operateType":"MOVE_LOCK","lockMode":"NONE","items":[{"stockId":"S1"}]}"""));
        ok(operate("""
                {"operateType":"MOVE_LOCK","lockMode":"NONE","extensions":{"lockAction":"UNLOCK"},"items":[{"stockId":"S2"}]}"""));
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 10L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(stockRow("S2")).containsEntry("OUT_LOCK_QTY_", 0L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(hist("S1")).containsExactly("moveLock 10→10 (0)");
        assertThat(hist("S2")).containsExactly("moveUnLock 10→10 (0)");
    }

    @Test
    void inventoryLockLocksTheStocktakeQuantity() {
        s1(10, Map.of());
        // STOCKTAKE_QTY_ is set to the whole total of 10, logged as stockTakeLock.
        ok(operate("""
                {"operateType":"INVENTORY_LOCK","lockMode":"NONE","items":[{"stockId":"S1"}]}"""));
        assertThat(stockRow("S1")).containsEntry("STOCKTAKE_QTY_", 10L).containsEntry("TOTAL_QTY_", 10L);
        assertThat(hist("S1")).containsExactly("stockTakeLock 10→10 (0)");
    }

    // ---- C: moves ----

    @Test
    void stockMoveClonesTheStockToTheTargetAndArchivesTheSource() {
        s1(10, Map.of("OUT_LOCK_QTY_", 2));
        // GLOBAL lock mode; the target id and code come from extensions, and S1 is archived under
        // STOCK_MOVE plus the bizNo.
        ok(operate("""
                {"operateType":"STOCK_MOVE","lockMode":"GLOBAL","bizNo":"MV-1",
                 "extensions":{"targetLocationId":"L2","targetLocationCode":"A-01-02"},"items":[{"stockId":"S1"}]}"""));
        String id = newStockId("L2");
        // The clone keeps the total and the out-lock but has no container.
        assertThat(stockRow(id)).containsEntry("TOTAL_QTY_", 10L).containsEntry("OUT_LOCK_QTY_", 2L).containsEntry("LPN_NO_", null);
        assertThat(stockExists("S1")).isFalse();
        assertThat(ghostReason("S1")).isEqualTo("STOCK_MOVE:MV-1");
        assertThat(hist(id)).containsExactly("inMove 0→10 (10)");
        assertThat(hist("S1")).containsExactly("outMove 10→0 (10)");
    }

    @Test
    void updateLocationMovesTheStockKeepingItsQuantities() {
        s1(10, Map.of("FROZEN_QTY_", 1));
        // The location, code and region come from extensions; all quantities, frozen included,
        // stay.
        ok(operate("""
                {"operateType":"UPDATE_LOCATION","extensions":{"targetLocationId":"L5","targetLocationCode":"B-01-01","targetRegionId":"R2"},
                 "items":[{"stockId":"S1"}]}"""));
        assertThat(stockRow("S1")).containsEntry("LOCATION_ID_", "L5").containsEntry("LOCATION_CODE_", "B-01-01")
                .containsEntry("REGION_ID_", "R2").containsEntry("TOTAL_QTY_", 10L).containsEntry("FROZEN_QTY_", 1L);
        assertThat(hist("S1")).containsExactly("containerLocationAutoReallocate 10→10 (0)");
    }

    @Test
    void changeLocationReleaseMovesTheStockAndFreesTheOldLocation() {
        s1(10, Map.of());
        occupy("C0001", "L1");
        // The target comes from the item's stockTemplate; the old location A-01-01 is freed and no
        // history is written.
        ok(operate("""
                {"operateType":"CHANGE_LOCATION_RELEASE","items":[{"stockId":"S1","stockTemplate":{"locationId":"L10","locationCode":"V-01"}}]}"""));
        assertThat(stockRow("S1")).containsEntry("LOCATION_ID_", "L10").containsEntry("LOCATION_CODE_", "V-01").containsEntry("TOTAL_QTY_", 10L);
        assertThat(location("A-01-01")).isEqualTo("FREE/FREE");
        assertThat(hist("S1")).isEmpty();
    }

    @Test
    void moveToCacheMovesTheStockToTheCacheLocation() {
        s1(10, Map.of());
        // Logged as cacheMove with an unchanged total.
        ok(operate("""
                {"operateType":"MOVE_TO_CACHE","extensions":{"targetLocationId":"L13","targetLocationCode":"PD-01","targetRegionId":"R4"},
                 "items":[{"stockId":"S1"}]}"""));
        assertThat(stockRow("S1")).containsEntry("LOCATION_ID_", "L13").containsEntry("REGION_ID_", "R4").containsEntry("TOTAL_QTY_", 10L);
        assertThat(hist("S1")).containsExactly("cacheMove 10→10 (0)");
    }

    @Test
    void stockCheckMovesTheStockAndSetsTheCountedTotalWithoutHistory() {
        s1(10, Map.of());
        // Moves to L6 and sets the total to the item's 7, without history.
        ok(operate("""
                {"operateType":"STOCK_CHECK","bizNo":"SC-1","extensions":{"targetLocationId":"L6","targetLocationCode":"B-01-02"},
                 "items":[{"stockId":"S1","totalQty":7}]}"""));
        assertThat(stockRow("S1")).containsEntry("LOCATION_ID_", "L6").containsEntry("TOTAL_QTY_", 7L);
        assertThat(hist("S1")).isEmpty();
    }

    @Test
    void updateOutMoveQtyBatchSetsTotalAndOutLock() {
        s1(10, Map.of("OUT_LOCK_QTY_", 4, "FROZEN_QTY_", 1));
        // TARGET mode sets the total 10→6 and the out-lock 4→0 while frozen 1 stays; the remark
        // gives the old and new totals.
        ok(operate("""
                {"operateType":"UPDATE_OUT_MOVE_QTY_BATCH","bizNo":"UM-1","qtyMode":"TARGET","items":[{"stockId":"S1","totalQty":6,"outLockQty":0}]}"""));
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 6L).containsEntry("OUT_LOCK_QTY_", 0L).containsEntry("FROZEN_QTY_", 1L);
        assertThat(hist("S1")).containsExactly("outMove 10→6 (4)");
        assertThat(histRow("S1")).containsEntry("REMARK_", "移库数量更新：10→6");
    }

    // ---- D-F: owner, merge, history ----

    @Test
    void transOwnerMovesTheStockToTheNewOwnersGoods() {
        s1(10, Map.of("OUT_LOCK_QTY_", 2));
        // newOwnerId O2 puts S1 on goods G3 and owner name Owner Two, with the quantities and lock
        // kept; logged as containerLocationModify.
        ok(operate("""
                {"operateType":"TRANS_OWNER","lockMode":"NONE","extensions":{"newOwnerId":"O2"},"items":[{"stockId":"S1"}]}"""));
        assertThat(stockRow("S1")).containsEntry("OWNER_ID_", "O2").containsEntry("OWNER_NAME_", "Owner Two")
                .containsEntry("GOODS_ID_", "G3").containsEntry("TOTAL_QTY_", 10L).containsEntry("OUT_LOCK_QTY_", 2L);
        assertThat(hist("S1")).containsExactly("containerLocationModify 10→10 (0)");
    }

    @Test
    void mergeSumsTheSourceIntoTheMatchingTargetAndRemapsPickTasks() {
        // S1 holds 4 on C0001 and S2 holds 10 on C0002; pick task PT1 is pointed at S1 so the
        // merge has to repoint it.
        s1(4, Map.of());
        stock("S2", "L1", "C0002", 10, Map.of());
        jdbc.update("UPDATE WMS_OUT_PICK_TASK SET STOCK_ID_ = 'S1' WHERE ID_ = 'PT1'");
        ok(operate("""
                {"operateType":"MERGE","bizNo":"MG-1","extensions":{"targetContainerCode":"C0002"},"items":[{"stockId":"S1"}]}"""));
        // 10+4=14 lands in S2, S1 is archived under MERGE plus the bizNo, and each side gets a
        // containerMerge record.
        assertThat(qty("S2", "TOTAL_QTY_")).isEqualTo(14);
        assertThat(stockExists("S1")).isFalse();
        assertThat(ghostReason("S1")).isEqualTo("MERGE:MG-1");
        assertThat(hist("S2")).containsExactly("containerMerge 10→14 (4)");
        assertThat(hist("S1")).containsExactly("containerMerge 4→0 (4)");
        assertThat(jdbc.queryForObject("SELECT STOCK_ID_ FROM WMS_OUT_PICK_TASK WHERE ID_ = 'PT1'", String.class)).isEqualTo("S2");
    }

    @Test
    void mergeOfTwoSourcesIntoOneTargetKeepsBothAndMovesAnUnmatchedSource() {
        // S1 (4) and S3 (3) carry the same goods as S2, while S4 holds G2, which C0002 does not.
        s1(4, Map.of());
        stock("S3", "L1", "C0003", 3, Map.of());
        stock("S4", "L1", "C0003", 2, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S2", "L1", "C0002", 10, Map.of());
        ok(operate("""
                {"operateType":"MERGE","bizNo":"MG-2","extensions":{"targetContainerCode":"C0002"},
                 "items":[{"stockId":"S1"},{"stockId":"S3"},{"stockId":"S4"}]}"""));
        // 10+4+3=17; the two records may come in either order, so their order is not checked.
        assertThat(qty("S2", "TOTAL_QTY_")).isEqualTo(17);
        assertThat(hist("S2")).containsExactlyInAnyOrder("containerMerge 10→14 (4)", "containerMerge 14→17 (3)");
        // The unmatched S4 is moved onto C0002 unchanged, keeping its 2.
        assertThat(stockRow("S4")).containsEntry("LPN_NO_", "C0002").containsEntry("TOTAL_QTY_", 2L);
    }

    @Test
    void addLockHistoryOnlyWritesALockEvent() {
        s1(10, Map.of());
        // Only a history record is written: the remark names 3, but OUT_LOCK_QTY_ stays 0.
        ok(operate("""
                {"operateType":"ADD_LOCK_HISTORY","lockMode":"NONE","items":[{"stockId":"S1","historyType":"outLock","outLockQty":3}]}"""));
        assertThat(hist("S1")).containsExactly("outLock 10→10 (0)");
        assertThat(histRow("S1")).containsEntry("REMARK_", "锁定：3").containsEntry("GOODS_CODE_", "SKU1");
        assertThat(stockRow("S1")).containsEntry("OUT_LOCK_QTY_", 0L);
    }

    @Test
    void addHistoryOnlyWritesTheGivenType() {
        s1(10, Map.of());
        // The second item has no historyType and produces no record, so only the adjust entry with
        // remark r exists, and the total stays 10.
        ok(operate("""
                {"operateType":"ADD_HISTORY","lockMode":"NONE","items":[{"stockId":"S1","historyType":"adjust","remark":"r"},
                 {"stockId":"S1","remark":"no type"}]}"""));
        assertThat(hist("S1")).containsExactly("adjust 10→10 (0)");
        assertThat(histRow("S1")).containsEntry("REMARK_", "r");
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L);
    }
}
