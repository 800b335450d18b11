/*
 * Exercises the day-stat endpoints with the JSON body STAT. save inserts a row, or updates it when
 * an id is given, and getDetail reads it back. copy duplicates a row without the named fields, and
 * updateData sets one column on the listed ids. Rows are read back through JDBC, and decimal
 * columns go through dec so that scale does not affect the comparison.
 */
package com.branovik.stock.base;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Daily stock statistics: save / getDetail and the generic copy / updateData. */
class StockDayStatTest extends ApiTestBase {

    private static final String D = "/wmsStockDayStat/v1/";
    private static final String STAT = "{\"projectId\":\"P1\",\"whcenterId\":\"WH1\",\"ownerId\":\"O1\",\"day\":\"2024-01-31\","
            + "\"dayInitialQty\":100,\"daySurplusQty\":90,\"dayInitialWeight\":1.5,\"daySurplusWeight\":1.2}";

    private List<Map<String, Object>> stats() {
        // Ordered by create time, then id, so the first saved row comes first; stats().get(0)
        // depends on this.
        return jdbc.queryForList("SELECT * FROM WMS_STOCK_DAY_STAT ORDER BY CREATE_TIME_, ID_");
    }

    private static BigDecimal dec(Object value) {
        // Going through toString accepts whatever numeric type JDBC returns, and
        // isEqualByComparingTo then treats 100 and 100.00 as equal.
        return new BigDecimal(value.toString());
    }

    @Test
    void saveCreatesOrUpdatesADayStatAndGetDetailReadsIt() {
        assertThat(post(D + "save", STAT).get("message").asText()).isEqualTo("WMS_3BB26297");
        Map<String, Object> row = stats().get(0);
        assertThat(row.get("PROJECT_ID_")).isEqualTo("P1");
        assertThat(row.get("DAY_").toString()).isEqualTo("2024-01-31");
        assertThat(dec(row.get("DAY_INITIAL_QTY_"))).isEqualByComparingTo("100");
        assertThat(dec(row.get("DAY_SURPLUS_WEIGHT_"))).isEqualByComparingTo("1.2");
        // CREATE_BY_ comes from the X-User-Id header, not from the body.
        assertThat(row.get("CREATE_BY_")).isEqualTo("U1");
        String id = (String) row.get("ID_");

        // Putting the id first in the JSON turns the save into an update of the same row, with
        // surplus 90 changed to 80.
        String update = STAT.replace("{", "{\"id\":\"" + id + "\",").replace("\"daySurplusQty\":90", "\"daySurplusQty\":80");
        assertThat(post(D + "save", update).get("message").asText()).isEqualTo("WMS_373F5246");
        assertThat(stats()).hasSize(1);
        JsonNode detail = get(D + "getDetail?id=" + id).get("value");
        assertThat(detail.get("daySurplusQty").decimalValue()).isEqualByComparingTo("80");
        assertThat(detail.get("day").asText()).isEqualTo("2024-01-31");
        assertThat(detail.get("ownerId").asText()).isEqualTo("O1");
    }

    @Test
    void copyAndUpdateDataMaintainDayStats() {
        post(D + "save", STAT);
        String id = (String) stats().get(0).get("ID_");
        // ignoreFields takes property names. The copy has null in that column and keeps every
        // other value, including the day.
        assertThat(get(D + "copy?id=" + id + "&ignoreFields=dayInitialWeight").get("message").asText()).isEqualTo("WMS_20A49536");
        List<Map<String, Object>> rows = stats();
        assertThat(rows).hasSize(2);
        Map<String, Object> copy = rows.stream().filter(r -> !id.equals(r.get("ID_"))).findFirst().orElseThrow();
        assertThat(copy.get("DAY_INITIAL_WEIGHT_")).isNull();
        assertThat(dec(copy.get("DAY_INITIAL_QTY_"))).isEqualByComparingTo("100");
        assertThat(copy.get("DAY_").toString()).isEqualTo("2024-01-31");
        // An unknown id is reported through the message of the reply.
        assertThat(get(D + "copy?id=NOPE").get("message").asText()).isEqualTo("WMS_7C6E9C1C");

        // field takes a column name. Only the listed id changes; the copy still holds 90.
        assertThat(get(D + "updateData?ids=" + id + "&field=DAY_SURPLUS_QTY_&value=77").get("message").asText())
                .isEqualTo("WMS_33130F5C");
        assertThat(dec(jdbc.queryForObject("SELECT DAY_SURPLUS_QTY_ FROM WMS_STOCK_DAY_STAT WHERE ID_ = ?", Object.class, id)))
                .isEqualByComparingTo("77");
        assertThat(dec(jdbc.queryForObject("SELECT DAY_SURPLUS_QTY_ FROM WMS_STOCK_DAY_STAT WHERE ID_ = ?", Object.class, copy.get("ID_"))))
                .isEqualByComparingTo("90");
        // A field value holding more than a single column name is refused with state false and the
        // message invalid field.
        JsonNode invalid = get(D + "updateData?ids=" + id + "&field=DAY_SURPLUS_QTY_=0,DAY_&value=1");
        assertThat(invalid.get("state").asBoolean()).isFalse();
        assertThat(invalid.get("message").asText()).isEqualTo("invalid field");
    }
}
