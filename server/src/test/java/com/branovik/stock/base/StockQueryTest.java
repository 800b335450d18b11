/*
 * Checks the stock read endpoints, both the internal /wmsStock/v1 and the open
 * /openApi/stock/operate/v1, against rows seeded with stock(). Page queries send the PAGE body
 * with its conditions and params; point lookups send query parameters or JSON lists. The ids
 * helper pulls stock ids or codes out of every answer shape, so most tests only compare which rows
 * came back. Request headers set the centre, project, user and admin rights, and a test that
 * changes them affects its own later calls.
 */
package com.branovik.stock.base;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Stock queries, internal /wmsStock/v1 and open /openApi/stock/operate/v1. */
class StockQueryTest extends ApiTestBase {

    private static final String OPEN = "/openApi/stock/operate/v1/";
    /**
     * Page query body: page 1 of 20 rows, the conditions as a JSON array and extra params as a
     * JSON object, both filled in by String.format.
     */
    private static final String PAGE = "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[%s],\"params\":{%s}}";

    /**
     * A page query with the given conditions and no params; an empty string means no condition at
     * all.
     */
    private static String filter(String querys) {
        return String.format(PAGE, querys, "");
    }

    /**
     * One EQUAL condition joined with AND; the values go in unescaped, so they must not contain
     * quotes.
     */
    private static String eq(String property, String value) {
        return "{\"property\":\"" + property + "\",\"value\":\"" + value + "\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}";
    }

    /** Ids of the rows of a page or of the value list of a CommonResult, or of a bare list. */
    private static List<String> ids(JsonNode node) {
        // Uses the rows of a page, else the value of a result, else the node itself; each entry
        // yields its id, or its text when it is a bare code.
        JsonNode list = node.has("rows") ? node.get("rows") : node.has("value") ? node.get("value") : node;
        List<String> ids = new ArrayList<>();
        list.forEach(n -> ids.add(n.has("id") ? n.get("id").asText() : n.asText()));
        return ids;
    }

    private static Map<String, Object> cols(Object... kv) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put((String) kv[i], kv[i + 1]);
        }
        return map;
    }

    // ---------------------------------------------------------------- query / queryStorage / partnerQuery

    @Test
    void queryPagesStockWithRegionNamesFromTheStore() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "", 5, Map.of("GOODS_CODE_", "SKU2"));
        // S2 holds SKU2 and has an empty container code, so the goodsCode condition leaves only
        // S1.
        JsonNode page = post("/wmsStock/v1/query",
                "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[{\"property\":\"goodsCode\",\"value\":\"SKU1\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}]}");
        assertThat(page.get("total").asInt()).isEqualTo(1);
        assertThat(page.get("rows").get(0).get("id").asText()).isEqualTo("S1");
        // The region name is compared with the region table rather than with a fixed string.
        assertThat(page.get("rows").get(0).get("regionName").asText())
                .isEqualTo(jdbc.queryForObject("SELECT REGION_NAME_ FROM WMS_REGIONS WHERE ID_ = 'R1'", String.class));
    }

    @Test
    void queryKeepsToTheCurrentCentreUnlessAnotherOrItsSubCentresAreAsked() {
        stock("S1", "L1", "C0001", 10, Map.of());
        // S2 sits on L13 in region R4; it is the one row the storage-only query leaves out.
        stock("S2", "L13", "", 5, Map.of("REGION_ID_", "R4"));
        // S3 belongs to centre WH2, region R5 and project P3.
        stock("S3", "L21", "C0021", 7, Map.of("WHCENTER_ID_", "WH2", "REGION_ID_", "R5", "PROJECT_ID_", "P3"));

        // With no condition, only the rows of the current centre WH1 come back.
        assertThat(ids(post("/wmsStock/v1/query", filter("")))).containsExactlyInAnyOrder("S1", "S2");
        // storage-only: the stocktake cache location PD-01 is not a storage location
        assertThat(ids(post("/wmsStock/v1/queryStorage?isStorage=true", filter("")))).containsExactly("S1");
        // Without isStorage, the storage query returns both rows of WH1.
        assertThat(ids(post("/wmsStock/v1/queryStorage", filter("")))).containsExactlyInAnyOrder("S1", "S2");
        // a whcenterId condition switches the centre for the call
        JsonNode wh2 = post("/wmsStock/v1/query", filter(eq("whcenterId", "WH2")));
        assertThat(ids(wh2)).containsExactly("S3");
        // Region names resolve for the switched centre too: R5 reads Flat E.
        assertThat(wh2.get("rows").get(0).get("regionName").asText()).isEqualTo("Flat E");
        // WH2 sits below WH1: with containsSubWhcenterData the centre and its sub-centres are read
        JsonNode all = post("/wmsStock/v1/query", String.format(PAGE, "", "\"containsSubWhcenterData\":true"));
        assertThat(ids(all)).containsExactlyInAnyOrder("S1", "S2", "S3");
    }

    @Test
    void partnerQueryListsStockOwnedByTheCurrentCentreInEveryCentre() {
        stock("S1", "L1", "C0001", 10, Map.of());
        // S2 and S3 are owned by WH1, S2 in centre WH1 and S3 in WH2; S1 belongs to O1 and is left
        // out.
        stock("S2", "L2", "C0002", 5, Map.of("OWNER_ID_", "WH1"));
        stock("S3", "L21", "C0021", 7, Map.of("WHCENTER_ID_", "WH2", "OWNER_ID_", "WH1", "REGION_ID_", "R5"));
        JsonNode page = post("/wmsStock/v1/partnerQuery", filter(""));
        assertThat(ids(page)).containsExactlyInAnyOrder("S2", "S3");
        // The partner page fills in no region name: the field is absent or null.
        assertThat(page.get("rows").get(0).path("regionName").isMissingNode() || page.get("rows").get(0).get("regionName").isNull()).isTrue();
    }

    // ---------------------------------------------------------------- queryByContainers

    @Test
    void queryByContainersListsContainerGoodsOnlyAndNarrowsByContainerType() {
        stock("S1", "L1", "C0001", 10, Map.of());
        // S2 and S3 hold container goods (CNT-STD and BOX) under project -1; S1 holds ordinary
        // goods and stays out.
        stock("S2", "L2", "C0002", 1, Map.of("GOODS_CODE_", "CNT-STD", "GOODS_ID_", "G5", "PROJECT_ID_", "-1"));
        stock("S3", "L3", "C0003", 1, Map.of("GOODS_CODE_", "BOX", "GOODS_ID_", "G7", "PROJECT_ID_", "-1"));
        assertThat(ids(post("/wmsStock/v1/queryByContainers", filter("")))).containsExactlyInAnyOrder("S2", "S3");
        // type=box narrows the result to the BOX row.
        assertThat(ids(post("/wmsStock/v1/queryByContainers?type=box", filter("")))).containsExactly("S3");
    }

    // ---------------------------------------------------------------- queryMovePage

    @Test
    void queryMovePageListsFreeStockOfTheUsersProjectsOnTheirLocations() {
        // S1 is plain usable stock; S2 has an out-lock, S3 a stocktake quantity, S4 lies in region
        // R3 and S7 is empty; S5 (P1, on L5) and S6 (P2) lie in region R2.
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 10, Map.of("OUT_LOCK_QTY_", 2));
        stock("S3", "L3", "C0003", 10, Map.of("STOCKTAKE_QTY_", 1));
        stock("S4", "L10", "C0004", 10, Map.of("REGION_ID_", "R3"));
        stock("S5", "L5", "C0005", 10, Map.of("REGION_ID_", "R2", "OWNER_ID_", "O2"));
        stock("S6", "L6", "C0006", 10, Map.of("REGION_ID_", "R2", "PROJECT_ID_", "P2", "OWNER_ID_", "O2"));
        stock("S7", "L4", "C0007", 0, Map.of());
        // admin: the projects of the centre's manager (P1, P2); P1 may use region R1 and location L5, P2 region R2
        assertThat(ids(post("/wmsStock/v1/queryMovePage", filter("")))).containsExactlyInAnyOrder("S1", "S5", "S6");
        assertThat(ids(post("/wmsStock/v1/queryMovePage?ownerId=O2", filter("")))).containsExactlyInAnyOrder("S5", "S6");
        // Narrowed to P1: S1 through region R1 and S5 through location L5.
        assertThat(ids(post("/wmsStock/v1/queryMovePage?projectId=P1", filter("")))).containsExactlyInAnyOrder("S1", "S5");
    }

    // ---------------------------------------------------------------- queryStockSummary

    @Test
    void stockSummaryAddsUpPerGoodsAndNeedsProjectsForNonAdmins() {
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2));
        stock("S2", "L2", "C0002", 5, Map.of("FROZEN_QTY_", 1));
        stock("S3", "L3", "C0003", 4, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        // The SKU1 rows S1 and S2 collapse into one line and SKU2 (S3) into another, so the total
        // is 2.
        JsonNode page = post("/wmsStock/v1/queryStockSummary", filter(""));
        assertThat(page.get("total").asInt()).isEqualTo(2);
        // Row order is not fixed, so the SKU1 line is found by its code.
        JsonNode sku1 = page.get("rows").get(0).get("goodsCode").asText().equals("SKU1") ? page.get("rows").get(0) : page.get("rows").get(1);
        // 10 + 5 = 15 in total, with out-lock 2 from S1 and frozen 1 from S2.
        assertThat(sku1.get("totalQty").asLong()).isEqualTo(15);
        assertThat(sku1.get("outLockQty").asLong()).isEqualTo(2);
        assertThat(sku1.get("frozenQty").asLong()).isEqualTo(1);

        // a non-admin sees the stock of his projects only; one without projects gets an error
        headers.set("X-Admin", "false");
        // S4 belongs to P3, outside this user's projects, so the summary below still has two
        // lines.
        stock("S4", "L4", "C0004", 3, Map.of("PROJECT_ID_", "P3"));
        assertThat(post("/wmsStock/v1/queryStockSummary", filter("")).get("total").asInt()).isEqualTo(2);
        // Switches to a user with no projects, whose summary is an error instead of an empty page.
        headers.set("X-User-Id", "U9");
        headers.set("X-User-Account", "nobody");
        JsonNode error = post("/wmsStock/v1/queryStockSummary", filter(""));
        assertThat(error.get("state").asBoolean()).isFalse();
        assertThat(error.get("message").asText()).isEqualTo("WMS_B596D6D3");
    }

    // ---------------------------------------------------------------- queryInventoryPage / queryGoodsInventoryPage

    @Test
    void inventoryPageGroupsStockPerLocationAndPerContainer() {
        Map<String, Object> noLpn = new HashMap<>();
        // S1 and S2 lie on L1 without a container; S3 and S6 share container C0002 on L2; S4 and
        // S5 are in other containers.
        stock("S1", "L1", "", 10, noLpn);
        stock("S2", "L1", "", 5, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S3", "L2", "C0002", 7, Map.of());
        stock("S6", "L2", "C0002", 2, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S4", "L13", "C0003", 7, Map.of("REGION_ID_", "R4"));
        stock("S5", "L3", "C0004", 7, Map.of());
        // The locationCode value lists several codes separated by commas.
        JsonNode page = post("/wmsStock/v1/queryInventoryPage",
                filter("{\"property\":\"locationCode\",\"value\":\"A-01-01,A-01-02,PD-01\"}"));
        JsonNode rows = page.get("rows");
        // one entry per location (stock without a container) and per container, however many rows each holds
        assertThat(page.get("total").asInt()).isEqualTo(2);
        // S4 and S5 give no entry, so the two entries are location A-01-01 and container C0002.
        assertThat(rows.size()).isEqualTo(2);
        Map<String, JsonNode> byCode = new HashMap<>();
        // An entry without a container has a missing or empty lpnNo, so its key ends in a bare
        // slash.
        rows.forEach(r -> byCode.put(r.get("locationCode").asText() + "/" + r.path("lpnNo").asText(), r));
        JsonNode location = byCode.get("A-01-01/");
        assertThat(location.get("kindsNum").asInt()).isEqualTo(2);
        // Two kinds of goods on A-01-01: 10 + 5 = 15.
        assertThat(location.get("totalQty").asLong()).isEqualTo(15);
        assertThat(location.get("locationName").asText()).isEqualTo("Flat A 01-01");
        JsonNode container = byCode.get("A-01-02/C0002");
        assertThat(container.get("kindsNum").asInt()).isEqualTo(2);
        // The container entry lists both of the rows it holds.
        assertThat(ids(container.get("stockList"))).containsExactlyInAnyOrder("S3", "S6");
        assertThat(container.get("stockList").get(0).get("projectName").asText()).isEqualTo("Project One");

        // stock on a location code the store does not know is left out instead of failing the page
        stock("S7", "L4", "", 3, Map.of("LOCATION_CODE_", "Z-99"));
        assertThat(post("/wmsStock/v1/queryInventoryPage", filter("{\"property\":\"locationCode\",\"value\":\"Z-99\"}"))
                .get("rows")).isEmpty();
    }

    @Test
    void goodsInventoryPageGivesOneRowPerLocationWithItsStock() {
        // P2 counts by goods (stocktake strategy "goods"), P1 by location
        stock("S1", "L5", "C0005", 10, Map.of("PROJECT_ID_", "P2", "REGION_ID_", "R2"));
        // S1 and S2 share container C0005 on L5 (B-01-01) in project P2; S3 lies on L1 (A-01-01)
        // in project P1.
        stock("S2", "L5", "C0005", 4, Map.of("PROJECT_ID_", "P2", "REGION_ID_", "R2", "GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S3", "L1", "C0001", 3, Map.of());
        JsonNode page = post("/wmsStock/v1/queryGoodsInventoryPage",
                filter("{\"property\":\"locationCode\",\"value\":\"B-01-01,A-01-01\"}"));
        JsonNode rows = page.get("rows");
        // One row per location, whichever counting strategy its project uses, each listing its own
        // stock.
        assertThat(rows.size()).isEqualTo(2);
        Map<String, JsonNode> byCode = new HashMap<>();
        rows.forEach(r -> byCode.put(r.get("locationCode").asText(), r));
        assertThat(ids(byCode.get("B-01-01").get("inventoryStockList"))).containsExactlyInAnyOrder("S1", "S2");
        assertThat(byCode.get("B-01-01").get("locationName").asText()).isEqualTo("Stand B 01-01");
        assertThat(ids(byCode.get("A-01-01").get("inventoryStockList"))).containsExactly("S3");
    }

    // ---------------------------------------------------------------- queryStocks

    @Test
    void queryStocksFiltersByContainerCentreAndProjectButNotRegion() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 10, Map.of());
        stock("S3", "L3", "C0001", 0, Map.of());
        stock("S4", "L4", "C0001", 5, Map.of("PROJECT_ID_", "P2"));
        // Only S1 passes: S2 is in another container, S3 is empty and S4 belongs to P2; regionIds
        // R9 matches no row, yet it filters nothing out.
        String body = "{\"page\":1,\"pageSize\":50,\"containerCodes\":[\"C0001\"],\"whcenterIds\":[\"WH1\"],\"projectIds\":[\"P1\"],\"regionIds\":[\"R9\"]}";
        JsonNode page = post("/wmsStock/v1/queryStocks", body);
        assertThat(ids(page)).containsExactly("S1");
        // The open endpoint takes the same body and wraps the page in value.
        JsonNode open = post(OPEN + "queryStocks", body);
        assertThat(open.get("state").asBoolean()).isTrue();
        assertThat(open.get("value").get("total").asInt()).isEqualTo(1);
        assertThat(open.get("value").get("rows").get(0).get("lpnNo").asText()).isEqualTo("C0001");
        // With container codes alone, S4 of P2 comes back; the empty S3 still stays out.
        assertThat(ids(post("/wmsStock/v1/queryStocks", "{\"containerCodes\":[\"C0001\",\"C0002\"]}")))
                .containsExactlyInAnyOrder("S1", "S2", "S4");
    }

    // ---------------------------------------------------------------- point lookups by id, container, location, box and barcode

    @Test
    void pointLookupsByIdContainerLocationAndBox() {
        stock("S1", "L1", "C0001", 10, Map.of("BOX_NO_", "BX1"));
        stock("S2", "L2", "C0002", 4, Map.of("BOX_NO_", "BX2", "OWNER_BATCH_NO_", "B2"));
        stock("S3", "L2", "C0001", 0, Map.of("BOX_NO_", "BX1"));
        stock("S4", "L3", "C0003", 20, Map.of("GOODS_ID_", "G2", "OWNER_BATCH_NO_", "B2"));

        // S1 and S3 share box BX1 and container C0001, but S3 is empty; S2 holds batch B2; S4
        // holds goods G2 with batch B2 and 20 pieces.
        assertThat(get("/wmsStock/v1/getDetail?id=S2").get("value").get("totalQty").asLong()).isEqualTo(4);
        // The usable lookup leaves out the empty S3.
        assertThat(ids(get("/wmsStock/v1/queryUseStockByLpnNo?containerCode=C0001"))).containsExactly("S1");
        // A comma-separated list of containers; S3 stays out here too.
        assertThat(ids(get("/wmsStock/v1/queryByLpnNo?containerCode=C0001,C0002"))).containsExactlyInAnyOrder("S1", "S2");
        assertThat(ids(get("/wmsStock/v1/queryUseStockByLocationCode?locationCode=A-01-02"))).containsExactly("S2");
        // by location code or location id
        assertThat(ids(get("/wmsStock/v1/queryByLocation?locationCode=A-01-01,L3"))).containsExactlyInAnyOrder("S1", "S4");
        assertThat(ids(get("/wmsStock/v1/queryByLocation?locationCode="))).isEmpty();
        // S3 is also in box BX1 but is empty, so only S1 is found.
        assertThat(ids(get("/wmsStock/v1/queryByBoxNo?boxNo=BX1"))).containsExactly("S1");
        assertThat(get("/wmsStock/v1/queryByBoxNo?boxNo=").get("message").asText()).isEqualTo("WMS_80E07AF1");
        // by ids: no quantity filter
        assertThat(ids(post("/wmsStock/v1/queryStockByIds", List.of("S1", "S3")))).containsExactlyInAnyOrder("S1", "S3");
        assertThat(ids(post("/wmsStock/v1/queryStockByIds", List.of()))).isEmpty();
        // Lookups by location codes and by containers do leave out the empty S3.
        assertThat(ids(post("/wmsStock/v1/queryStockByLocationCodes", List.of("A-01-02")))).containsExactly("S2");
        assertThat(ids(post("/wmsStock/v1/queryStockByLpnNos", List.of("C0001")))).containsExactly("S1");
        assertThat(ids(post("/wmsStock/v1/queryStockByLocationCodes", List.of()))).isEmpty();
        assertThat(ids(post("/wmsStock/v1/queryStockByLpnNos", List.of()))).isEmpty();
        // bare lists, codes ordered by quantity
        assertThat(ids(get("/wmsStock/v1/getLocationCodesByProjectIdAndBatchNo?projectId=P1&batchNo=B2")))
                .containsExactly("A-01-03", "A-01-02");
        // Without a batch, all of P1's locations come back, largest first: A-01-03 with 20,
        // A-01-01 with 10, A-01-02 with 4 plus the empty S3.
        assertThat(ids(get("/wmsStock/v1/getLocationCodesByProjectIdAndBatchNo?projectId=P1")))
                .containsExactly("A-01-03", "A-01-01", "A-01-02");
        // S4 holds G2, so A-01-03 is not listed for G1.
        assertThat(ids(get("/wmsStock/v1/getLocationCodesByGoodsId?goodsId=G1"))).containsExactly("A-01-01", "A-01-02");
    }

    @Test
    void currentProjectLookupsKeepToTheProjectOfTheRequest() {
        stock("S1", "L1", "C0001", 10, Map.of("BOX_NO_", "BX1", "OUT_LOCK_QTY_", 2));
        stock("S2", "L1", "C0001", 4, Map.of("BOX_NO_", "BX1", "PROJECT_ID_", "P2", "FROZEN_QTY_", 1));
        stock("S3", "L1", "C0002", 0, Map.of("BOX_NO_", "BX1"));

        // S1 is in P1, S2 in P2 and S3 is empty; the request's project is P1, so only S1 matches.
        assertThat(ids(get("/wmsStock/v1/queryCurrentProjectByLpnNo?containerCode=C0001"))).containsExactly("S1");
        assertThat(ids(get("/wmsStock/v1/queryCurrentProjectByBoxNo?boxNo=BX1"))).containsExactly("S1");
        assertThat(ids(get("/wmsStock/v1/queryCurrentProjectByLocation?locationCode=A-01-01"))).containsExactly("S1");
        // the page, like the list, leaves out the empty row
        assertThat(ids(post("/wmsStock/v1/queryCurrentProjectByLocationPage?locationCode=A-01-01", filter(""))))
                .containsExactly("S1");
        JsonNode stat = get("/wmsStock/v1/queryCurrentProjectByLocationStat?locationCode=A-01-01").get("value");
        assertThat(stat.get("totalQty").asLong()).isEqualTo(10);
        assertThat(stat.get("outLockQty").asLong()).isEqualTo(2);
        // Usable is the total minus the out-lock: 10 − 2 = 8.
        assertThat(stat.get("usageQty").asLong()).isEqualTo(8);
        assertThat(ids(get(OPEN + "queryCurrentProjectByLpnNo?containerCode=C0001"))).containsExactly("S1");
        assertThat(ids(get(OPEN + "queryCurrentProjectByBoxNo?boxNo=BX1"))).containsExactly("S1");

        // without a current project every project is read
        headers.remove("X-Project-Id");
        // Without the project header, S2 of P2 joins S1.
        assertThat(ids(get("/wmsStock/v1/queryCurrentProjectByLpnNo?containerCode=C0001"))).containsExactlyInAnyOrder("S1", "S2");
        stat = get("/wmsStock/v1/queryCurrentProjectByLocationStat?locationCode=A-01-01").get("value");
        assertThat(stat.get("totalQty").asLong()).isEqualTo(14);
        // 14 − 2 out-lock − 1 frozen = 11.
        assertThat(stat.get("usageQty").asLong()).isEqualTo(11);
        // An empty box number gives an empty list rather than an error.
        assertThat(ids(get("/wmsStock/v1/queryCurrentProjectByBoxNo?boxNo="))).isEmpty();
    }

    @Test
    void barcodeLookupsMatchGoodsBatchBoxAndOwner() {
        stock("S1", "L1", "C0001", 10, Map.of("BOX_NO_", "BX1", "OUT_LOCK_QTY_", 3));
        stock("S2", "L2", "C0002", 4, Map.of("BOX_NO_", "BX2", "OWNER_BATCH_NO_", "B2"));
        stock("S3", "L3", "C0003", 6, Map.of("OWNER_ID_", "O2", "GOODS_ID_", "G3"));
        stock("S4", "L4", "C0004", 6, Map.of("PROJECT_ID_", "P2"));

        // Every row keeps goods code SKU1, even S3 and S4, whose goods id, owner or project
        // differ, so the plain barcode finds all four.
        assertThat(ids(get("/wmsStock/v1/queryByBarcode?barcode=SKU1"))).containsExactlyInAnyOrder("S1", "S2", "S3", "S4");
        // A code|batch barcode matches the batch too: only S2 holds B2.
        assertThat(ids(get("/wmsStock/v1/queryByBarcode?barcode=SKU1|B2"))).containsExactly("S2");
        // A barcode that is only a comma is refused.
        assertThat(get("/wmsStock/v1/queryByBarcode?barcode=,").get("message").asText()).isEqualTo("WMS_862387C3");
        // current project P1; an owner code replaces the owner of the barcode
        assertThat(ids(get("/wmsStock/v1/queryCurrentProjectByBarcode?barcode=SKU1"))).containsExactlyInAnyOrder("S1", "S2", "S3");
        // ownerCode O2 leaves only S3, the one row of owner O2.
        assertThat(ids(get("/wmsStock/v1/queryCurrentProjectByBarcode?barcode=SKU1&ownerCode=O2"))).containsExactly("S3");
        // An empty barcode together with a box number finds the stock in that box.
        assertThat(ids(get("/wmsStock/v1/queryCurrentProjectByBarcode?barcode=&boxNo=BX2"))).containsExactly("S2");
        // An empty barcode without a box number is refused.
        assertThat(get("/wmsStock/v1/queryCurrentProjectByBarcode?barcode=").get("state").asBoolean()).isFalse();
        JsonNode page = post("/wmsStock/v1/queryCurrentProjectByBarcodePage?barcode=SKU1&ownerCode=O1", filter(""));
        // ownerCode O1 leaves out S3, which belongs to O2.
        assertThat(ids(page)).containsExactlyInAnyOrder("S1", "S2");
        JsonNode stat = get("/wmsStock/v1/queryCurrentProjectByBarcodeStat?barcode=SKU1|B1").get("value");
        // Batch B1 in P1 matches S1 and S3: 10 + 6 = 16, of which 16 − 3 = 13 is usable.
        assertThat(stat.get("totalQty").asLong()).isEqualTo(16);
        assertThat(stat.get("usageQty").asLong()).isEqualTo(13);
    }

    @Test
    void moveLookupByContainerChecksTheContainerWhenAsked() {
        stock("S1", "L1", "C0001", 10, Map.of());
        assertThat(ids(get("/wmsStock/v1/queryMoveByLpnNo?containerCode=C0001"))).containsExactly("S1");
        // the container must be free and loaded
        assertThat(get("/wmsStock/v1/queryMoveByLpnNo?containerCode=C0001&verify=true").get("message").asText())
                .isEqualTo("WMS_4D18B200");
        // Once its load status is USAGE, the container passes the check.
        jdbc.update("UPDATE WMS_CONTAINERS SET LOAD_STATUS_ = 'USAGE' WHERE CODE_ = 'C0001'");
        assertThat(ids(get("/wmsStock/v1/queryMoveByLpnNo?containerCode=C0001&verify=true"))).containsExactly("S1");
        // A usage status of OUT_ORDER makes it fail again, with a different message.
        jdbc.update("UPDATE WMS_CONTAINERS SET USAGE_STATUS_ = 'OUT_ORDER' WHERE CODE_ = 'C0001'");
        assertThat(get("/wmsStock/v1/queryMoveByLpnNo?containerCode=C0001&verify=true").get("message").asText())
                .isEqualTo("WMS_E7F18622");
        // An unknown container is refused, with its code appended to the message.
        assertThat(get("/wmsStock/v1/queryMoveByLpnNo?containerCode=NOPE&verify=true").get("message").asText())
                .isEqualTo("WMS_8A3D2CC5NOPE");
    }

    @Test
    void openPointLookupsAnswerOpenDtos() {
        stock("S1", "L1", "C0001", 10, Map.of("OWNER_BATCH_NO_", "B7"));
        // S2 shares container C0001 but is empty.
        stock("S2", "L2", "C0001", 0, Map.of());

        JsonNode detail = get(OPEN + "getDetail?id=S1");
        assertThat(detail.get("value").get("lpnNo").asText()).isEqualTo("C0001");
        assertThat(detail.get("value").get("totalQty").asLong()).isEqualTo(10);
        // An unknown id gives state false and a message instead of an empty value.
        JsonNode missing = get(OPEN + "getDetail?id=NOPE");
        assertThat(missing.get("state").asBoolean()).isFalse();
        assertThat(missing.get("message").asText()).isEqualTo("库存不存在");
        assertThat(ids(get(OPEN + "queryUseStockByLpnNo?containerCode=C0001"))).containsExactly("S1");
        assertThat(ids(get(OPEN + "queryUseStockByLocationCode?locationCode=A-01-01"))).containsExactly("S1");
        assertThat(ids(get(OPEN + "getLocationCodesByProjectIdAndBatchNo?projectId=P1&batchNo=B7"))).containsExactly("A-01-01");
        assertThat(ids(get(OPEN + "getLocationCodesByGoodsId?goodsId=G1"))).containsExactly("A-01-01");
        // Lookup by ids returns the empty S2 as well; the lookups by containers and codes leave it
        // out.
        assertThat(ids(post(OPEN + "queryStockByIds", List.of("S1", "S2")))).containsExactlyInAnyOrder("S1", "S2");
        assertThat(ids(post(OPEN + "queryStockByIds", List.of()))).isEmpty();
        assertThat(ids(post(OPEN + "queryStockByLpnNos", List.of("C0001")))).containsExactly("S1");
        assertThat(ids(post(OPEN + "queryStockByLpnNos", List.of()))).isEmpty();
        // A-01-02 holds only the empty S2, so only S1 comes back.
        assertThat(ids(post(OPEN + "queryStockByLocationCodes", List.of("A-01-01", "A-01-02")))).containsExactly("S1");
        JsonNode lines = get(OPEN + "getCloutInInfoByWmsTaskNo?containerNo=C0001");
        // usageQty is the full 10, since S1 has no lock.
        assertThat(lines.get("value").get(0).get("usageQty").asLong()).isEqualTo(10);
    }

    // ---------------------------------------------------------------- queryOutStock, verifyContainerWmsStock and other checks

    @Test
    void queryOutStockMatchesAnyOfTheRequestedLines() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 5, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S3", "L3", "C0003", 5, Map.of("GOODS_STATE_", "99"));
        stock("S4", "L4", "C0004", 0, Map.of());
        // The lines are ORed: the first matches S1 (S3 has goods state 99 and S4 is empty), the
        // second matches S2 by G2 in C0002.
        String body = "[{\"projectId\":\"P1\",\"goodsId\":\"G1\",\"goodsState\":\"00\"},{\"goodsId\":\"G2\",\"containerCode\":\"C0002\"}]";
        assertThat(ids(post("/wmsStock/v1/queryOutStock", body))).containsExactlyInAnyOrder("S1", "S2");
        assertThat(ids(post(OPEN + "queryOutStock", body))).containsExactlyInAnyOrder("S1", "S2");
        // no lines: no condition at all
        assertThat(ids(post("/wmsStock/v1/queryOutStock", "[]"))).containsExactlyInAnyOrder("S1", "S2", "S3", "S4");
    }

    @Test
    void verifyContainerStockSkipsLockedVirtualAndDisabledContainers() {
        // Container goods of owner D1 under project -1, shared by every row below.
        Map<String, Object> container = Map.of("GOODS_CODE_", "CNT-STD", "GOODS_ID_", "G5", "PROJECT_ID_", "-1", "OWNER_ID_", "D1");
        stock("S1", "L1", "C0001", 1, container);
        stock("S2", "L2", "C0002", 1, container);
        stock("S3", "L10", "C0003", 1, container);
        stock("S4", "L3", "C0010", 1, container);
        // A copy, so that only S5 carries the out-lock.
        Map<String, Object> locked = new HashMap<>(container);
        locked.put("OUT_LOCK_QTY_", 1);
        stock("S5", "L4", "C0004", 1, locked);
        String body = "{\"whcenterId\":\"WH1\",\"goodsCode\":\"CNT-STD\",\"totalQty\":%d}";
        JsonNode one = post("/wmsStock/v1/verifyContainerWmsStock", String.format(body, 1));
        // Of the five rows only S1 and S2 can be handed out; S5 is locked, and S3 and S4 are left
        // out as well.
        assertThat(one.get("state").asBoolean()).isTrue();
        // one wanted, one more returned as spare
        assertThat(ids(one)).containsExactlyInAnyOrder("S1", "S2");
        // Three are wanted but only two are available, so the check fails.
        JsonNode three = post("/wmsStock/v1/verifyContainerWmsStock", String.format(body, 3));
        assertThat(three.get("state").asBoolean()).isFalse();
        assertThat(three.get("message").asText()).isEqualTo("WMS_11752407");
        // Asking for two succeeds on the open endpoint, which is exactly the two available rows.
        assertThat(post(OPEN + "verifyContainerWmsStock", String.format(body, 2)).get("state").asBoolean()).isTrue();
        JsonNode openThree = post(OPEN + "verifyContainerWmsStock", String.format(body, 3));
        assertThat(openThree.get("state").asBoolean()).isFalse();
        assertThat(openThree.get("message").asText()).isEqualTo("WMS_11752407");
    }

    @Test
    void barcodeCheckAndInboundLinesOfAContainer() {
        stock("S1", "L1", "C0001", 10, Map.of("BOX_NO_", "BX1", "OUT_LOCK_QTY_", 4));
        stock("S2", "L1", "C0001", 3, Map.of("BOX_NO_", "BX2", "GOODS_ID_", "G2", "GOODS_CODE_", "SKU2", "OUT_LOCK_QTY_", 3));
        assertThat(post("/wmsStock/v1/checkBarcodeInfoExist", "{\"goodsCode\":\"SKU1\",\"boxNo\":\"BX1\",\"qty\":10}")
                .get("value").get("id").asText()).isEqualTo("S1");
        assertThat(post("/wmsStock/v1/checkBarcodeInfoExist", "{\"goodsCode\":\"SKU1\",\"boxNo\":\"BX1\",\"qty\":9}")
                .get("value").isNull()).isTrue();
        stock("S3", "L3", "C0003", 10, Map.of("BOX_NO_", "BX1"));
        assertThat(post("/wmsStock/v1/checkBarcodeInfoExist", "{\"goodsCode\":\"SKU1\",\"boxNo\":\"BX1\",\"qty\":10}")
                .get("value").get("id").asText()).isIn("S1", "S3");
        assertThat(post("/wmsStock/v1/checkBarcodeInfoExist", "{\"goodsCode\":\"SKU1\",\"qty\":9}").get("message").asText())
                .isEqualTo("WMS_80E07AF1");

        // only usable lines; null when the container holds no stock
        JsonNode lines = get("/wmsStock/v1/getCloutInInfoByWmsTaskNo?containerNo=C0001");
        // S2's 3 are all out-locked, so only the SKU1 line is left, with 10 − 4 = 6.
        assertThat(lines.size()).isEqualTo(1);
        assertThat(lines.get(0).get("goodsCode").asText()).isEqualTo("SKU1");
        assertThat(lines.get(0).get("qty").asLong()).isEqualTo(6);
        // C0002 holds no stock, so the answer is null rather than an empty list.
        assertThat(get("/wmsStock/v1/getCloutInInfoByWmsTaskNo?containerNo=C0002").isNull()).isTrue();
    }

    @Test
    void moveCheckRefusesLockedOrCountedStock() {
        Map<String, Object> noLpn = new HashMap<>();
        noLpn.put("LPN_NO_", null);
        // S1 and S2 lie on L1 without a container; S2 is out-locked, and its goods name appears in
        // the refusal.
        stock("S1", "L1", null, 10, noLpn);
        Map<String, Object> lockedNoLpn = new HashMap<>(noLpn);
        lockedNoLpn.put("OUT_LOCK_QTY_", 2);
        lockedNoLpn.put("GOODS_NAME_", "Locked bolt");
        stock("S2", "L1", null, 5, lockedNoLpn);
        // S3, in container C0002 on L2, is fully counted.
        stock("S3", "L2", "C0002", 5, Map.of("STOCKTAKE_QTY_", 5, "GOODS_NAME_", "Counted bolt"));
        String path = "/wmsStock/v1/checkMoveStockByLocation?whCenterId=WH1&projectId=P1&locationCode=";

        JsonNode locked = get(path + "A-01-01");
        // Checking every stock on A-01-01 runs into the out-locked S2.
        assertThat(locked.get("state").asBoolean()).isFalse();
        assertThat(locked.get("message").asText()).isEqualTo("WMS_8B0409B5Locked bolt");
        // only the chosen stock counts
        assertThat(get(path + "A-01-01&moveStockIds=S1").get("value").asText()).isEqualTo("WMS_9BD552BE");
        // An id that is not on the location is refused.
        assertThat(get(path + "A-01-01&moveStockIds=S9").get("message").asText()).isEqualTo("WMS_2F6FA2F0");
        // Two locations at once; the counted S3 on A-01-02 fails the check.
        assertThat(get(path + "A-01-02,A-01-03").get("message").asText()).isEqualTo("WMS_9BDA258DCounted bolt");
        // The open endpoint passes without a projectId.
        assertThat(get(OPEN + "checkMoveStockByLocation?whCenterId=WH1&locationCode=A-01-01&moveStockIds=S1").get("state").asBoolean())
                .isTrue();
    }

    @Test
    void moveCheckOfOneLocationChecksTheContainerStandingOnIt() {
        // C0006 stands on B-01-02 (L6) in the store
        stock("S1", "L6", "C0006", 5, Map.of("STOCKTAKE_QTY_", 5, "GOODS_NAME_", "Counted bolt"));
        // Only the location code is given, yet the counted stock in the container standing there
        // still fails the check.
        JsonNode refused = get("/wmsStock/v1/checkMoveStockByLocation?whCenterId=WH1&locationCode=B-01-02&moveStockIds=S1");
        assertThat(refused.get("state").asBoolean()).isFalse();
        assertThat(refused.get("message").asText()).isEqualTo("WMS_9BDA258DCounted bolt");
    }

    @Test
    void containerLockStatusGivesTheFirstReason() {
        // S1 and S2 are out-locked, S3 is fully counted and S4 is free; C0004 holds no stock.
        stock("S1", "L1", "C0009", 10, Map.of("OUT_LOCK_QTY_", 2));
        stock("S2", "L2", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2));
        stock("S3", "L3", "C0002", 10, Map.of("STOCKTAKE_QTY_", 10));
        stock("S4", "L4", "C0003", 10, Map.of());
        // C0009 has an open pick task; C0001's pick task is finished
        assertThat(get("/wmsStock/v1/queryContainerLockStatus?containerCode=C0009").get("value").asText()).isEqualTo("WMS_3DA5E90A");
        // C0001's out-lock has a finished pick task, so its reason differs from C0009's.
        assertThat(get("/wmsStock/v1/queryContainerLockStatus?containerCode=C0001").get("value").asText()).isEqualTo("WMS_68AA227A");
        assertThat(get("/wmsStock/v1/queryContainerLockStatus?containerCode=C0002").get("value").asText()).isEqualTo("WMS_3750B70F");
        // No lock and no stock both give an empty reason.
        assertThat(get("/wmsStock/v1/queryContainerLockStatus?containerCode=C0003").get("value").asText()).isEmpty();
        assertThat(get("/wmsStock/v1/queryContainerLockStatus?containerCode=C0004").get("value").asText()).isEmpty();

        // Only stocktake locks count: S2's out-lock in C0001 is not returned.
        assertThat(ids(post("/wmsStock/v1/getStockTakeLockByLpnNos", List.of("C0001", "C0002")))).containsExactly("S3");
        assertThat(ids(post(OPEN + "getStockTakeLockByLpnNos", List.of("C0002", "C0003")))).containsExactly("S3");
        // An empty list of containers gives an empty answer.
        assertThat(ids(post(OPEN + "getStockTakeLockByLpnNos", List.of()))).isEmpty();
    }
}
