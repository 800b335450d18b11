/*
 * Covers the stock-history endpoints: paged and partner queries, detail, two Excel exports, single
 * and batch saves, and the stock endpoints that build history rows from stock snapshots. It also
 * covers the generic copy, updateData and importData. Fixture rows are inserted straight into
 * WMS_STOCK_HISTORY by history(). Outcomes are read back through jdbc or from the JSON envelope,
 * whose state, message and value fields carry the result. Quantity columns go through num() so the
 * checks do not depend on which numeric type the driver returns.
 */
package com.branovik.stock.base;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Stock history: query, export, write and the generic copy / updateData / import. */
class StockHistoryTest extends ApiTestBase {

    private static final String H = "/wmsStockHistory/v1/";
    /**
     * STK is a stock snapshot template: %s is the stock id and %d its total quantity. Its
     * wmsTaskCode, lpnNo and locationCode are the values later expected in the history columns
     * WMS_TASK_CODE_, CONTAINER_CODE_ and CARGO_LOCATIONS_CODE_.
     */
    private static final String STK = "{\"id\":\"%s\",\"whcenterId\":\"WH1\",\"projectId\":\"P1\",\"ownerId\":\"O1\",\"goodsId\":\"G1\","
            + "\"goodsCode\":\"SKU1\",\"goodsName\":\"Bolt\",\"ownerBatchNo\":\"B1\",\"locationCode\":\"A-01-01\",\"lpnNo\":\"C0001\","
            + "\"boxNo\":\"BX1\",\"totalQty\":%d,\"measure\":\"PCS\",\"wmsTaskCode\":\"T1\"}";

    /** Inserts a history row of stock {@code stockId}; {@code extra} overrides or adds columns. */
    private void history(String id, String stockId, String type, long qty, Map<String, Object> extra) {
        // The defaults describe a quantity raised from zero: ORIGINAL_QTY_ 0 and AFTER_QTY_ equal
        // to qty, in centre WH1, project P1 and owner O1.
        Map<String, Object> row = new LinkedHashMap<>(Map.of("ID_", id, "STOCK_ID_", stockId, "TYPE_", type, "QTY_", qty,
                "ORIGINAL_QTY_", 0, "AFTER_QTY_", qty, "WHCENTER_ID_", "WH1", "PROJECT_ID_", "P1", "OWNER_ID_", "O1"));
        row.put("GOODS_CODE_", "SKU1");
        row.put("CREATE_TIME_", java.time.LocalDateTime.now());
        // extra is applied last so it can override any default. In a LinkedHashMap an overridden
        // key keeps its position and only its value changes.
        row.putAll(extra);
        // The column list and the values array both iterate the same map, so they stay in the same
        // order. One placeholder is generated per entry. The keys are spliced in as column names,
        // so every key of extra must be a real column.
        jdbc.update("INSERT INTO WMS_STOCK_HISTORY (" + String.join(", ", row.keySet()) + ") VALUES ("
                + String.join(", ", java.util.Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
    }

    private Map<String, Object> historyRow(String id) {
        return jdbc.queryForMap("SELECT * FROM WMS_STOCK_HISTORY WHERE ID_ = ?", id);
    }

    private List<Map<String, Object>> historyOf(String stockId) {
        // Sorting by TYPE_ makes the order alphabetical by type code, for example inStock before
        // outStock.
        return jdbc.queryForList("SELECT * FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = ? ORDER BY TYPE_", stockId);
    }

    /**
     * Collects each row's id in page order, so containsExactly also checks ordering.
     */
    private static List<String> ids(JsonNode page) {
        List<String> ids = new ArrayList<>();
        page.get("rows").forEach(r -> ids.add(r.get("id").asText()));
        return ids;
    }

    /**
     * querys and params are spliced in as raw JSON. Empty strings give an empty condition list and
     * an empty params object. The request always asks for page 1 of 20.
     */
    private static String filter(String querys, String params) {
        return "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[" + querys + "],\"params\":{" + params + "}}";
    }

    private static final String BY_S1 = "{\"property\":\"stockId\",\"value\":\"S1\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}";

    /**
     * Going through BigDecimal and toString accepts Integer, Long or BigDecimal alike.
     * longValueExact turns 10.00 into 10 but throws on 10.5 or on a value beyond long range, so a
     * fractional quantity fails the test instead of being truncated.
     */
    private static long num(Object value) {
        return new BigDecimal(value.toString()).longValueExact();
    }

    // ---------------------------------------------------------------- query / partnerQuery / getDetail and exports

    @Test
    void queryPagesHistoryOfTheCurrentCentreOrWithItsSubCentres() {
        history("H1", "S1", "inStock", 10, Map.of());
        history("H2", "S2", "inStock", 5, Map.of());
        // H3 is in centre WH2. H4 is in WH2 too but names the current centre WH1 as its owner.
        history("H3", "S1", "outStock", 3, Map.of("WHCENTER_ID_", "WH2"));
        history("H4", "S1", "outStock", 3, Map.of("OWNER_ID_", "WH1", "WHCENTER_ID_", "WH2"));

        // Only H1 matches: H2 belongs to S2, and H3 and H4 are outside the current centre.
        assertThat(ids(post(H + "query", filter(BY_S1, "")))).containsExactly("H1");
        // The sub-centre flag pulls in the WH2 rows, so in this fixture WH2 counts as a sub-centre
        // of WH1.
        assertThat(ids(post(H + "query", filter(BY_S1, "\"containsSubWhcenterData\":true"))))
                .containsExactlyInAnyOrder("H1", "H3", "H4");
        // partner view: owner = the current centre, in every centre
        assertThat(ids(post(H + "partnerQuery", filter("", "")))).containsExactly("H4");
        JsonNode detail = get(H + "getDetail?id=H2").get("value");
        assertThat(detail.get("stockId").asText()).isEqualTo("S2");
        assertThat(detail.get("qty").asInt()).isEqualTo(5);
    }

    @Test
    void exportsWriteTheSelectedHistoryWithTypeLabels() {
        history("H1", "S1", "inStock", 10, Map.of("WAREHOUSE_NAME_", "Warehouse 1", "CONTAINER_CODE_", "C0001",
                "CARGO_LOCATIONS_CODE_", "A-01-01", "BATCH_NO_", "B1"));
        history("H2", "S2", "outStock", 4, Map.of());

        // The export honours the filter, so only H1 (stock S1) is written.
        List<List<String>> sheet = Xlsx.download(rest, headers, H + "exportByFilter", filter(BY_S1, ""));
        // title row, header row, one data row
        assertThat(sheet).hasSize(3);
        assertThat(sheet.get(1)).startsWith("操作类型", "仓库", "货主", "项目", "货物编号", "货物名称", "批次号", "库位编码", "容器编码", "数量");
        // The type code inStock is written as its label. Owner, project and goods name come out
        // blank here although the row has owner and project ids. The quantity 10 is written as
        // text.
        assertThat(sheet.get(2)).containsExactly("入库", "Warehouse 1", "", "", "SKU1", "", "B1", "A-01-01", "C0001", "10");

        // With no conditions, both H1 and H2 are exported.
        List<List<String>> yhp = Xlsx.download(rest, headers, H + "exportByFilterYHP", filter("", ""));
        assertThat(yhp.get(0).get(0)).isEqualTo("分仓出入库明细");
        // Data starts after the title row and the header row. Each of the two type codes gets its
        // own label.
        assertThat(yhp.subList(2, yhp.size())).extracting(r -> r.get(0)).containsExactlyInAnyOrder("入库", "出库");
    }

    // ---------------------------------------------------------------- save / saveBatch and the add-history endpoints

    @Test
    void saveCreatesOrUpdatesAHistoryRowAndSaveBatchWritesMany() {
        // A body without an id creates a row. No centre is sent.
        JsonNode created = post(H + "save", "{\"stockId\":\"S1\",\"type\":\"adjust\",\"qty\":2,\"remark\":\"manual\"}");
        assertThat(created.get("message").asText()).isEqualTo("WMS_164B4888");
        Map<String, Object> row = historyOf("S1").get(0);
        assertThat(row.get("REMARK_")).isEqualTo("manual");
        // The centre is filled in from the caller's context, not from the body.
        assertThat(row.get("WHCENTER_ID_")).isEqualTo("WH1");
        assertThat(row.get("CREATE_BY_")).isEqualTo("U1");

        // Saving again with the row's ID_ updates it in place: one row remains, and its quantity
        // is now 3.
        JsonNode updated = post(H + "save", "{\"id\":\"" + row.get("ID_") + "\",\"stockId\":\"S1\",\"type\":\"adjust\",\"qty\":3}");
        assertThat(updated.get("message").asText()).isEqualTo("WMS_9D6AEA90");
        assertThat(historyOf("S1")).hasSize(1);
        assertThat(num(historyOf("S1").get(0).get("QTY_"))).isEqualTo(3);

        // The batch call returns the same message code as a single create.
        assertThat(post(H + "saveBatch", "[{\"stockId\":\"S2\",\"type\":\"inStock\",\"qty\":1},{\"stockId\":\"S2\",\"type\":\"outStock\",\"qty\":1}]")
                .get("message").asText()).isEqualTo("WMS_164B4888");
        // Both rows are written. Their order here comes from the TYPE_ sort, not from insertion.
        assertThat(historyOf("S2")).extracting(r -> r.get("TYPE_")).containsExactly("inStock", "outStock");
        // The open batch path accepts the same list shape.
        assertThat(post("/openApi/stock/history/v1/saveBatch", "[{\"stockId\":\"S3\",\"type\":\"thaw\",\"qty\":1}]")
                .get("state").asBoolean()).isTrue();
        assertThat(historyOf("S3")).extracting(r -> r.get("TYPE_")).containsExactly("thaw");
    }

    @Test
    void addStockHistoriesLogsEachStockAsRemovedInFull() {
        // OUT_STOCK maps to the history type outStock, and the snapshot's whole total counts as
        // removed.
        JsonNode ok = post("/wmsStock/v1/addStockHistoriesBatch", "{\"wmsStocks\":[" + String.format(STK, "S1", 10)
                + "],\"historyTypeDict\":\"OUT_STOCK\",\"remark\":\"r\",\"bizNo\":\"BIZ-1\"}");
        assertThat(ok.get("state").asBoolean()).isTrue();
        Map<String, Object> row = historyOf("S1").get(0);
        assertThat(row.get("TYPE_")).isEqualTo("outStock");
        // A full removal is recorded as original 10, moved 10, after 0.
        assertThat(num(row.get("ORIGINAL_QTY_"))).isEqualTo(10);
        assertThat(num(row.get("QTY_"))).isEqualTo(10);
        assertThat(num(row.get("AFTER_QTY_"))).isEqualTo(0);
        assertThat(row.get("BIZ_NO_")).isEqualTo("BIZ-1");
        // The task code and the container and location codes are copied from the snapshot fields
        // wmsTaskCode, lpnNo and locationCode.
        assertThat(row.get("WMS_TASK_CODE_")).isEqualTo("T1");
        assertThat(row.get("CONTAINER_CODE_")).isEqualTo("C0001");
        assertThat(row.get("CARGO_LOCATIONS_CODE_")).isEqualTo("A-01-01");
        assertThat(row.get("REMARK_")).isEqualTo("r");
        // no bizNo: none, the task code is kept in its own column
        post("/openApi/stock/operate/v1/addStockHistories", "{\"wmsStocks\":[" + String.format(STK, "S2", 4)
                + "],\"historyTypeDict\":\"IN_STOCK\"}");
        Map<String, Object> open = historyOf("S2").get(0);
        assertThat(open.get("TYPE_")).isEqualTo("inStock");
        assertThat(num(open.get("QTY_"))).isEqualTo(4);
        // Without bizNo, BIZ_NO_ stays null even though a task code is present.
        assertThat(open.get("BIZ_NO_")).isNull();
        assertThat(open.get("WMS_TASK_CODE_")).isEqualTo("T1");
        // no stocks: nothing written
        assertThat(post("/wmsStock/v1/addStockHistoriesBatch", "{\"wmsStocks\":[],\"historyTypeDict\":\"OUT_STOCK\"}")
                .get("state").asBoolean()).isTrue();
        // The empty call wrote nothing: the only two rows are those for S1 and S2.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK_HISTORY", Integer.class)).isEqualTo(2);
    }

    @Test
    void addStockLockHistoryLogsALockWithoutQuantityChange() {
        // businessTypeEnum is given as T202, and remark is an empty string.
        String lock = "{\"wmsStock\":" + String.format(STK, "S1", 10) + ",\"historyTypeDict\":\"OUT_LOCK\",\"businessTypeEnum\":\"T202\","
                + "\"bizNo\":\"SO-1\",\"totalQty\":10,\"lockQty\":6,\"remark\":\"\"}";
        assertThat(post("/wmsStock/v1/addStockLockHistory", lock).get("state").asBoolean()).isTrue();
        Map<String, Object> row = historyOf("S1").get(0);
        assertThat(row.get("TYPE_")).isEqualTo("outLock");
        // A lock moves no stock: qty is 0, and original and after both equal the total of 10.
        assertThat(num(row.get("QTY_"))).isEqualTo(0);
        assertThat(num(row.get("ORIGINAL_QTY_"))).isEqualTo(10);
        assertThat(num(row.get("AFTER_QTY_"))).isEqualTo(10);
        // The business type is stored as 202 rather than the enum name T202.
        assertThat(row.get("BUSINESS_TYPE_")).isEqualTo("202");
        assertThat(row.get("BIZ_NO_")).isEqualTo("SO-1");
        // no remark: lock text (lock types) or unlock text (others) followed by the locked quantity
        assertThat(row.get("REMARK_")).isEqualTo("WMS_C1C00484" + 6);

        // The first entry has no remark and no bizNo. The second supplies its own remark.
        String batch = "[{\"wmsStock\":" + String.format(STK, "S2", 5) + ",\"historyTypeDict\":\"OUT_UNLOCK\",\"totalQty\":5,\"lockQty\":5},"
                + "{\"wmsStock\":" + String.format(STK, "S3", 7) + ",\"historyTypeDict\":\"STOCKTAKE_LOCK\",\"totalQty\":7,\"lockQty\":7,\"remark\":\"count\"}]";
        assertThat(post("/wmsStock/v1/addStockLockHistoryBatch", batch).get("state").asBoolean()).isTrue();
        Map<String, Object> unlock = historyOf("S2").get(0);
        assertThat(unlock.get("TYPE_")).isEqualTo("outUnLock");
        // The unlock text is followed by that entry's lockQty of 5.
        assertThat(unlock.get("REMARK_")).isEqualTo("WMS_B651D443" + 5);
        // no bizNo given: none kept (the task code is not used here)
        assertThat(unlock.get("BIZ_NO_")).isNull();
        // Without businessTypeEnum, BUSINESS_TYPE_ is left null.
        assertThat(unlock.get("BUSINESS_TYPE_")).isNull();
        // A supplied remark is kept as is, with no quantity appended.
        assertThat(historyOf("S3").get(0).get("REMARK_")).isEqualTo("count");
    }

    // ---------------------------------------------------------------- generic copy / updateData / importData

    @Test
    void copyAndUpdateDataMaintainHistoryRows() {
        history("H1", "S1", "inStock", 10, Map.of("REMARK_", "first", "BIZ_NO_", "B-1"));
        // ignoreFields uses the property name remark, which clears the REMARK_ column in the copy.
        assertThat(get(H + "copy?id=H1&ignoreFields=remark").get("message").asText()).isEqualTo("WMS_20A49536");
        List<Map<String, Object>> rows = historyOf("S1");
        assertThat(rows).hasSize(2);
        Map<String, Object> copy = rows.stream().filter(r -> !"H1".equals(r.get("ID_"))).findFirst().orElseThrow();
        assertThat(copy.get("REMARK_")).isNull();
        // All columns that were not ignored are copied, including BIZ_NO_ and QTY_.
        assertThat(copy.get("BIZ_NO_")).isEqualTo("B-1");
        assertThat(num(copy.get("QTY_"))).isEqualTo(10);
        JsonNode missing = get(H + "copy?id=NOPE");
        // An unknown id reports failure in state as well as through the message code.
        assertThat(missing.get("state").asBoolean()).isFalse();
        assertThat(missing.get("message").asText()).isEqualTo("WMS_7C6E9C1C");

        // The value is set on both listed rows.
        assertThat(get(H + "updateData?ids=H1," + copy.get("ID_") + "&field=REMARK_&value=fixed").get("message").asText())
                .isEqualTo("WMS_33130F5C");
        assertThat(historyOf("S1")).extracting(r -> r.get("REMARK_")).containsOnly("fixed");
        // A field containing = and a comma is refused. H1 keeps the remark written just before.
        JsonNode invalid = get(H + "updateData?ids=H1&field=REMARK_=1,TYPE_&value=x");
        assertThat(invalid.get("state").asBoolean()).isFalse();
        assertThat(historyRow("H1").get("REMARK_")).isEqualTo("fixed");
    }

    @Test
    void importDataSavesOrUpdatesRowsNamedByProperty() {
        // H1 starts with remark old and quantity 10.
        history("H1", "S1", "inStock", 10, Map.of("REMARK_", "old"));
        // The first array is the header row and names bean properties rather than columns.
        // unknownColumn matches no property and must not break the import.
        byte[] xlsx = Xlsx.workbook(
                new Object[]{"id", "stockId", "type", "goodsCode", "qty", "remark", "unknownColumn"},
                new Object[]{"H1", "S1", "inStock", "SKU1", 12, "new", "x"},
                new Object[]{null, "S5", "outStock", "SKU2", 3, null, null});
        // The upload returns the raw response body, which read() turns into a JSON tree.
        JsonNode res = read(Xlsx.upload(rest, headers, H + "importData", xlsx));
        assertThat(res.get("state").asBoolean()).isTrue();
        assertThat(res.get("message").asText()).isEqualTo("WMS_B6D16A81");
        Map<String, Object> updated = historyRow("H1");
        // The row whose id column holds H1 is updated in place: the remark becomes new and the
        // quantity becomes 12.
        assertThat(updated.get("REMARK_")).isEqualTo("new");
        assertThat(num(updated.get("QTY_"))).isEqualTo(12);
        // The row with a null id is inserted as a new history row for S5.
        Map<String, Object> added = historyOf("S5").get(0);
        assertThat(added.get("TYPE_")).isEqualTo("outStock");
        assertThat(added.get("GOODS_CODE_")).isEqualTo("SKU2");
        assertThat(num(added.get("QTY_"))).isEqualTo(3);
    }

    /**
     * Wraps a parse failure with the raw body as the message, so the unparseable response shows up
     * in the test report.
     */
    private JsonNode read(String json) {
        try {
            return mapper.readTree(json);
        } catch (Exception e) {
            throw new IllegalStateException(json, e);
        }
    }
}
