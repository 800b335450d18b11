/*
 * Checks the quantity endpoints of /wmsStock/v1: adjust and batch adjust, stock out, emptying a
 * container, freeze and thaw, and two batch overwrites. Each test seeds rows with stock(), calls
 * one endpoint, and reads back the stock row, its history rows and the ghost table that keeps
 * emptied rows. Refused calls must leave both stock and history as they were, and batch calls
 * either apply every entry or none. In every assertQty call here, the three numbers are the old
 * total, the amount moved and the new total.
 */
package com.branovik.stock.base;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Quantity changes. */
class StockQuantityTest extends StockRowsTestBase {

    // ---------------------------------------------------------------- adjust / batchAdjust

    @Test
    void adjustSetsTheTotalAndBatchKeepsTheLocksAndWritesAdjustHistory() {
        // Frozen 2 plus out-lock 1 is 3, and the target 8 is above that, so the adjust is allowed.
        stock("S1", "L1", "C0001", 10, Map.of("FROZEN_QTY_", 2, "OUT_LOCK_QTY_", 1, "INIT_QTY_", 10));
        JsonNode res = post("/wmsStock/v1/adjust",
                Map.of("stockId", "S1", "targetQty", 8, "remark", "recount", "ownerBatchNo", "B2", "bizNo", "ADJ-1"));
        // The response body is the new total.
        assertThat(res.asLong()).isEqualTo(8);
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 8L).containsEntry("FROZEN_QTY_", 2L)
                .containsEntry("OUT_LOCK_QTY_", 1L).containsEntry("INIT_QTY_", 10L).containsEntry("OWNER_BATCH_NO_", "B2")
                .containsEntry("GOODS_CODE_", "SKU1");
        Map<String, Object> h = histories("S1").get(0);
        // The remark joins the request's remark with a note that the batch changed from B1 to B2.
        assertThat(h).containsEntry("TYPE_", "adjust").containsEntry("BUSINESS_TYPE_", "103").containsEntry("BIZ_NO_", "ADJ-1")
                .containsEntry("REMARK_", "recount；批次号由 B1 调整为 B2").containsEntry("GOODS_CODE_", "SKU1")
                .containsEntry("CARGO_LOCATIONS_CODE_", "A-01-01").containsEntry("CONTAINER_CODE_", "C0001");
        // 10 − 2 = 8.
        assertQty(h, 10, 2, 8);
    }

    @Test
    void adjustRefusesTargetsBelowTheLocksNegativeTargetsEmptyAndUnknownStock() {
        stock("S1", "L1", "C0001", 10, Map.of("FROZEN_QTY_", 2, "OUT_LOCK_QTY_", 1));
        stock("S2", "L2", "C0002", 0, Map.of());
        // The locks add up to 3 (frozen 2 + out-lock 1), so a target of 2 is refused.
        assertThat(post("/wmsStock/v1/adjust", Map.of("stockId", "S1", "targetQty", 2)).get("state").asBoolean()).isFalse();
        assertThat(post("/wmsStock/v1/adjust", Map.of("stockId", "S1", "targetQty", -1)).get("state").asBoolean()).isFalse();
        // S2 has total 0, and adjusting an empty row is refused.
        assertThat(post("/wmsStock/v1/adjust", Map.of("stockId", "S2", "targetQty", 5)).get("state").asBoolean()).isFalse();
        assertThat(post("/wmsStock/v1/adjust", Map.of("stockId", "S9", "targetQty", 5)).get("state").asBoolean()).isFalse();
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L);
        assertThat(stockRow("S2")).containsEntry("TOTAL_QTY_", 0L);
        // None of the refused calls wrote history.
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    @Test
    void adjustToZeroArchivesTheStockAndFreesItsContainerAndLocationWhenEmpty() {
        stock("S1", "L1", "C0001", 5, Map.of());
        stock("S2", "L2", "C0002", 5, Map.of());
        stock("S3", "L2", "C0002", 3, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        // Containers and locations are first marked as in use, so that a release back to FREE can
        // be seen.
        jdbc.update("UPDATE WMS_CONTAINERS SET USAGE_STATUS_ = 'OUT_ORDER', LOAD_STATUS_ = 'USAGE' WHERE CODE_ IN ('C0001', 'C0002')");
        jdbc.update("UPDATE WMS_CARGO_LOCATIONS SET USAGE_STATUS_ = 'NO_GOODS', LOAD_STATUS_ = 'USAGE' WHERE ID_ IN ('L1', 'L2')");

        // Adjusting to 0 returns 0, deletes S1, and keeps a ghost copy with its former total 5 and
        // the reason ADJUST:ADJ-0.
        assertThat(post("/wmsStock/v1/adjust", Map.of("stockId", "S1", "targetQty", 0, "bizNo", "ADJ-0")).asLong()).isZero();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE ID_ = 'S1'", Integer.class)).isZero();
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_STOCK_GHOST")).containsEntry("STOCK_ID_", "S1")
                .containsEntry("TOTAL_QTY_", 5L).containsEntry("REASON_", "ADJUST:ADJ-0");
        assertQty(histories("S1").get(0), 5, 5, 0);
        // S1 was the only stock in C0001 and on L1, so both become FREE/FREE.
        assertThat(status("WMS_CONTAINERS", "CODE_", "C0001")).containsExactly("FREE", "FREE");
        assertThat(status("WMS_CARGO_LOCATIONS", "ID_", "L1")).containsExactly("FREE", "FREE");

        // S3 still sits in container C0002 at L2, so neither is released
        assertThat(post("/wmsStock/v1/adjust", Map.of("stockId", "S2", "targetQty", 0, "bizNo", "ADJ-2")).asLong()).isZero();
        assertThat(status("WMS_CONTAINERS", "CODE_", "C0002")).containsExactly("OUT_ORDER", "USAGE");
        assertThat(status("WMS_CARGO_LOCATIONS", "ID_", "L2")).containsExactly("NO_GOODS", "USAGE");
    }

    @Test
    void batchAdjustSetsEveryStockOrNoneWhenOneFails() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 3, Map.of("OUT_LOCK_QTY_", 1));
        stock("S3", "L3", "C0003", 0, Map.of());
        // Both rows are set to 5: S1 goes down by 5 and S2 up by 2.
        JsonNode res = post("/wmsStock/v1/batchAdjust", Map.of("stockIds", List.of("S1", "S2"), "targetQty", 5, "remark", "x", "bizNo", "BA-1"));
        assertThat(res.get("state").asBoolean()).isTrue();
        assertThat(res.get("value").asText()).isEqualTo("WMS_DEC376CC");
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 5L);
        // S2's out-lock stays 1; only the total is set.
        assertThat(stockRow("S2")).containsEntry("TOTAL_QTY_", 5L).containsEntry("OUT_LOCK_QTY_", 1L);
        assertQty(histories("S1").get(0), 10, 5, 5);
        // 3 → 5 records an amount of 2, so the middle number is the size of the change without a
        // sign.
        assertQty(histories("S2").get(0), 3, 2, 5);

        // S3 has total 0, so this batch fails, and S1 keeps the 5 from the first call.
        res = post("/wmsStock/v1/batchAdjust", Map.of("stockIds", List.of("S1", "S3"), "targetQty", 7, "bizNo", "BA-2"));
        assertThat(res.get("state").asBoolean()).isFalse();
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 5L);
        // Only the two histories of the first batch exist.
        assertThat(count("WMS_STOCK_HISTORY")).isEqualTo(2);
    }

    // ---------------------------------------------------------------- stockOut

    @Test
    void stockOutTakesTheQuantityAndArchivesEmptiedStock() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2));
        stock("S2", "L2", "C0002", 4, Map.of());
        // S1 gives 3 of its 8 usable (10 minus out-lock 2); S2 gives all 4.
        assertThat(post("/wmsStock/v1/stockOut", List.of(Map.of("id", "S1", "qty", 3), Map.of("id", "S2", "qty", 4)))
                .get("state").asBoolean()).isTrue();
        // Stock out lowers the total but leaves the out-lock of 2 as it was.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 7L).containsEntry("OUT_LOCK_QTY_", 2L);
        Map<String, Object> h = histories("S1").get(0);
        assertThat(h).containsEntry("TYPE_", "outStock").containsEntry("REMARK_", "出库").containsEntry("BUSINESS_TYPE_", "102");
        // No bizNo was sent, so the history gets a generated one that starts with OUTBOUND_.
        assertThat((String) h.get("BIZ_NO_")).startsWith("OUTBOUND_");
        assertQty(h, 10, 3, 7);
        // S2 reached 0, so it is deleted and archived just like an adjust to 0.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE ID_ = 'S2'", Integer.class)).isZero();
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_STOCK_GHOST")).containsEntry("STOCK_ID_", "S2").containsEntry("TOTAL_QTY_", 4L);
        assertQty(histories("S2").get(0), 4, 4, 0);
    }

    @Test
    void stockOutRefusesMoreThanUsableNothingAndUnknownStock() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2, "FROZEN_QTY_", 1));
        // Usable is 10 − 2 − 1 = 7, so 8 is refused; 0 and the unknown S9 are refused as well.
        assertThat(post("/wmsStock/v1/stockOut", List.of(Map.of("id", "S1", "qty", 8))).get("state").asBoolean()).isFalse();
        assertThat(post("/wmsStock/v1/stockOut", List.of(Map.of("id", "S1", "qty", 0))).get("state").asBoolean()).isFalse();
        assertThat(post("/wmsStock/v1/stockOut", List.of(Map.of("id", "S9", "qty", 1))).get("state").asBoolean()).isFalse();
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L);
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    // ---------------------------------------------------------------- outContainerWmsStock

    @Test
    void outContainerWmsStockEmptiesAndArchivesEachStockOrNoneWhenOneIsUnknown() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L1", "C0001", 2, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        // S9 does not exist, so the whole call fails and S1 keeps its row.
        assertThat(post("/wmsStock/v1/outContainerWmsStock", List.of(Map.of("id", "S1"), Map.of("id", "S9")))
                .get("state").asBoolean()).isFalse();
        assertThat(count("WMS_STOCK")).isEqualTo(2);

        // With both ids known, every row of the container is emptied and moved to the ghost table.
        assertThat(post("/wmsStock/v1/outContainerWmsStock", List.of(Map.of("id", "S1"), Map.of("id", "S2")))
                .get("state").asBoolean()).isTrue();
        assertThat(count("WMS_STOCK")).isZero();
        assertThat(jdbc.queryForList("SELECT STOCK_ID_ FROM WMS_STOCK_GHOST ORDER BY STOCK_ID_", String.class)).containsExactly("S1", "S2");
        Map<String, Object> h = histories("S1").get(0);
        assertThat(h).containsEntry("TYPE_", "outStock").containsEntry("REMARK_", "空容器出库");
        // The whole 10 goes out: 10 − 10 = 0.
        assertQty(h, 10, 10, 0);
    }

    // ---------------------------------------------------------------- freeze / thaw

    @Test
    void freezeAndThawMoveUsableQuantityEachTimeTheyAreCalled() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 3));
        // Usable is 10 − 3 = 7; the response is the frozen quantity after the call.
        assertThat(get("/wmsStock/v1/freeze?id=S1&frozenQty=2").asLong()).isEqualTo(2);
        assertThat(stockRow("S1")).containsEntry("FROZEN_QTY_", 2L).containsEntry("TOTAL_QTY_", 10L).containsEntry("OUT_LOCK_QTY_", 3L);
        // each call from the screen is its own request: a second freeze adds to the first
        assertThat(get("/wmsStock/v1/freeze?id=S1&frozenQty=2").asLong()).isEqualTo(4);
        // Thawing 1 of the 4 frozen leaves 3; the total stays 10.
        assertThat(get("/wmsStock/v1/thaw?id=S1&thawQty=1").asLong()).isEqualTo(3);
        assertThat(stockRow("S1")).containsEntry("FROZEN_QTY_", 3L).containsEntry("TOTAL_QTY_", 10L);
        List<Map<String, Object>> hs = histories("S1");
        assertThat(hs).extracting(h -> h.get("TYPE_")).containsExactlyInAnyOrder("innerFreeze", "innerFreeze", "thaw");
        // Freeze and thaw never change the total, so every history reads 10, 0, 10.
        hs.forEach(h -> assertQty(h, 10, 0, 10));
    }

    @Test
    void freezeAndThawRefuseMoreThanUsableOrFrozenAndNothing() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 3, "FROZEN_QTY_", 2));
        stock("S2", "L2", "C0002", 10, Map.of("FROZEN_QTY_", 2));
        stock("S3", "L3", "C0003", 10, Map.of());
        // Usable is 10 − 3 − 2 = 5, so 6 is refused.
        assertThat(get("/wmsStock/v1/freeze?id=S1&frozenQty=6").get("state").asBoolean()).isFalse();
        // Only 2 are frozen, so thawing 3 is refused.
        assertThat(get("/wmsStock/v1/thaw?id=S2&thawQty=3").get("state").asBoolean()).isFalse();
        // Freezing 0 is refused.
        assertThat(get("/wmsStock/v1/freeze?id=S3&frozenQty=0").get("state").asBoolean()).isFalse();
        assertThat(stockRow("S1")).containsEntry("FROZEN_QTY_", 2L);
        assertThat(stockRow("S2")).containsEntry("FROZEN_QTY_", 2L);
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    // ---------------------------------------------------------------- updateBatchAndReleaseLocation

    @Test
    void updateBatchAndReleaseLocationOverwritesRowsAndDeletesEmptyOnes() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 4));
        stock("S2", "L2", "C0002", 5, Map.of());
        // Each entry overwrites the stored quantities: S1's out-lock goes from 4 to 1, and its
        // goods code stays as stored.
        JsonNode res = post("/wmsStock/v1/updateBatchAndReleaseLocation", List.of(
                Map.of("id", "S1", "whcenterId", "WH1", "projectId", "P1", "ownerId", "O1", "totalQty", 7, "outLockQty", 1),
                Map.of("id", "S2", "whcenterId", "WH1", "projectId", "P1", "ownerId", "O1", "totalQty", 0)));
        assertThat(res.get("value").asText()).isEqualTo("WMS_55AA6366");
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 7L).containsEntry("OUT_LOCK_QTY_", 1L).containsEntry("GOODS_CODE_", "SKU1");
        // S2 was set to 0 and deleted, yet this path writes neither a ghost row nor a history row.
        assertThat(count("WMS_STOCK")).isEqualTo(1);
        assertThat(count("WMS_STOCK_GHOST")).isZero();
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    // ---------------------------------------------------------------- updateOutMoveStockQtyBatch

    @Test
    void updateOutMoveStockQtyBatchSetsQuantitiesWritesOutMoveHistoryAndArchivesEmptyRows() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 3));
        stock("S2", "L2", "C0002", 4, Map.of("OUT_LOCK_QTY_", 4));
        // originalQty is sent for S1 only.
        assertThat(post("/wmsStock/v1/updateOutMoveStockQtyBatch", List.of(
                Map.of("id", "S1", "totalQty", 7, "outLockQty", 0, "originalQty", 10),
                Map.of("id", "S2", "totalQty", 0, "outLockQty", 0))).get("state").asBoolean()).isTrue();
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 7L).containsEntry("OUT_LOCK_QTY_", 0L);
        Map<String, Object> h = histories("S1").get(0);
        assertThat(h).containsEntry("TYPE_", "outMove").containsEntry("REMARK_", "WMS_5376F47A10WMS_24FFC1557");
        // 10 − 3 = 7, with the old total 10 coming from originalQty.
        assertQty(h, 10, 3, 7);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE ID_ = 'S2'", Integer.class)).isZero();
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_STOCK_GHOST")).containsEntry("STOCK_ID_", "S2");
        // S2's history reads 0, 0, 0 even though its row held 4; no originalQty was sent for it.
        assertQty(histories("S2").get(0), 0, 0, 0);

        // the same stock twice in one request is refused
        JsonNode res = post("/wmsStock/v1/updateOutMoveStockQtyBatch", List.of(
                Map.of("id", "S1", "totalQty", 5, "outLockQty", 0), Map.of("id", "S1", "totalQty", 6, "outLockQty", 0)));
        // Two entries for S1 in one request fail the call, and neither is applied: S1 stays at 7.
        assertThat(res.get("state").asBoolean()).isFalse();
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 7L);
    }

    // ---------------------------------------------------------------- helpers

    /** Usage and load status of a stand-in container or location. */
    private List<String> status(String table, String keyColumn, String key) {
        // Table and key column are joined into the SQL text, so callers pass fixed names; the key
        // is bound as a parameter. The result lists usage status first and load status second, the
        // order the assertions compare.
        Map<String, Object> row = jdbc.queryForMap("SELECT USAGE_STATUS_, LOAD_STATUS_ FROM " + table + " WHERE " + keyColumn + " = ?", key);
        return List.of((String) row.get("USAGE_STATUS_"), (String) row.get("LOAD_STATUS_"));
    }
}
