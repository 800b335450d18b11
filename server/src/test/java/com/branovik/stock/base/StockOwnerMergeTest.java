/*
 * Checks owner transfer and container merge over HTTP against rows seeded with stock(). A transfer
 * moves the listed rows to the new owner's goods with the same code and keeps every quantity; if
 * any row fails a check, the whole request is refused. A merge adds source stock into matching
 * target stock, moves the unmatched rows into the target container, and repoints pick tasks to the
 * row that survives.
 */
package com.branovik.stock.base;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Owner transfer and container merge. */
class StockOwnerMergeTest extends StockRowsTestBase {

    private static final String TRANS_OWNER = "/wmsStock/v1/transOwner";

    // ---- transOwner (dispatcher) ----

    @Test
    void transOwnerMovesTheStockToTheNewOwnersGoodsKeepingQuantities() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2));
        stock("S2", "L2", "C0002", 5, Map.of());
        // S1 and S2 both belong to O1 and hold SKU1; O2 has its own goods G3 under that code, and
        // the rows take it over.
        JsonNode r = post(TRANS_OWNER, """
                {"stockIds":["S1","S2"],"newOwnerId":"O2"}""");
        ok(r);
        assertThat(r.path("message").asText()).isEqualTo("WMS_33130F5C");
        assertThat(stockRow("S1")).containsEntry("OWNER_ID_", "O2").containsEntry("OWNER_NAME_", "Owner Two").containsEntry("GOODS_ID_", "G3")
                .containsEntry("TOTAL_QTY_", 10L).containsEntry("OUT_LOCK_QTY_", 2L);
        assertThat(stockRow("S2")).containsEntry("OWNER_ID_", "O2").containsEntry("TOTAL_QTY_", 5L);
        // The transfer writes a containerLocationModify history that leaves the total unchanged.
        assertThat(hist("S2")).containsExactly("containerLocationModify 5→5 (0)");
        assertThat(histRow("S1")).containsEntry("REMARK_", "货主转移：由 未知(O1) 转移到 Owner Two(O2)");

        // a transfer back of the same stocks takes effect too
        ok(post(TRANS_OWNER, """
                {"stockIds":["S1","S2"],"newOwnerId":"O1"}"""));
        assertThat(stockRow("S1")).containsEntry("OWNER_ID_", "O1");

        // rows of several owners: each history names its own former owner; a row of the new owner is refused
        stock("S3", "L3", "C0003", 5, Map.of("OWNER_ID_", "D1"));
        // S1 is back with O1 and S3 belongs to D1; one request moves both, and each history remark
        // names that row's own former owner.
        ok(post(TRANS_OWNER, """
                {"stockIds":["S1","S3"],"newOwnerId":"O2"}"""));
        assertThat(histRow("S3")).containsEntry("REMARK_", "货主转移：由 未知(D1) 转移到 Owner Two(O2)");
        // S2 is back with O1 but S1 already belongs to O2, so the whole request is refused.
        refused(post(TRANS_OWNER, """
                {"stockIds":["S2","S1"],"newOwnerId":"O2"}"""), "新货主与原货主相同");
    }

    @Test
    void transOwnerRefusesMixedGoodsTheSameOwnerAndUnknownOwnersOrGoods() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 5, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S3", "L3", "C0003", 5, Map.of());
        // S1 holds G1 and S2 holds G2, so the pair cannot move together.
        refused(post(TRANS_OWNER, """
                {"stockIds":["S1","S2"],"newOwnerId":"O2"}"""), "货主转移仅允许同种货物");
        refused(post(TRANS_OWNER, """
                {"stockIds":["S1"],"newOwnerId":"O1"}"""), "新货主与原货主相同");
        refused(post(TRANS_OWNER, """
                {"stockIds":["S3"],"newOwnerId":"O9"}"""), "新货主档案不存在: O9");
        // O2 exists but has no goods with S2's code SKU2.
        refused(post(TRANS_OWNER, """
                {"stockIds":["S2"],"newOwnerId":"O2"}"""), "新货主[Owner Two]下不存在货物编码[SKU2]");
        refused(post(TRANS_OWNER, """
                {"stockIds":["S1","S3"]}"""), "新货主ID不能为空");
        // After five refused calls, all three rows still belong to O1 and no history was written.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE OWNER_ID_ = 'O1'", Integer.class)).isEqualTo(3);
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK_HISTORY", Integer.class)).isZero();
    }

    // ---- merge ----

    @Test
    void mergeSumsMatchingStockIntoTheTargetAndMovesTheRest() {
        // Source C0001 holds S1 (G1, 4) and S3 (G2, 3); target C0002 holds S2 (G1, 10).
        stock("S1", "L1", "C0001", 4, Map.of());
        stock("S3", "L1", "C0001", 3, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S2", "L2", "C0002", 10, Map.of());
        // Pick task PT1 points at S1, the row the merge deletes.
        jdbc.update("UPDATE WMS_OUT_PICK_TASK SET STOCK_ID_ = 'S1' WHERE ID_ = 'PT1'");

        ok(get("/wmsStock/v1/merge?sourceContainerCode=C0001&targetContainerCode=C0002&bizNo=M-1"));

        assertThat(stockExists("S1")).isFalse();
        // S1's 4 are added to the matching S2: 10 + 4 = 14, and S1 is removed.
        assertThat(stockRow("S2")).containsEntry("TOTAL_QTY_", 14L);
        // S3 has no match in the target, so the row itself moves and takes the target's container,
        // location id and location code.
        assertThat(stockRow("S3")).containsEntry("LPN_NO_", "C0002").containsEntry("LOCATION_ID_", "L2")
                .containsEntry("LOCATION_CODE_", "A-01-02").containsEntry("TOTAL_QTY_", 3L);
        assertThat(hist("S2")).containsExactly("containerMerge 10→14 (4)");
        assertThat(hist("S1")).containsExactly("containerMerge 4→0 (4)");
        assertThat(hist("S3")).containsExactly("containerMerge 3→3 (3)");
        assertThat(histRow("S2")).containsEntry("BIZ_NO_", "M-1");
        // PT1 now points at S2, the row that absorbed S1.
        assertThat(jdbc.queryForObject("SELECT STOCK_ID_ FROM WMS_OUT_PICK_TASK WHERE ID_ = 'PT1'", String.class)).isEqualTo("S2");
    }

    @Test
    void mergeIntoAContainerWithoutStockFails() {
        stock("S1", "L1", "C0001", 4, Map.of());
        // C0002 holds no stock, so the merge fails and S1 keeps its container, its quantity and an
        // empty history.
        JsonNode r = get("/wmsStock/v1/merge?sourceContainerCode=C0001&targetContainerCode=C0002&bizNo=M-1");
        assertThat(r.path("state").asBoolean(false)).isFalse();
        assertThat(stockRow("S1")).containsEntry("LPN_NO_", "C0001").containsEntry("TOTAL_QTY_", 4L);
        assertThat(hist("S1")).isEmpty();
    }
}
