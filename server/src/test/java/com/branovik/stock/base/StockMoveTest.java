/*
 * Exercises the stock move endpoints by posting JSON to them over HTTP and reading the tables back
 * through JDBC to check the stock rows, their history, the archived sources and the container and
 * location states. Each test seeds rows with the stock helper (id, location id, container, total,
 * extra columns) and sometimes marks an occupancy. It then posts a body and asserts either success
 * or a refusal message. The two stockTake tests share one payload, one seed method and one set of
 * assertions, so the dispatcher and open paths are held to the same outcome.
 */
package com.branovik.stock.base;

import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.assertj.core.api.Assertions.assertThat;

/** Location and container moves. */
class StockMoveTest extends StockRowsTestBase {

    // ---- stockMove (dispatcher) ----

    @Test
    void stockMoveClonesTheStockToTheTargetLocationAndReleasesTheOldOnes() {
        // Total 10 with 2 out-locked, so the move has to carry the lock to the new row and not
        // just the total.
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2));
        occupy("C0001", "L1");
        // The body names only a location code, yet the row ends on L2 in region R1, so the server
        // resolves the id and region from the code.
        JsonNode r = post("/wmsStock/v1/stockMove", """
                {"locationCode":"A-01-02","stockIds":["S1"]}""");
        ok(r);
        assertThat(r.path("message").asText()).isEqualTo("WMS_33130F5C");

        // queryForMap needs exactly one row: S1 is gone from WMS_STOCK and only a clone with a new
        // id remains, so the move creates a new row and archives the source instead of updating it
        // in place.
        Map<String, Object> moved = jdbc.queryForMap("SELECT * FROM WMS_STOCK");
        assertThat(moved).containsEntry("LOCATION_ID_", "L2").containsEntry("LOCATION_CODE_", "A-01-02").containsEntry("REGION_ID_", "R1")
                .containsEntry("LPN_NO_", null).containsEntry("TOTAL_QTY_", 10L).containsEntry("OUT_LOCK_QTY_", 2L);
        // The clone gets inMove 0→10 and the archived source gets the mirrored outMove 10→0; the
        // bracketed delta is 10 in both.
        assertThat(hist((String) moved.get("ID_"))).containsExactly("inMove 0→10 (10)");
        assertThat(hist("S1")).containsExactly("outMove 10→0 (10)");
        // The archive reason starts with the operation name, but the rest differs from call to
        // call, hence startsWith.
        assertThat(ghostReason("S1")).startsWith("STOCK_MOVE:STOCK_MOVE_");
        // The clone has no LPN, and the container is released with no location (@-), as is
        // A-01-01, which it had occupied.
        assertThat(container("C0001")).isEqualTo("FREE/FREE@-");
        assertThat(location("A-01-01")).isEqualTo("FREE/FREE");
    }

    @Test
    void stockMoveRefusesAnUnknownTargetAnEmptyStockAndABlankLocation() {
        // A zero-total row lets one seed cover both refusals; the unknown target Z-99 is reported
        // instead of the zero quantity, so the target is checked before the quantity.
        stock("S1", "L1", "C0001", 0, Map.of());
        refused(post("/wmsStock/v1/stockMove", """
                {"locationCode":"Z-99","stockIds":["S1"]}"""), "目标库位不存在：Z-99");
        refused(post("/wmsStock/v1/stockMove", """
                {"locationCode":"A-01-02","stockIds":["S1"]}"""), "库存数量为0，不可移库: S1");
        // A blank locationCode fails request validation with HTTP 400 instead of a business
        // refusal.
        assertThat(post("/wmsStock/v1/stockMove", """
                {"locationCode":"","stockIds":["S1"]}""").path("status").asInt()).isEqualTo(400);
        // None of the three rejected calls leaves a clone behind: only S1 is in the table.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK", Integer.class)).isEqualTo(1);
    }

    // ---- updateStockLocation, internal and open ----

    @Test
    void updateStockLocationMovesTheContainersStockAndLogsTheBusinessType() {
        // S1 and S2 share container C0001 while S3 sits on C0002; only C0001 is named, so S3 must
        // stay on L1.
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L1", "C0001", 5, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S3", "L1", "C0002", 3, Map.of());
        ok(post("/wmsStock/v1/updateStockLocation", """
                {"containerNo":"C0001","putLocationNo":"B-01-01","wmsTaskCode":"W1","wmsBizOrderNo":"PD-1","wmsBizTypeCode":"cloutIn","remark":""}"""));
        for (String id : List.of("S1", "S2")) {
            assertThat(stockRow(id)).containsEntry("LOCATION_ID_", "L5").containsEntry("LOCATION_CODE_", "B-01-01").containsEntry("REGION_ID_", "R2");
            // wmsBizTypeCode cloutIn is stored as business type 106, and the order and task
            // numbers are copied onto the history row of every stock in the container.
            assertThat(histRow(id)).containsEntry("TYPE_", "containerLocationAutoReallocate").containsEntry("BUSINESS_TYPE_", "106")
                    .containsEntry("BIZ_NO_", "PD-1").containsEntry("WMS_TASK_CODE_", "W1");
        }
        // A relocation keeps the quantities, so the record reads 10→10 with a zero delta.
        assertThat(hist("S1")).containsExactly("containerLocationAutoReallocate 10→10 (0)");
        assertThat(stockRow("S3")).containsEntry("LOCATION_ID_", "L1");

        // The open path takes the same body without task or order fields; locationExp is stored as
        // business type 401 and the remark is kept as sent.
        ok(post("/openApi/stock/operate/v1/updateStockLocation", """
                {"containerNo":"C0002","putLocationNo":"B-01-02","wmsBizTypeCode":"locationExp","remark":"manual"}"""));
        assertThat(stockRow("S3")).containsEntry("LOCATION_ID_", "L6");
        assertThat(histRow("S3")).containsEntry("BUSINESS_TYPE_", "401").containsEntry("REMARK_", "manual");

        // a container without stock changes nothing
        ok(post("/openApi/stock/operate/v1/updateStockLocation", """
                {"containerNo":"C0009","putLocationNo":"B-01-03"}"""));
        // Three rows: S1 and S2 from the first call and S3 from the second; C0009 holds no stock,
        // so the third call is accepted but writes nothing.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK_HISTORY", Integer.class)).isEqualTo(3);
    }

    // ---- moveStock2Cache ----

    @Test
    void moveStock2CacheMovesTheContainersStockAndTheContainerToTheCacheLocation() {
        // Seeded on L5 in region R2 so that the cache move visibly changes the location and the
        // region.
        stock("S1", "L5", "C0005", 10, Map.of("REGION_ID_", "R2"));
        // With locationAttributes 2 the stock is expected to land on PD-01 (L13, region R4) with
        // its total unchanged.
        ok(post("/wmsStock/v1/moveStock2Cache", """
                {"lpnNo":"C0005","locationAttributes":"2","wmsTaskCode":"W1","bizNo":"B1"}"""));
        assertThat(stockRow("S1")).containsEntry("LOCATION_ID_", "L13").containsEntry("LOCATION_CODE_", "PD-01")
                .containsEntry("REGION_ID_", "R4").containsEntry("TOTAL_QTY_", 10L);
        // The cache move is logged as outStock with an unchanged total, and bizNo is copied to
        // BIZ_NO_.
        assertThat(hist("S1")).containsExactly("outStock 10→10 (0)");
        assertThat(histRow("S1")).containsEntry("BIZ_NO_", "B1");
        // The container itself follows the stock to L13.
        assertThat(container("C0005")).isEqualTo("FREE/FREE@L13");

        // Without lpnNo the request fails validation with 400.
        assertThat(post("/wmsStock/v1/moveStock2Cache", """
                {"locationAttributes":"2"}""").path("status").asInt()).isEqualTo(400);
    }

    // ---- changeStockAndReleaseLocation ----

    @Test
    void changeStockAndReleaseLocationParksEachContainerOnAFreeVirtualLocation() {
        // S1 and S3 share C0001, so moving S1 must bring S3 along; S2 is alone on C0002 at L2.
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S3", "L1", "C0001", 2, Map.of("GOODS_ID_", "G2"));
        stock("S2", "L2", "C0002", 5, Map.of());
        // The body is a bare JSON array of stock ids.
        ok(post("/wmsStock/v1/changeStockAndReleaseLocation", List.of("S1", "S2")));

        String first = (String) stockRow("S1").get("LOCATION_ID_");
        String second = (String) stockRow("S2").get("LOCATION_ID_");
        // Which container gets which virtual location is not fixed, so the pair is compared as a
        // set; each container gets a different one.
        assertThat(Set.of(first, second)).isEqualTo(Set.of("L10", "L11"));
        assertThat(stockRow("S3")).containsEntry("LOCATION_ID_", first);
        assertThat(container("C0001")).endsWith("@" + first);
        assertThat(container("C0002")).endsWith("@" + second);
        // The vacated real locations end as NO_GOODS/USAGE and the virtual ones as FREE/USAGE.
        assertThat(location("A-01-01")).isEqualTo("NO_GOODS/USAGE");
        assertThat(location("A-01-02")).isEqualTo("NO_GOODS/USAGE");
        assertThat(location("V-01")).isEqualTo("FREE/USAGE");
        assertThat(location("V-02")).isEqualTo("FREE/USAGE");
    }

    @Test
    void changeStockAndReleaseLocationFailsWhenVirtualLocationsRunShort() {
        // Four single-unit stocks, each on its own container and on L1 to L4, need four free
        // virtual locations.
        for (int i = 1; i <= 4; i++) {
            stock("S" + i, "L" + i, "C000" + i, 1, Map.of());
        }
        // The whole request is refused: S1 keeps L1 and V-01 stays FREE/FREE, so no partial
        // assignment survives.
        refused(post("/wmsStock/v1/changeStockAndReleaseLocation", List.of("S1", "S2", "S3", "S4")), "WMS_E3BBBFBD1WMS_66943120");
        assertThat(stockRow("S1")).containsEntry("LOCATION_ID_", "L1");
        assertThat(location("V-01")).isEqualTo("FREE/FREE");
    }

    // ---- stockCheck ----

    @Test
    void stockCheckMovesTheStockToTheCheckedPositionWithTheCountedQuantity() {
        stock("S1", "L5", "C0005", 10, Map.of("REGION_ID_", "R2"));
        // The position RW1, layer 1, floor 1, column 2 is expected to resolve to B-01-02 (L6); the
        // counted totalQty is sent as a string.
        ok(post("/wmsStock/v1/stockCheck", """
                {"roadwayId":"RW1","layerNum":1,"floorNum":1,"columnNum":2,"containerCode":"C0005","stockDetailList":[{"id":"S1","totalQty":"8"}]}"""));
        assertThat(stockRow("S1")).containsEntry("LOCATION_ID_", "L6").containsEntry("LOCATION_CODE_", "B-01-02").containsEntry("TOTAL_QTY_", 8L);
        assertThat(location("B-01-02")).isEqualTo("FREE/USAGE");
        assertThat(location("B-01-01")).isEqualTo("FREE/FREE");
        assertThat(container("C0005")).endsWith("@L6");
        // The old location B-01-01 is freed and the total goes from 10 to 8, but the check writes
        // no history.
        assertThat(hist("S1")).isEmpty();

        // A position with no location behind it (9/9/9) is refused.
        refused(post("/wmsStock/v1/stockCheck", """
                {"roadwayId":"RW1","layerNum":9,"floorNum":9,"columnNum":9,"containerCode":"C0005","stockDetailList":[]}"""), "WMS_AC64E04A");
    }

    // ---- stockTake: internal (dispatcher) and open ----

    private static final String STOCKTAKE = """
            [{"stockId":"S1","targetQty":0,"remark":"count","freeLocation":true,"wcsTaskCode":"W1","bizNo":"PD-T1","frozenQty":0},
             {"stockId":"S2","targetQty":7,"remark":"count","wcsTaskCode":"W1","bizNo":"PD-T1","frozenQty":1}]""";

    /**
     * Seeds the rows the STOCKTAKE payload targets: S1 with 10 on an occupied C0001, and S2 with
     * 10, of which 2 are frozen.
     */
    private void stocktakeStock() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 10, Map.of("FROZEN_QTY_", 2));
        occupy("C0001", "L1");
    }

    /**
     * Outcome shared by both paths: S1, counted at 0 with freeLocation set, is archived and its
     * container and A-01-01 are freed; S2 takes total 7, frozen 1 in place of 2 and STOCKTAKE_QTY_
     * 7, logged as 10→7 (3).
     */
    private void assertStocktakeApplied() {
        assertThat(stockExists("S1")).isFalse();
        assertThat(container("C0001")).startsWith("FREE/FREE@-");
        assertThat(location("A-01-01")).isEqualTo("FREE/FREE");
        assertThat(stockRow("S2")).containsEntry("TOTAL_QTY_", 7L).containsEntry("FROZEN_QTY_", 1L).containsEntry("STOCKTAKE_QTY_", 7L);
        assertThat(hist("S1")).containsExactly("stockTake 10→0 (10)");
        assertThat(hist("S2")).containsExactly("stockTake 10→7 (3)");
        assertThat(histRow("S2")).containsEntry("BIZ_NO_", "PD-T1").containsEntry("WMS_TASK_CODE_", "W1").containsEntry("REMARK_", "count");
    }

    @Test
    void stockTakeThroughTheDispatcherArchivesZeroCountsAndOverwritesTheRest() {
        stocktakeStock();
        ok(post("/wmsStock/v1/stockTake", STOCKTAKE));
        assertStocktakeApplied();
        // On the dispatcher path the archive reason is the operation name plus the bizNo, and the
        // history is business type 104.
        assertThat(ghostReason("S1")).isEqualTo("STOCK_TAKE:PD-T1");
        assertThat(histRow("S2")).containsEntry("BUSINESS_TYPE_", "104");
    }

    @Test
    void stockTakeThroughTheOpenApiWritesDirectly() {
        stocktakeStock();
        ok(post("/openApi/stock/operate/v1/stockTake", STOCKTAKE));
        assertStocktakeApplied();
        // The open path reaches the same state, but the archive reason has a different prefix.
        assertThat(ghostReason("S1")).startsWith("WMS_AF167B88");
        assertThat(container("C0001")).isEqualTo("FREE/FREE@-");

        // An empty list and a negative target are each refused.
        refused(post("/openApi/stock/operate/v1/stockTake", "[]"), "WMS_E07C3970");
        refused(post("/openApi/stock/operate/v1/stockTake", """
                [{"stockId":"S2","targetQty":-1}]"""), "WMS_22699C47");
    }
}
