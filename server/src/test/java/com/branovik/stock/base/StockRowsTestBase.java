/*
 * Test helpers over the stock API and its tables. `operate` posts JSON to the operate endpoint
 * through the inherited `post`, and `ok` and `refused` check the returned `state` flag and
 * `message`. The other methods read or write rows directly through the inherited `jdbc` template,
 * rendering several of them as short strings that tests compare with literals. `okCount` fires n
 * calls concurrently and counts the successes, for contention tests. `occupy` writes container and
 * location state straight into the tables, so a test can set up a loaded location without going
 * through the API.
 */
package com.branovik.stock.base;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.IntFunction;
import java.util.stream.IntStream;

import static org.assertj.core.api.Assertions.assertThat;

/** Readers of the rows the stock operations write (stock, history, ghost) and of the stand-in's container and location rows. */
abstract class StockRowsTestBase extends ApiTestBase {

    protected static final String OPERATE = "/openApi/stock/operate/v1/operate";

    protected JsonNode operate(String json) {
        return post(OPERATE, json);
    }

    protected static void ok(JsonNode result) {
        assertThat(result.path("state").asBoolean()).as(result.toString()).isTrue();
    }

    protected static void refused(JsonNode result, String message) {
        assertThat(result.path("state").asBoolean()).as(result.toString()).isFalse();
        assertThat(result.path("message").asText()).contains(message);
    }

    /** One quantity column of a stock row. */
    protected long qty(String stockId, String column) {
        // Casting through Number accepts whatever numeric type the driver returns for the column;
        // a null column throws NullPointerException.
        return ((Number) stockRow(stockId).get(column)).longValue();
    }

    /** Sends {@code n} calls at once; returns how many succeeded. */
    protected static long okCount(int n, IntFunction<JsonNode> call) {
        // One thread per call, so all n calls can run at the same time rather than queueing.
        ExecutorService pool = Executors.newFixedThreadPool(n);
        try {
            // The futures are collected into a list before any join, so every call is submitted
            // before the first wait; joining inside the same stream would run them one after
            // another. A call that throws makes join throw a CompletionException.
            return IntStream.range(0, n).mapToObj(i -> CompletableFuture.supplyAsync(() -> call.apply(i), pool)).toList()
                    .stream().filter(f -> f.join().path("state").asBoolean()).count();
        } finally {
            // By this point every future has been joined, so shutdown only releases the idle
            // threads.
            pool.shutdown();
        }
    }

    protected boolean stockExists(String stockId) {
        // COUNT always returns one row, so a missing id gives false instead of an exception.
        return jdbc.queryForObject("SELECT COUNT(*) FROM WMS_STOCK WHERE ID_ = ?", Integer.class, stockId) > 0;
    }

    /** History rows of a stock as "type original→after (qty)". */
    protected List<String> hist(String stockId) {
        // Ordering by TYPE_ keeps the list comparable, but rows sharing a type have no fixed
        // order; ORIGINAL 10.00, AFTER 7, QTY 3 renders as "TYPE 10→7 (3)".
        return jdbc.query("SELECT TYPE_, ORIGINAL_QTY_, AFTER_QTY_, QTY_ FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = ? ORDER BY TYPE_",
                (rs, i) -> rs.getString(1) + " " + num(rs.getBigDecimal(2)) + "→" + num(rs.getBigDecimal(3)) + " (" + num(rs.getBigDecimal(4)) + ")",
                stockId);
    }

    /** The single history row of a stock. */
    protected Map<String, Object> histRow(String stockId) {
        // queryForMap throws unless exactly one row matches, which also makes it an assertion that
        // there is one.
        return jdbc.queryForMap("SELECT * FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = ?", stockId);
    }

    protected String ghostReason(String stockId) {
        // Throws when the stock has no ghost row or has more than one.
        return jdbc.queryForObject("SELECT REASON_ FROM WMS_STOCK_GHOST WHERE STOCK_ID_ = ?", String.class, stockId);
    }

    /** All history rows of a stock, oldest first. */
    protected List<Map<String, Object>> histories(String stockId) {
        // Rows with the same CREATE_TIME_ are ordered by ORIGINAL_QTY_ and then TYPE_.
        return jdbc.queryForList("SELECT * FROM WMS_STOCK_HISTORY WHERE STOCK_ID_ = ? ORDER BY CREATE_TIME_, ORIGINAL_QTY_, TYPE_", stockId);
    }

    /**
     * Each assertion is labelled, so a failure names the column that differs.
     */
    protected static void assertQty(Map<String, Object> history, long original, long qty, long after) {
        assertThat(((Number) history.get("ORIGINAL_QTY_")).longValue()).as("original").isEqualTo(original);
        assertThat(((Number) history.get("QTY_")).longValue()).as("qty").isEqualTo(qty);
        assertThat(((Number) history.get("AFTER_QTY_")).longValue()).as("after").isEqualTo(after);
    }

    protected int count(String table) {
        // A table name cannot be bound as a parameter, so it is joined into the SQL text.
        return jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Integer.class);
    }

    /** Stand-in container as "usage/load@locationId". */
    protected String container(String code) {
        // COALESCE keeps the result a string when the container has no location, ending in "@-";
        // after occupy("C1", "L1") this reads "OUT_ORDER/USAGE@L1".
        return jdbc.queryForObject("SELECT CONCAT(USAGE_STATUS_, '/', LOAD_STATUS_, '@', COALESCE(CARGO_LOCATION_ID_, '-'))"
                + " FROM WMS_CONTAINERS WHERE CODE_ = ?", String.class, code);
    }

    /** Stand-in location as "usage/load". */
    protected String location(String code) {
        // Looks the location up by CODE_, whereas occupy updates it by ID_.
        return jdbc.queryForObject("SELECT CONCAT(USAGE_STATUS_, '/', LOAD_STATUS_) FROM WMS_CARGO_LOCATIONS WHERE CODE_ = ?",
                String.class, code);
    }

    /** Puts the container, loaded, on the location and marks the location loaded in the stand-in. */
    protected void occupy(String containerCode, String locationId) {
        // The container is matched by its code, but it stores the location's id.
        jdbc.update("UPDATE WMS_CONTAINERS SET USAGE_STATUS_ = 'OUT_ORDER', LOAD_STATUS_ = 'USAGE', CARGO_LOCATION_ID_ = ? WHERE CODE_ = ?",
                locationId, containerCode);
        jdbc.update("UPDATE WMS_CARGO_LOCATIONS SET USAGE_STATUS_ = 'FREE', LOAD_STATUS_ = 'USAGE' WHERE ID_ = ?", locationId);
    }

    private static String num(BigDecimal v) {
        // stripTrailingZeros turns 10.00 into 1E+1, and toPlainString prints that as "10", so
        // 10.00 and 10 render the same.
        return v == null ? "null" : v.stripTrailingZeros().toPlainString();
    }
}
