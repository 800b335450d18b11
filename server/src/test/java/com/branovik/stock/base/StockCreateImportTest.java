/*
 * Drives the stock create and import endpoints over HTTP, then checks the WMS_STOCK, history,
 * ghost and freeze rows through JDBC. Create tests post JSON bodies built by stk with a chosen
 * quantity and any changed fields. Import tests build an .xlsx in memory with upload: the header
 * row is COLUMNS and each data row is an array in that column order. The row method copies a base
 * array and replaces single cells. Starting stock is seeded with stock from the base classes, and
 * the expected names and ids come from the seeded master tables.
 */
package com.branovik.stock.base;

import com.fasterxml.jackson.databind.JsonNode;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Creating and importing stock. */
class StockCreateImportTest extends StockRowsTestBase {

    /** Columns of the import sheet (WmsStockImportVO names) in the order the rows below give them. */
    private static final String[] COLUMNS = {"项目编码", "货主编码", "物料编码", "物料名称", "物料状态", "库位编码", "容器编码",
            "批次号", "箱号", "库存总数量", "Container No.", "Case No."};

    // ---------------------------------------------------------------- createWmsStock / createWmsStockBatch

    @Test
    void createWmsStockInsertsNewStockWithNamesAndInboundHistory() {
        // With no stock at L1/C0001, stk(10) creates a new row.
        JsonNode res = post("/wmsStock/v1/createWmsStock", stk(10));
        assertThat(res.get("state").asBoolean()).isTrue();
        assertThat(res.get("message").asText()).isEqualTo("WMS_A9E6015D");

        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM WMS_STOCK");
        // Project, centre and owner names are filled in by the server, because the body carries
        // only their ids.
        assertThat(row).containsEntry("TOTAL_QTY_", 10L).containsEntry("LOCATION_ID_", "L1").containsEntry("LPN_NO_", "C0001")
                .containsEntry("PROJECT_NAME_", "Project One").containsEntry("WHCENTER_NAME_", "Warehouse 1")
                .containsEntry("OWNER_NAME_", "Owner One");
        assertThat(row.get("IN_TIME_")).isNotNull();
        Map<String, Object> h = jdbc.queryForMap("SELECT * FROM WMS_STOCK_HISTORY");
        assertThat(h).containsEntry("TYPE_", "inStock").containsEntry("STOCK_ID_", row.get("ID_"))
                .containsEntry("GOODS_CODE_", "SKU1").containsEntry("CARGO_LOCATIONS_CODE_", "A-01-01");
        // A new row's history runs from 0 by 10 to 10, read as old total, quantity moved, new
        // total.
        assertQty(h, 0, 10, 10);
        // Only the prefix is checked; the rest of BIZ_NO_ is not compared.
        assertThat((String) h.get("BIZ_NO_")).startsWith("INBOUND_");
    }

    @Test
    void createWmsStockAddsToMatchingStockAndArchivesItWhenDrained() {
        // S1 has the same centre, project, owner, goods, state, batch, location and container as
        // stk, so the next post adds to S1 instead of inserting a row.
        stock("S1", "L1", "C0001", 5, Map.of("FROZEN_QTY_", 1, "OUT_LOCK_QTY_", 2));
        Map<String, Object> body = stk(3);
        body.put("frozenQty", 1);
        assertThat(post("/wmsStock/v1/createWmsStock", body).get("state").asBoolean()).isTrue();
        // Totals add (5 + 3 = 8) and frozen quantities add (1 + 1 = 2), while the outbound lock of
        // 2 stays as it was.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 8L).containsEntry("FROZEN_QTY_", 2L).containsEntry("OUT_LOCK_QTY_", 2L);
        assertQty(histories("S1").get(0), 5, 3, 8);

        // taking all of it out again: the row goes to the ghost table
        jdbc.update("UPDATE WMS_STOCK SET FROZEN_QTY_ = 0, OUT_LOCK_QTY_ = 0 WHERE ID_ = 'S1'");
        // With the locks cleared, -8 brings the total from 8 to 0. The row leaves WMS_STOCK, and a
        // ghost row keeps its last total of 8.
        assertThat(post("/wmsStock/v1/createWmsStock", stk(-8)).get("state").asBoolean()).isTrue();
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE ID_ = 'S1'", Integer.class)).isZero();
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_STOCK_GHOST")).containsEntry("STOCK_ID_", "S1")
                .containsEntry("TOTAL_QTY_", 8L);
        // Second history of S1 reads 8, 8, 0: the moved quantity is recorded as 8 although the
        // body sent -8.
        assertQty(histories("S1").get(1), 8, 8, 0);
    }

    @Test
    void createWmsStockSkipsDeductionWithoutStockAndNeedsAQuantity() {
        // A deduction with no matching stock still returns state true but writes no stock row and
        // no history.
        assertThat(post("/wmsStock/v1/createWmsStock", stk(-3)).get("state").asBoolean()).isTrue();
        assertThat(count("WMS_STOCK")).isZero();
        assertThat(count("WMS_STOCK_HISTORY")).isZero();

        Map<String, Object> noQty = stk(0);
        // put replaces the 0 from stk(0) with null. A missing quantity is refused, whereas 0 was
        // never tested.
        noQty.put("totalQty", null);
        assertThat(post("/wmsStock/v1/createWmsStock", noQty).get("state").asBoolean()).isFalse();
        assertThat(count("WMS_STOCK")).isZero();
    }

    @Test
    void createWmsStockBatchAddsByDimensionsAndFreezesBadGoodsOfAnInOrder() {
        // add matches S1 and raises it from 5 to 9. bad has goods state 99 and container C0002, so
        // it becomes a new row.
        stock("S1", "L1", "C0001", 5, Map.of());
        Map<String, Object> add = stk(4);
        add.put("wmsStockHistoryTypeDict", "IN_STOCK");
        Map<String, Object> bad = stk(6);
        bad.putAll(Map.of("wmsStockHistoryTypeDict", "IN_STOCK", "goodsState", "99", "frozenQty", 6, "inOrderId", "IN-1",
                "lpnNo", "C0002"));
        assertThat(post("/wmsStock/v1/createWmsStockBatch", List.of(add, bad)).get("state").asBoolean()).isTrue();

        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 9L);
        assertQty(histories("S1").get(0), 5, 4, 9);
        Map<String, Object> badRow = jdbc.queryForMap("SELECT * FROM WMS_STOCK WHERE GOODS_STATE_ = '99'");
        assertThat(badRow).containsEntry("TOTAL_QTY_", 6L).containsEntry("FROZEN_QTY_", 6L).containsEntry("OWNER_NAME_", "Owner One");
        // A frozen inbound of state 99 with an inOrderId writes two histories in order, inStock
        // then inStockFreeze. It also writes a freeze detail that links the new row to IN-1 for
        // all 6 pieces.
        assertThat(histories((String) badRow.get("ID_"))).extracting(h -> h.get("TYPE_")).containsExactly("inStock", "inStockFreeze");
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_INNER_FREEZE_DETAIL")).containsEntry("STOCK_ID_", badRow.get("ID_"))
                .containsEntry("IN_ORDER_ID_", "IN-1").containsEntry("FROZEN_QTY_", 6L);
    }

    // ---------------------------------------------------------------- createContainerWmsStock

    @Test
    void createContainerWmsStockInsertsUnderProjectMinusOneAndOverwritesAnExistingRow() {
        // Container stock of goods G5/CNT-STD for owner D1. The reply message code differs from
        // the plain create.
        Map<String, Object> body = stk(3);
        body.put("goodsId", "G5");
        body.put("goodsCode", "CNT-STD");
        body.put("ownerId", "D1");
        JsonNode res = post("/wmsStock/v1/createContainerWmsStock", body);
        assertThat(res.get("message").asText()).isEqualTo("WMS_DEB019A9");
        Map<String, Object> row = jdbc.queryForMap("SELECT * FROM WMS_STOCK");
        // Project and owner batch are stored as -1 although stk sends P1 and B1.
        assertThat(row).containsEntry("PROJECT_ID_", "-1").containsEntry("OWNER_BATCH_NO_", "-1").containsEntry("TOTAL_QTY_", 3L);
        assertQty(histories((String) row.get("ID_")).get(0), 0, 3, 3);

        // the open API: same location, goods and container → the total is overwritten, not added
        Map<String, Object> open = new LinkedHashMap<>(Map.of("whcenterId", "WH1", "ownerId", "D1", "goodsId", "G5",
                "goodsCode", "CNT-STD", "locationId", "L1", "locationCode", "A-01-01", "lpnNo", "C0001", "totalQty", 7));
        // The open API sends no project or batch. Matching centre, owner, goods, location and
        // container find the row created above, and its total is set to 7 rather than summed to
        // 10.
        assertThat(post("/openApi/stock/operate/v1/createContainerWmsStock", open).get("state").asBoolean()).isTrue();
        assertThat(count("WMS_STOCK")).isEqualTo(1);
        assertThat(stockRow((String) row.get("ID_"))).containsEntry("TOTAL_QTY_", 7L);
        List<Map<String, Object>> histories = histories((String) row.get("ID_"));
        assertThat(histories).hasSize(2);
        // The overwrite history reads 3, 7, 7: the moved figure is the new total, not the
        // difference of 4.
        assertQty(histories.get(1), 3, 7, 7);
    }

    @Test
    void openCreateContainerWmsStockStoresZeroLocksSoTheContainerCountsAsFree() {
        // The body carries no lock fields, and they are stored as 0 rather than null.
        Map<String, Object> open = Map.of("whcenterId", "WH1", "goodsId", "G5", "goodsCode", "CNT-STD",
                "locationId", "L3", "locationCode", "A-01-03", "lpnNo", "C0007", "totalQty", 3);
        assertThat(post("/openApi/stock/operate/v1/createContainerWmsStock", open).get("state").asBoolean()).isTrue();
        assertThat(jdbc.queryForMap("SELECT * FROM WMS_STOCK")).containsEntry("TOTAL_QTY_", 3L).containsEntry("OUT_LOCK_QTY_", 0L)
                .containsEntry("FROZEN_QTY_", 0L).containsEntry("STOCKTAKE_QTY_", 0L);
        // Asking for 1 CNT-STD in WH1 succeeds, because with zero locks all 3 containers count as
        // free.
        assertThat(post("/wmsStock/v1/verifyContainerWmsStock", "{\"whcenterId\":\"WH1\",\"goodsCode\":\"CNT-STD\",\"totalQty\":1}")
                .get("state").asBoolean()).isTrue();
    }

    // ---------------------------------------------------------------- importData

    @Test
    void importDataSumsRowsOfOneKeyAndAddsToMatchingStock() {
        // S1 matches the first sheet row (A-01-01 / C0001), and S2, at L2 with no container,
        // matches the second.
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", null, 10, Map.of());
        // Rows three and four differ only in the box cell. They are summed into one new SKU2 row
        // of 4 + 6 = 10, which keeps the first box, BX-1.
        JsonNode res = upload("/wmsStock/v1/importData",
                new Object[]{"P1", "O1", "SKU1", "Bolt", "良品", "A-01-01", "C0001", "B1", null, 5},
                new Object[]{"P1", "O1", "SKU1", "Bolt", "良品", "A-01-02", null, "B1", null, 2},
                new Object[]{"P1", "O1", "SKU2", "Nut", "良品", "A-01-02", "C0002", null, "BX-1", 4},
                new Object[]{"P1", "O1", "SKU2", "Nut", "良品", "A-01-02", "C0002", null, "BX-2", 6});
        assertThat(res.get("state").asBoolean()).isTrue();
        assertThat(res.get("message").asText()).isEqualTo("WMS_B6D16A81");

        // The imported rows add to existing stock: 10 + 5 = 15 here and 10 + 2 = 12 for S2.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 15L);
        assertThat(stockRow("S2")).containsEntry("TOTAL_QTY_", 12L);
        Map<String, Object> added = jdbc.queryForMap("SELECT * FROM WMS_STOCK WHERE GOODS_CODE_ = 'SKU2'");
        // The sheet gives only codes; the goods id, location id, region, centre and measure are
        // resolved on the server.
        assertThat(added).containsEntry("TOTAL_QTY_", 10L).containsEntry("GOODS_ID_", "G2").containsEntry("LOCATION_ID_", "L2")
                .containsEntry("REGION_ID_", "R1").containsEntry("PROJECT_ID_", "P1").containsEntry("WHCENTER_ID_", "WH1")
                .containsEntry("OWNER_ID_", "O1").containsEntry("BOX_NO_", "BX-1").containsEntry("MEASURE_", "PCS");
        // The sheet row has no batch, so one is generated; only that it is not blank is checked.
        assertThat((String) added.get("OWNER_BATCH_NO_")).isNotBlank();

        // Exactly one history per imported row, typed import, reading 10, 5, 15.
        assertThat(histories("S1")).singleElement().satisfies(h -> {
            assertThat(h).containsEntry("TYPE_", "import");
            assertQty(h, 10, 5, 15);
        });
        assertQty(histories((String) added.get("ID_")).get(0), 0, 10, 10);
    }

    @Test
    void importDataRefusesPurchaseOrderAndBoxNumberConflicts() {
        // Cells 10 and 11 of the sheet are the Container No. and Case No. columns. S1 holds PLAN-X
        // in PROP1_ and PO-7 in PROP2_ and has box BX-S.
        stock("S1", "L1", "C0001", 10, Map.of("BOX_NO_", "BX-S", "PROP1_", "PLAN-X", "PROP2_", "PO-7"));
        Object[] ok = {"P1", "O1", "SKU1", "Bolt", "良品", "A-01-02", null, "B1", null, 1, "PLAN-A", "PO-9"};

        // The same cell-11 value PO-9 appears with two different cell-10 values within one sheet,
        // and the message names PO-9.
        refused(upload("/wmsStock/v1/importData", ok, row(ok, 10, "PLAN-B")), "采购单号[PO-9]");
        // PO-7 is already stored with PLAN-X, so pairing it with PLAN-Y is refused.
        refused(upload("/wmsStock/v1/importData", row(ok, 10, "PLAN-Y", 11, "PO-7")), "采购单号[PO-7]");
        // The box BX-1 appears twice in one sheet.
        refused(upload("/wmsStock/v1/importData", row(ok, 8, "BX-1"), row(ok, 8, "BX-1")), "WMS_8709EF81");
        // Box BX-S is already used by S1; the message code is followed by the box number.
        refused(upload("/wmsStock/v1/importData", row(ok, 8, "BX-S")), "WMS_636F18C1BX-S");
        // This box is refused too, again with the box number appended to the code.
        refused(upload("/wmsStock/v1/importData", row(ok, 8, "BX-PO-1")), "WMS_2549C720BX-PO-1");
        // None of the refused imports changed S1 or added a row.
        assertThat(stockRow("S1")).containsEntry("TOTAL_QTY_", 10L);
        assertThat(count("WMS_STOCK")).isEqualTo(1);
    }

    @Test
    void importDataRefusesUnknownMasterDataAndAContainerInTwoLocations() {
        stock("S1", "L1", "C0001", 10, Map.of());
        Object[] ok = {"P1", "O1", "SKU1", "Bolt", "良品", "A-01-02", null, "B1", null, 1};

        // Cell 0 is the project code, and PX is unknown.
        refused(upload("/wmsStock/v1/importData", row(ok, 0, "PX")), "WMS_EAC52F66");
        // One sheet carries three faults: owner OX, location Z-99 and goods SKU9. The message
        // lists all of them joined by <br/>, so checking does not stop at the first fault.
        JsonNode res = upload("/wmsStock/v1/importData", row(ok, 1, "OX"), row(ok, 5, "Z-99"), row(ok, 2, "SKU9"));
        refused(res, "WMS_DD3DDD33OX");
        assertThat(res.get("message").asText()).contains("WMS_C60C66C9Z-99", "SKU9", "<br/>");
        // Cell 6 puts C0001 at A-01-02, while S1 already holds it at L1, so one container would
        // sit in two locations.
        refused(upload("/wmsStock/v1/importData", row(ok, 6, "C0001")), "WMS_90262FD8C0001");
        assertThat(count("WMS_STOCK")).isEqualTo(1);
        // No refused import wrote any history.
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    // ---------------------------------------------------------------- emptyContainerImport

    @Test
    void emptyContainerImportAddsContainersOfTheCentreDefaultOwnerWithoutHistory() {
        // rows of an earlier empty-container import carry no project and no batch
        Map<String, Object> earlier = new java.util.HashMap<>(Map.of("OWNER_ID_", "D1", "GOODS_ID_", "G8", "GOODS_CODE_", "PALLET"));
        // A HashMap is used because Map.of rejects these null values.
        earlier.put("PROJECT_ID_", null);
        earlier.put("OWNER_BATCH_NO_", null);
        stock("S9", "L2", "", 2, earlier);
        // The first two rows share owner, goods and location, so they sum to 3 + 2 = 5. The third
        // row, PALLET at A-01-02, matches S9 and takes it from 2 to 6.
        JsonNode res = upload("/wmsStock/v1/emptyContainerImport",
                new Object[]{null, "D1", "CNT-STD", null, "良品", "A-01-01", null, null, null, 3},
                new Object[]{null, "D1", "CNT-STD", null, "良品", "A-01-01", null, null, null, 2},
                new Object[]{null, "D1", "PALLET", null, "良品", "A-01-02", null, null, null, 4});
        assertThat(res.get("state").asBoolean()).isTrue();
        assertThat(res.get("message").asText()).isEqualTo("WMS_B6D16A81");

        Map<String, Object> added = jdbc.queryForMap("SELECT * FROM WMS_STOCK WHERE GOODS_CODE_ = 'CNT-STD'");
        // The owner name comes from D1's master data, not from the sheet.
        assertThat(added).containsEntry("TOTAL_QTY_", 5L).containsEntry("GOODS_ID_", "G5").containsEntry("OWNER_ID_", "D1")
                .containsEntry("OWNER_NAME_", "Warehouse 1 default partner").containsEntry("WHCENTER_NAME_", "Warehouse 1")
                .containsEntry("LOCATION_ID_", "L1").containsEntry("REGION_ID_", "R1");
        assertThat(added.get("PROJECT_ID_")).isNull();
        assertThat(stockRow("S9")).containsEntry("TOTAL_QTY_", 6L);
        assertThat(count("WMS_STOCK")).isEqualTo(2);
        // Unlike importData, this import writes no history.
        assertThat(count("WMS_STOCK_HISTORY")).isZero();
    }

    @Test
    void emptyContainerImportRefusesOtherOwnersNonContainerGoodsAndUnknownLocations() {
        // TAPE belongs to D1, but its goods type is normal rather than a container type.
        jdbc.update("INSERT INTO WMS_GOODS (ID_, GOODS_CODE_, GOODS_NAME_, OWNER_ID_, MEASURE_, SNP_, GOODS_TYPE_ID_)"
                + " VALUES ('G9', 'TAPE', 'Tape', 'D1', 'PCS', 1, 'normal')");
        Object[] ok = {null, "D1", "CNT-STD", null, "良品", "A-01-01", null, null, null, 1};

        // Cell 1 is the owner, and O1 is not the centre's default owner D1.
        refused(upload("/wmsStock/v1/emptyContainerImport", row(ok, 1, "O1")), "WMS_DD3DDD33O1");
        refused(upload("/wmsStock/v1/emptyContainerImport", row(ok, 2, "TAPE")), "WMS_D854AD37TAPE");
        // The valid first row is not saved when the second row fails.
        refused(upload("/wmsStock/v1/emptyContainerImport", ok, row(ok, 5, "Z-99")), "WMS_C60C66C9Z-99");
        assertThat(count("WMS_STOCK")).isZero();
    }

    // ---------------------------------------------------------------- helpers

    /** The sample inbound body with the given quantity. */
    private Map<String, Object> stk(long qty) {
        // Every value matches the defaults of stock() for location L1 and container C0001, so a
        // body from stk targets S1 whenever S1 exists.
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("whcenterId", "WH1");
        m.put("projectId", "P1");
        m.put("ownerId", "O1");
        m.put("goodsId", "G1");
        m.put("goodsCode", "SKU1");
        m.put("goodsName", "Bolt");
        m.put("goodsState", "00");
        m.put("ownerBatchNo", "B1");
        m.put("regionId", "R1");
        m.put("locationId", "L1");
        m.put("locationCode", "A-01-01");
        m.put("lpnNo", "C0001");
        m.put("totalQty", qty);
        m.put("measure", "PCS");
        m.put("wmsTaskCode", "T1");
        return m;
    }

    /** Copy of a sheet row with cells replaced: index, value, index, value … */
    private static Object[] row(Object[] base, Object... changes) {
        // copyOf pads with nulls up to COLUMNS.length, so a 10-cell base gets empty Container No.
        // and Case No. cells. For example, row(ok, 8, "BX-1") puts BX-1 in the box cell. The
        // changes must alternate an Integer index and a value.
        Object[] copy = java.util.Arrays.copyOf(base, COLUMNS.length);
        for (int i = 0; i < changes.length; i += 2) {
            copy[(Integer) changes[i]] = changes[i + 1];
        }
        return copy;
    }

    private JsonNode upload(String path, Object[]... rows) {
        // The workbook is built in memory: row 0 is the COLUMNS header, and data start at row 1.
        try (XSSFWorkbook wb = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = wb.createSheet("stock");
            Row header = sheet.createRow(0);
            for (int c = 0; c < COLUMNS.length; c++) {
                header.createCell(c).setCellValue(COLUMNS[c]);
            }
            for (int r = 0; r < rows.length; r++) {
                Row row = sheet.createRow(r + 1);
                for (int c = 0; c < rows[r].length; c++) {
                    // Numbers become numeric cells (5 is stored as 5.0) and other values become
                    // text. A null creates no cell, so the server sees a blank.
                    if (rows[r][c] instanceof Number n) {
                        row.createCell(c).setCellValue(n.doubleValue());
                    } else if (rows[r][c] != null) {
                        row.createCell(c).setCellValue(rows[r][c].toString());
                    }
                }
            }
            wb.write(out);
            LinkedMultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
            // A ByteArrayResource has no filename. Giving it one makes the part a file upload
            // named stock.xlsx under the form field files.
            form.add("files", new ByteArrayResource(out.toByteArray()) {
                @Override
                public String getFilename() {
                    return "stock.xlsx";
                }
            });
            HttpHeaders h = new HttpHeaders();
            // Copies the JSON context headers and then switches the content type to multipart, so
            // the shared headers are left unchanged.
            h.putAll(headers);
            h.setContentType(MediaType.MULTIPART_FORM_DATA);
            // The reply is parsed as JSON whatever the status; failures surface as
            // IllegalStateException.
            return mapper.readTree(rest.postForObject(path, new HttpEntity<>(form, h), String.class));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
