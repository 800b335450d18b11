/*
 * Drives the stock operation dispatcher with JSON requests, each naming one operateType and its
 * items, and checks what got stored: quantities, history lines, archived (ghost) rows, and
 * container and location status. Each test seeds rows with stock(id, location id, container code,
 * total, extra columns). It then sends requests through operate or post and expects either ok or
 * refused with a given message. Later calls in a test see the rows that earlier calls changed.
 */
package com.branovik.stock.base;

import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Rules of the StockOperateDispatcher pipeline that every dispatched operation rests on. */
class StockOperateDispatcherTest extends StockRowsTestBase {

    /**
     * Attributes for a new stock row sent with INBOUND; in the delta test the inbound of 5 ends up
     * on S1, raising it from 10 to 15, rather than creating another row.
     */
    private static final String TEMPLATE = """
            {"whcenterId":"WH1","projectId":"P1","ownerId":"O1","goodsId":"G1","goodsCode":"SKU1","goodsState":"00",
             "ownerBatchNo":"B1","regionId":"R1","locationId":"L1","locationCode":"A-01-01","lpnNo":"C0001"}""";

    @Test
    void repeatWithTheSameBizNoIsSkippedAndDrainingTypesNeedABizNo() {
        stock("S1", "L1", "C0001", 10, Map.of());
        String outbound = """
                {"operateType":"OUTBOUND","bizNo":"OB-1","items":[{"stockId":"S1","totalQty":3}]}""";
        ok(operate(outbound));
        // The second identical request is answered ok but changes nothing: 10 − 3 = 7, not 4.
        ok(operate(outbound));
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(7);
        // A new bizNo gives a new key, so the same items go out again: 7 − 3 = 4, and exactly two
        // outStock lines exist.
        ok(operate(outbound.replace("OB-1", "OB-2")));
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(4);
        assertThat(hist("S1")).containsExactlyInAnyOrder("outStock 10→7 (3)", "outStock 7→4 (3)");

        // an explicit idempotencyKey replaces type + bizNo + stocks
        String freeze = """
                {"operateType":"INNER_FREEZE","bizNo":"%s","extensions":{"idempotencyKey":"K1"},"items":[{"stockId":"S1","frozenQty":1}]}""";
        ok(operate(freeze.formatted("F-1")));
        // F-2 differs from F-1, but the shared idempotencyKey K1 makes the second freeze a no-op,
        // so frozen stays 1.
        ok(operate(freeze.formatted("F-2")));
        assertThat(qty("S1", "FROZEN_QTY_")).isEqualTo(1);

        // OUTBOUND without a bizNo is refused before anything changes; the total stays 4.
        refused(operate("""
                {"operateType":"OUTBOUND","items":[{"stockId":"S1","totalQty":1}]}"""), "必须提供 bizNo");
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(4);
    }

    @Test
    void aRefusalRollsBackTheWholeBatchAndItsIdempotencyKeysStayTaken() {
        stock("S1", "L1", "C0001", 10, Map.of());
        String outbound = """
                {"operateType":"OUTBOUND","bizNo":"OB-1","items":[{"stockId":"S1","totalQty":3}]}""";
        // Both operations go in one operateBatch call; the DELTA-mode ADJUST is refused, and the
        // OUTBOUND before it is undone too, so S1 keeps 10 and has no history.
        refused(post("/openApi/stock/operate/v1/operateBatch", "[" + outbound + ","
                + """
                {"operateType":"ADJUST","bizNo":"AD-1","qtyMode":"DELTA","items":[{"stockId":"S1","totalQty":5}]}]"""),
                "ADJUST 必须使用 TARGET 数量模式");
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(10);
        assertThat(hist("S1")).isEmpty();

        // the key of the rolled-back outbound is kept for 24 h, so the same request is now a silent no-op
        ok(operate(outbound));
        assertThat(qty("S1", "TOTAL_QTY_")).isEqualTo(10);
    }

    @Test
    void deltaAddsToTheStoredQuantitiesAndTargetOverwritesOnlyWhatTheHandlerSets() {
        // S1 starts with total 10, INIT 10, OUT_LOCK 2 and FROZEN 1, so the test can see which
        // columns each mode touches.
        stock("S1", "L1", "C0001", 10, Map.of("INIT_QTY_", 10, "OUT_LOCK_QTY_", 2, "FROZEN_QTY_", 1));

        ok(operate("""
                {"operateType":"INBOUND","bizNo":"IN-1","items":[{"stockTemplate":%s,"totalQty":5}]}""".formatted(TEMPLATE)));
        // INNER_FREEZE is accepted without a bizNo; its 3 is added to the stored 1, giving 4, just
        // as the inbound added 5 to give 15.
        ok(operate("""
                {"operateType":"INNER_FREEZE","items":[{"stockId":"S1","frozenQty":3}]}"""));
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 15L).containsEntry("FROZEN_QTY_", 4L)
                .containsEntry("OUT_LOCK_QTY_", 2L).containsEntry("INIT_QTY_", 10L);

        // TARGET sets the total from 15 to 12, while frozen, out-lock, stocktake and init
        // quantities keep their values.
        ok(operate("""
                {"operateType":"ADJUST","bizNo":"AD-1","qtyMode":"TARGET","items":[{"stockId":"S1","totalQty":12}]}"""));
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 12L).containsEntry("FROZEN_QTY_", 4L)
                .containsEntry("OUT_LOCK_QTY_", 2L).containsEntry("STOCKTAKE_QTY_", 0L).containsEntry("INIT_QTY_", 10L);

        assertThat(hist("S1")).containsExactlyInAnyOrder("adjust 15→12 (3)", "inStock 10→15 (5)", "innerFreeze 15→15 (0)");
    }

    @Test
    void concurrentOperationsOnOneStockAreAllCounted() {
        stock("S1", "L1", "C0001", 100, Map.of("OUT_LOCK_QTY_", 100));
        // Twenty RELEASE_OUT_LOCK requests of 1 each, every one with its own bizNo, run at once;
        // the returned count is how many succeeded.
        long ok = okCount(20, i -> operate("""
                {"operateType":"RELEASE_OUT_LOCK","bizNo":"R-%d","items":[{"stockId":"S1","outLockQty":1}]}""".formatted(i)));
        // Every success must show up: with 20 successes out-lock reads 80, and a lost concurrent
        // update would leave it higher.
        assertThat(qty("S1", "OUT_LOCK_QTY_")).isEqualTo(100 - ok);
    }

    @Test
    void drainingToZeroArchivesTheStockAndReleasesContainerAndLocationAfterCommitUnlessStillInUse() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 4, Map.of());
        stock("S3", "L2", "C0003", 5, Map.of());
        occupy("C0001", "L1");
        occupy("C0002", "L2");

        // One ADJUST_BATCH sets S1 and S2 to 0, while S3 keeps its 5 on L2.
        ok(operate("""
                {"operateType":"ADJUST_BATCH","bizNo":"AB-1","qtyMode":"TARGET",
                 "items":[{"stockId":"S1","totalQty":0},{"stockId":"S2","totalQty":0}]}"""));

        assertThat(stockExists("S1")).isFalse();
        assertThat(stockExists("S2")).isFalse();
        // The reason is ADJUST plus the bizNo for the batch type as well.
        assertThat(ghostReason("S1")).isEqualTo("ADJUST:AB-1");
        assertThat(ghostReason("S2")).isEqualTo("ADJUST:AB-1");
        assertThat(hist("S1")).containsExactly("adjust 10→0 (10)");
        assertThat(histRow("S2")).containsEntry("BIZ_NO_", "AB-1").containsEntry("BUSINESS_TYPE_", "103");
        // C0002 is freed even though S3 still shares location L2 with S2, because S3 sits in its
        // own container.
        assertThat(container("C0001")).isEqualTo("FREE/FREE@-");
        assertThat(container("C0002")).isEqualTo("FREE/FREE@-");
        assertThat(location("A-01-01")).isEqualTo("FREE/FREE");
        // A-01-02 still holds S3, so it ends as FREE/USAGE rather than FREE/FREE.
        assertThat(location("A-01-02")).isEqualTo("FREE/USAGE");
    }

    @Test
    void unknownBlankOrHandlerlessTypesAndEmptyItemsAreRefused() {
        stock("S1", "L1", "C0001", 10, Map.of());
        refused(operate("""
                {"operateType":"NOPE","items":[{"stockId":"S1"}]}"""), "不支持的库存操作类型: NOPE");
        // A missing operateType is refused, and its message reports the type as null.
        refused(operate("""
                {"items":[{"stockId":"S1"}]}"""), "不支持的库存操作类型: null");
        // IMPORT is refused like an unknown type, even with a bizNo and a stock id.
        refused(operate("""
                {"operateType":"IMPORT","bizNo":"IM-1","items":[{"stockId":"S1"}]}"""), "不支持的库存操作类型: IMPORT");
        refused(operate("""
                {"operateType":"OUT_LOCK","items":[]}"""), "操作条目不能为空");
        // None of the refused requests left any change or history on S1.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L).containsEntry("OUT_LOCK_QTY_", 0L);
        assertThat(hist("S1")).isEmpty();
    }
}
