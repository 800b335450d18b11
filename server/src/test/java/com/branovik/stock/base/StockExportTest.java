/*
 * Checks the Excel exports and imports of the stock, ghost and day-stat controllers. Each file is
 * downloaded through Xlsx.download and read back as rows of cell text. Query bodies use the paged
 * filter shape: ALL has no conditions, and filter adds one EQUAL condition on a property. data
 * turns the rows below a header row into maps from header to text. The header is at row 1 for the
 * titled stock sheets and at row 0 for the generic exports named by property. Test rows come from
 * stock in the base class or from the save and ghostification endpoints.
 */
package com.branovik.stock.base;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * Excel exports of stock and summaries, the generic Excel export / import of the stock, ghost and day-stat
 * controllers, and the stock controller's generic copy / updateData. Every export is read back with POI.
 */
class StockExportTest extends ApiTestBase {

    private static final String S = "/wmsStock/v1/";
    /**
     * Page 1 with 20 rows and no conditions; every data set seeded here fits on that page.
     */
    private static final String ALL = "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[],\"params\":{}}";

    private static String filter(String property, String value) {
        // The JSON is built by concatenation, so property and value must contain no quotes.
        return "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[{\"property\":\"" + property + "\",\"value\":\"" + value
                + "\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}],\"params\":{}}";
    }

    private List<List<String>> export(String path, String body) {
        return Xlsx.download(rest, headers, path, body);
    }

    /** Data rows (below the title and header rows) as maps header → cell text. */
    private static List<Map<String, String>> data(List<List<String>> sheet, int headerRow) {
        List<String> header = sheet.get(headerRow);
        // Short rows are padded with empty text so each map has every header, and cells beyond the
        // header width are dropped.
        return sheet.subList(headerRow + 1, sheet.size()).stream().map(row -> {
            Map<String, String> map = new java.util.LinkedHashMap<>();
            for (int i = 0; i < header.size(); i++) {
                map.put(header.get(i), i < row.size() ? row.get(i) : "");
            }
            return map;
        }).toList();
    }

    private JsonNode upload(String path, byte[] xlsx) {
        try {
            // Checked exceptions from the upload or from JSON parsing are wrapped, so tests need
            // no throws clause.
            return mapper.readTree(Xlsx.upload(rest, headers, path, xlsx));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- stock and summary exports

    @Test
    void stockExportsWriteTheFilteredRows() {
        // S1 carries an outbound lock of 2, 1 frozen, names, box BX1 and CN-1 in PROP1_. S2 is
        // SKU2 in state 99.
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2, "FROZEN_QTY_", 1, "WHCENTER_NAME_", "Warehouse 1",
                "OWNER_NAME_", "Owner One", "PROJECT_NAME_", "Project One", "BOX_NO_", "BX1", "PROP1_", "CN-1"));
        stock("S2", "L2", "C0002", 5, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2", "GOODS_STATE_", "99"));

        // The goodsCode filter keeps S1 only.
        List<List<String>> sheet = export(S + "exportByFilter", filter("goodsCode", "SKU1"));
        // Row 0 is the title, and the header row follows at row 1.
        assertThat(sheet.get(0).get(0)).isEqualTo("WMS_CE2B6C50");
        assertThat(sheet.get(1)).containsExactly("仓库名称", "货主名称", "项目名称", "货物编号", "货物名称", "货物状态", "批次号", "箱号",
                "库位区域", "库位编号", "总库存数量", "出库锁定数量", "冻结数量", "盘点锁定数量", "库存数量", "Container No.", "Case No.", "容器编号");
        List<Map<String, String>> rows = data(sheet, 1);
        assertThat(rows).hasSize(1);
        Map<String, String> s1 = rows.get(0);
        // Usable quantity 7 = total 10 − outbound lock 2 − frozen 1. State 00 is written as its
        // display text, and PROP1_ appears under Container No.
        assertThat(s1).containsEntry("仓库名称", "Warehouse 1").containsEntry("货主名称", "Owner One").containsEntry("项目名称", "Project One")
                .containsEntry("货物编号", "SKU1").containsEntry("货物状态", "良品").containsEntry("批次号", "B1").containsEntry("箱号", "BX1")
                .containsEntry("库位编号", "A-01-01").containsEntry("总库存数量", "10").containsEntry("出库锁定数量", "2")
                .containsEntry("冻结数量", "1").containsEntry("库存数量", "7").containsEntry("Container No.", "CN-1")
                .containsEntry("容器编号", "C0001");

        // YHP: usable quantity derived from the locks
        List<Map<String, String>> yhp = data(export(S + "exportByFilterYHP", ALL), 1);
        // ALL returns both rows, whatever their goods state.
        assertThat(yhp).extracting(r -> r.get("货物编号")).containsExactlyInAnyOrder("SKU1", "SKU2");
        Map<String, String> yhp1 = yhp.stream().filter(r -> r.get("货物编号").equals("SKU1")).findFirst().orElseThrow();
        // This layout adds the unit column and shows the same 10 − 2 − 1 = 7.
        assertThat(yhp1).containsEntry("单位", "PCS").containsEntry("容器编码", "C0001").containsEntry("总库存", "10")
                .containsEntry("出库锁定", "2").containsEntry("冻结", "1").containsEntry("库存数量", "7");
    }

    @Test
    void partnerAndContainerExportsKeepTheirOwnFilters() {
        // S2 and S3 have owner WH1, in centres WH1 and WH2. S4 and S5 are BOX and PALLET goods
        // under project -1.
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "C0002", 5, Map.of("OWNER_ID_", "WH1"));
        stock("S3", "L21", "C0021", 7, Map.of("WHCENTER_ID_", "WH2", "OWNER_ID_", "WH1"));
        stock("S4", "L3", "C0003", 1, Map.of("GOODS_CODE_", "BOX", "GOODS_ID_", "G7", "PROJECT_ID_", "-1"));
        stock("S5", "L4", "C0004", 1, Map.of("GOODS_CODE_", "PALLET", "GOODS_ID_", "G8", "PROJECT_ID_", "-1"));

        List<List<String>> partner = export(S + "exportByPartnerFilter", ALL);
        assertThat(partner.get(0).get(0)).isEqualTo("库存明细表");
        // The partner export returns the two rows owned by WH1, including S3 from centre WH2,
        // although the header centre is WH1.
        assertThat(data(partner, 1)).extracting(r -> r.get("容器编号")).containsExactlyInAnyOrder("C0002", "C0021");

        // Only S4 and S5 appear in the container export.
        assertThat(data(export(S + "exportByContainers", ALL), 1)).extracting(r -> r.get("货物编号"))
                .containsExactlyInAnyOrder("BOX", "PALLET");
        // type=pallet narrows the export to the PALLET row C0004.
        assertThat(data(export(S + "exportByContainers?type=pallet", ALL), 1)).extracting(r -> r.get("容器编号"))
                .containsExactly("C0004");
    }

    @Test
    void summaryExportsAddUpPerGoods() {
        // S1 and S2 are both SKU1, while S3 is SKU2.
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2, "OWNER_NAME_", "Owner One"));
        stock("S2", "L2", "C0002", 5, Map.of("STOCKTAKE_QTY_", 5, "OWNER_NAME_", "Owner One"));
        stock("S3", "L3", "C0003", 4, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2", "OWNER_NAME_", "Owner One"));

        List<List<String>> sheet = export(S + "queryStockSummaryExport", ALL);
        assertThat(sheet.get(0).get(0)).isEqualTo("WMS_C5E447EE");
        List<Map<String, String>> rows = data(sheet, 1);
        assertThat(rows).hasSize(2);
        Map<String, String> sku1 = rows.stream().filter(r -> r.get("货物编号").equals("SKU1")).findFirst().orElseThrow();
        // The SKU1 summary adds S1 and S2: total 10 + 5 = 15, outbound lock 2, stocktake lock 5,
        // usable 15 − 2 − 5 = 8.
        assertThat(sku1).containsEntry("货主名称", "Owner One").containsEntry("总库存数量", "15").containsEntry("出库锁定数量", "2")
                .containsEntry("盘点锁定数量", "5").containsEntry("库存数量", "8").containsEntry("单位", "PCS");

        List<Map<String, String>> yhp = data(export(S + "queryStockSummaryExportYHP", filter("goodsCode", "SKU2")), 1);
        assertThat(yhp).hasSize(1);
        // The summary export of this layout honours the filter, giving SKU2 alone: 4 with no
        // locks.
        assertThat(yhp.get(0)).containsEntry("货物编号", "SKU2").containsEntry("总库存数量", "4").containsEntry("库存数量", "4");
    }

    // ---------------------------------------------------------------- generic copy / updateData, exportByFilter / importData

    @Test
    void stockCopyAndUpdateDataMaintainStockRows() {
        stock("S1", "L1", "C0001", 10, Map.of("BOX_NO_", "BX1"));
        // ignoreFields uses the property names boxNo and lpnNo. Those columns are null in the
        // copy, and everything else is copied, total 10 included.
        assertThat(get(S + "copy?id=S1&ignoreFields=boxNo,lpnNo").get("message").asText()).isEqualTo("WMS_20A49536");
        List<Map<String, Object>> rows = jdbc.queryForList("SELECT * FROM WMS_STOCK WHERE ID_ <> 'S1'");
        assertThat(rows).hasSize(1);
        Map<String, Object> copy = rows.get(0);
        assertThat(copy).containsEntry("GOODS_CODE_", "SKU1").containsEntry("LOCATION_ID_", "L1").containsEntry("PROJECT_ID_", "P1");
        assertThat(copy.get("BOX_NO_")).isNull();
        assertThat(copy.get("LPN_NO_")).isNull();
        assertThat(((Number) copy.get("TOTAL_QTY_")).longValue()).isEqualTo(10);
        JsonNode missing = get(S + "copy?id=NOPE");
        assertThat(missing.get("state").asBoolean()).isFalse();
        assertThat(missing.get("message").asText()).isEqualTo("WMS_7C6E9C1C");

        // ids is comma-separated, so both rows get batch B5.
        assertThat(get(S + "updateData?ids=S1," + copy.get("ID_") + "&field=OWNER_BATCH_NO_&value=B5").get("message").asText())
                .isEqualTo("WMS_33130F5C");
        assertThat(jdbc.queryForList("SELECT OWNER_BATCH_NO_ FROM WMS_STOCK", String.class)).containsOnly("B5");
        // A field holding more than a column name is refused, and S1 keeps B5.
        JsonNode invalid = get(S + "updateData?ids=S1&field=TOTAL_QTY_=0,OWNER_BATCH_NO_&value=B6");
        assertThat(invalid.get("state").asBoolean()).isFalse();
        assertThat(invalid.get("message").asText()).startsWith("Invalid field");
        assertThat(stockRow("S1").get("OWNER_BATCH_NO_")).isEqualTo("B5");
    }

    @Test
    void ghostRowsExportAndImportByPropertyName() {
        stock("S1", "L1", "C0001", 10, Map.of());
        // The container number is sent as the raw body, and the resulting ghost row carries
        // stockId S1.
        post("/wmsStockGhost/v1/ghostification", "C0001");

        // The generic export puts property names in header row 0, and ignoreFields drops the
        // reason and lpnNo columns.
        List<List<String>> sheet = export("/wmsStockGhost/v1/exportByFilter?ignoreFields=reason,lpnNo", filter("stockId", "S1"));
        assertThat(sheet.get(0)).contains("id", "stockId", "goodsCode", "totalQty", "locationCode").doesNotContain("reason", "lpnNo");
        List<Map<String, String>> rows = data(sheet, 0);
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("stockId", "S1").containsEntry("goodsCode", "SKU1").containsEntry("totalQty", "10")
                .containsEntry("locationCode", "A-01-01");

        // Reusing the exported id makes the import update that ghost row.
        String id = rows.get(0).get("id");
        // A row with an id updates only the columns the sheet gives, so GOODS_CODE_ stays SKU1. A
        // row without an id is inserted.
        JsonNode res = upload("/wmsStockGhost/v1/importData", Xlsx.workbook(
                new Object[]{"id", "stockId", "reason", "totalQty"},
                new Object[]{id, "S1", "reviewed", 9},
                new Object[]{null, "S7", "imported", 2}));
        assertThat(res.get("message").asText()).isEqualTo("WMS_B6D16A81");
        Map<String, Object> updated = jdbc.queryForMap("SELECT * FROM WMS_STOCK_GHOST WHERE ID_ = ?", id);
        assertThat(updated.get("REASON_")).isEqualTo("reviewed");
        assertThat(((Number) updated.get("TOTAL_QTY_")).longValue()).isEqualTo(9);
        assertThat(updated.get("GOODS_CODE_")).isEqualTo("SKU1");
        assertThat(jdbc.queryForObject("SELECT REASON_ FROM WMS_STOCK_GHOST WHERE STOCK_ID_ = 'S7'", String.class)).isEqualTo("imported");
    }

    @Test
    void dayStatsExportAndImportByPropertyName() {
        // Two stats are saved; the P2 one is filtered out below.
        post("/wmsStockDayStat/v1/save", "{\"projectId\":\"P1\",\"whcenterId\":\"WH1\",\"ownerId\":\"O1\",\"day\":\"2024-01-31\","
                + "\"dayInitialQty\":100,\"daySurplusQty\":90}");
        post("/wmsStockDayStat/v1/save", "{\"projectId\":\"P2\",\"whcenterId\":\"WH1\",\"day\":\"2024-01-31\",\"dayInitialQty\":5}");

        List<Map<String, String>> rows = data(export("/wmsStockDayStat/v1/exportByFilter", filter("projectId", "P1")), 0);
        assertThat(rows).hasSize(1);
        assertThat(rows.get(0)).containsEntry("projectId", "P1").containsEntry("day", "2024-01-31")
                .containsEntry("dayInitialQty", "100").containsEntry("daySurplusQty", "90");

        // The first row updates the exported stat by its id, and the second, with no id, is
        // inserted with the day given as text.
        JsonNode res = upload("/wmsStockDayStat/v1/importData", Xlsx.workbook(
                new Object[]{"id", "projectId", "whcenterId", "day", "dayInitialQty", "daySurplusQty", "dayInitialWeight"},
                new Object[]{rows.get(0).get("id"), "P1", "WH1", "2024-01-31", 100, 70, 2.5},
                new Object[]{null, "P3", "WH2", "2024-02-01", 8, 6, null}));
        assertThat(res.get("message").asText()).isEqualTo("WMS_B6D16A81");
        Map<String, Object> p1 = jdbc.queryForMap("SELECT * FROM WMS_STOCK_DAY_STAT WHERE ID_ = ?", rows.get(0).get("id"));
        assertThat(new BigDecimal(p1.get("DAY_SURPLUS_QTY_").toString())).isEqualByComparingTo("70");
        assertThat(new BigDecimal(p1.get("DAY_INITIAL_WEIGHT_").toString())).isEqualByComparingTo("2.5");
        Map<String, Object> p3 = jdbc.queryForMap("SELECT * FROM WMS_STOCK_DAY_STAT WHERE PROJECT_ID_ = 'P3'");
        assertThat(p3.get("DAY_").toString()).isEqualTo("2024-02-01");
        assertThat(p3.get("WHCENTER_ID_")).isEqualTo("WH2");
        // 2 saved plus 1 inserted gives 3 rows; the update adds none.
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK_DAY_STAT", Integer.class)).isEqualTo(3);
    }
}
