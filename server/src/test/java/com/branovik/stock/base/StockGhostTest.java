/*
 * Exercises the ghost-stock API over HTTP and checks the results directly in WMS_STOCK_GHOST and
 * WMS_STOCK through jdbc. Ghostification takes a bare container code. It copies each stock row of
 * that container in the current centre into a new ghost row and deletes the original. The save,
 * getDetail, copy and updateData endpoints then maintain the ghost rows. The helpers read the
 * ghost table back in STOCK_ID_ order, so list positions in assertions follow stock ids. ghost()
 * seeds a row through save and returns its generated id.
 */
package com.branovik.stock.base;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Ghost stock: ghostification of a container and the maintenance of ghost rows, including the generic copy / updateData. */
class StockGhostTest extends ApiTestBase {

    private static final String G = "/wmsStockGhost/v1/";

    /**
     * Rows are sorted by STOCK_ID_, so index 0 is the ghost of the lowest stock id, here S1.
     */
    private List<Map<String, Object>> ghosts() {
        return jdbc.queryForList("SELECT * FROM WMS_STOCK_GHOST ORDER BY STOCK_ID_");
    }

    private int stockCount() {
        return jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK", Integer.class);
    }

    /**
     * The JSON body is built by plain concatenation with no escaping, so stockId and reason must
     * not contain quotes. The new row's ID_ is read back by stock id because save does not return
     * it in the assertions used here.
     */
    private String ghost(String stockId, String reason) {
        post(G + "save", "{\"stockId\":\"" + stockId + "\",\"reason\":\"" + reason + "\",\"goodsCode\":\"SKU1\",\"totalQty\":0,"
                + "\"lpnNo\":\"C0001\",\"whcenterId\":\"WH1\"}");
        return (String) jdbc.queryForObject("SELECT ID_ FROM WMS_STOCK_GHOST WHERE STOCK_ID_ = ?", String.class, stockId);
    }

    @Test
    void ghostificationArchivesTheContainersStockAndRemovesIt() {
        // S1 and S2 share container C0001 and centre WH1. S2 has a zero total and is still
        // archived.
        stock("S1", "L1", "C0001", 10, Map.of("OUT_LOCK_QTY_", 2, "BOX_NO_", "BX1"));
        stock("S2", "L1", "C0001", 0, Map.of("GOODS_ID_", "G2", "GOODS_CODE_", "SKU2"));
        stock("S3", "L2", "C0002", 5, Map.of());
        // S4 is also in C0001 but in centre WH2, so a ghostification run from WH1 must leave it
        // alone.
        stock("S4", "L21", "C0001", 5, Map.of("WHCENTER_ID_", "WH2"));

        // the body is the bare container code
        assertThat(post(G + "ghostification", "C0001").get("state").asBoolean()).isTrue();
        List<Map<String, Object>> rows = ghosts();
        // Only S1 and S2 are archived, in stock-id order. S3 is in another container and S4 is in
        // another centre.
        assertThat(rows).extracting(r -> r.get("STOCK_ID_")).containsExactly("S1", "S2");
        Map<String, Object> s1 = rows.get(0);
        assertThat(s1.get("REASON_")).isEqualTo("CONTAINER:C0001");
        // The ghost gets a generated id of its own rather than reusing the stock id.
        assertThat(s1.get("ID_")).isNotEqualTo("S1");
        assertThat(((Number) s1.get("TOTAL_QTY_")).longValue()).isEqualTo(10);
        assertThat(((Number) s1.get("OUT_LOCK_QTY_")).longValue()).isEqualTo(2);
        // Goods code, location, project and owner are not passed to stock(), so these expected
        // values are the helper's defaults. They show that every column is carried over from the
        // stock row.
        assertThat(s1.get("GOODS_CODE_")).isEqualTo("SKU1");
        assertThat(s1.get("LOCATION_CODE_")).isEqualTo("A-01-01");
        assertThat(s1.get("LPN_NO_")).isEqualTo("C0001");
        assertThat(s1.get("BOX_NO_")).isEqualTo("BX1");
        assertThat(s1.get("WHCENTER_ID_")).isEqualTo("WH1");
        assertThat(s1.get("PROJECT_ID_")).isEqualTo("P1");
        assertThat(s1.get("OWNER_ID_")).isEqualTo("O1");
        // the stock rows of the container in this centre are gone, the others stay
        assertThat(jdbc.queryForList("SELECT ID_ FROM WMS_STOCK ORDER BY ID_", String.class)).containsExactly("S3", "S4");

        // open path; an unknown container changes nothing
        assertThat(post("/openApi/stock/operate/v1/ghostification", "C0002").get("state").asBoolean()).isTrue();
        // The open path ghosts S3, the only stock of C0002.
        assertThat(ghosts()).extracting(r -> r.get("REASON_")).contains("CONTAINER:C0002");
        assertThat(post(G + "ghostification", "NOPE").get("state").asBoolean()).isTrue();
        // There are three ghosts: S1, S2 and S3. The unknown container added none and still
        // reported success. Only S4 is left in stock.
        assertThat(ghosts()).hasSize(3);
        assertThat(stockCount()).isEqualTo(1);
    }

    @Test
    void saveCreatesOrUpdatesAGhostRowAndGetDetailReadsIt() {
        // A body without an id creates a row.
        JsonNode created = post(G + "save", "{\"stockId\":\"S1\",\"reason\":\"manual\",\"goodsCode\":\"SKU1\",\"totalQty\":0,"
                + "\"whcenterId\":\"WH1\",\"projectId\":\"P1\"}");
        assertThat(created.get("message").asText()).isEqualTo("WMS_429798BF");
        Map<String, Object> row = ghosts().get(0);
        assertThat(row.get("REASON_")).isEqualTo("manual");
        // The body has no creator, so CREATE_BY_ is filled on the server side.
        assertThat(row.get("CREATE_BY_")).isEqualTo("U1");
        String id = (String) row.get("ID_");

        // With an id the call updates instead of inserting. The body omits goodsCode, yet the
        // detail below still reads SKU1, so fields absent from the body keep their stored values.
        JsonNode updated = post(G + "save", "{\"id\":\"" + id + "\",\"stockId\":\"S1\",\"reason\":\"checked\",\"totalQty\":3}");
        assertThat(updated.get("message").asText()).isEqualTo("WMS_2CA3697F");
        assertThat(ghosts()).hasSize(1);
        JsonNode detail = get(G + "getDetail?id=" + id).get("value");
        assertThat(detail.get("reason").asText()).isEqualTo("checked");
        assertThat(detail.get("totalQty").asLong()).isEqualTo(3);
        assertThat(detail.get("goodsCode").asText()).isEqualTo("SKU1");
        // An unknown id yields a null value rather than an error state.
        assertThat(get(G + "getDetail?id=NOPE").get("value").isNull()).isTrue();
    }

    @Test
    void copyAndUpdateDataMaintainGhostRows() {
        String id = ghost("S1", "manual");
        // ignoreFields is a comma list of property names. The copied row leaves those fields null
        // and copies the rest.
        assertThat(get(G + "copy?id=" + id + "&ignoreFields=reason,lpnNo").get("message").asText()).isEqualTo("WMS_20A49536");
        List<Map<String, Object>> rows = ghosts();
        assertThat(rows).hasSize(2);
        // The copy is told apart from the source only by its differing ID_, since both carry
        // STOCK_ID_ S1.
        Map<String, Object> copy = rows.stream().filter(r -> !id.equals(r.get("ID_"))).findFirst().orElseThrow();
        assertThat(copy.get("STOCK_ID_")).isEqualTo("S1");
        assertThat(copy.get("REASON_")).isNull();
        assertThat(copy.get("LPN_NO_")).isNull();
        assertThat(copy.get("GOODS_CODE_")).isEqualTo("SKU1");
        assertThat(get(G + "copy?id=NOPE").get("message").asText()).isEqualTo("WMS_7C6E9C1C");

        // ids is a comma list and field names a column. The value is written to every listed row,
        // here the source and its copy.
        assertThat(get(G + "updateData?ids=" + id + "," + copy.get("ID_") + "&field=REASON_&value=STOCK_DRAIN").get("message").asText())
                .isEqualTo("WMS_33130F5C");
        assertThat(ghosts()).extracting(r -> r.get("REASON_")).containsOnly("STOCK_DRAIN");
        // A field that is more than a plain column name is refused. The next check shows that no
        // row was changed.
        JsonNode invalid = get(G + "updateData?ids=" + id + "&field=REASON_ = 'x' --&value=y");
        assertThat(invalid.get("state").asBoolean()).isFalse();
        assertThat(ghosts()).extracting(r -> r.get("REASON_")).containsOnly("STOCK_DRAIN");
    }
}
