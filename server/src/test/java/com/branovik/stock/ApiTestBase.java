/*
 * Shared base for the HTTP tests against the server running on its fixed port. Before every test,
 * resetState deletes all rows from the stock and stocktake tables, flushes Redis, reseeds the stub
 * service and rebuilds the context headers. The call, post and get methods send JSON with those
 * headers and parse each reply into a JsonNode. The stock method inserts WMS_STOCK rows straight
 * through JDBC, so tests can set up state without the API, and stockRow reads a row back. The
 * helpers depend on resetState having run, because it creates the headers they send.
 */
package com.branovik.stock;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.BeforeEach;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;
import java.util.Map;

/**
 * Base of the HTTP tests: the real server on its port, MariaDB, Redis and the stand-in. Before each test the stock
 * and stocktake tables are emptied, Redis is flushed and the stand-in is put back to its seed rows.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
public abstract class ApiTestBase {

    /**
     * These tables are emptied before each test. Other tables are not cleared, and stock relies on
     * WMS_CARGO_LOCATIONS already holding the location it is given.
     */
    protected static final List<String> TABLES = List.of("WMS_STOCK", "WMS_STOCK_HISTORY", "WMS_STOCK_GHOST",
            "WMS_STOCK_DAY_STAT", "WMS_STOCK_RECONCILE", "WMS_INVENTORY", "WMS_INVENTORY_TASK", "WMS_INVENTORY_STOCK");

    @Autowired
    protected JdbcTemplate jdbc;

    @Autowired
    protected TestRestTemplate rest;

    @Autowired
    protected RedissonClient redisson;

    @Autowired
    protected ObjectMapper mapper;

    /**
     * The STUB_URL property or environment variable overrides the localhost:8090 default.
     */
    @Value("${STUB_URL:http://localhost:8090}")
    protected String stubUrl;

    /** Context headers of the requests: user U1 (wh1admin, an admin) in centre WH1, project P1. */
    protected HttpHeaders headers = new HttpHeaders();

    @BeforeEach
    void resetState() {
        // Table names come only from the fixed list above; every row is removed with DELETE.
        TABLES.forEach(t -> jdbc.execute("DELETE FROM " + t));
        // flushdb empties only the Redis database Redisson is connected to, so keys left by an
        // earlier test cannot affect this one.
        redisson.getKeys().flushdb();
        // A failing reseed call throws here, so the test never starts against stale stub data.
        rest.getRestTemplate().postForObject(stubUrl + "/stub/reseed", null, String.class);
        // A new HttpHeaders object each time, so headers changed by one test do not carry into the
        // next.
        headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-User-Id", "U1");
        headers.set("X-User-Account", "wh1admin");
        headers.set("X-User-Name", "wh1admin");
        headers.set("X-Whcenter-Id", "WH1");
        headers.set("X-Project-Id", "P1");
        headers.set("X-Admin", "true");
    }

    protected JsonNode call(HttpMethod method, String path, Object body) {
        try {
            // A String body is sent unchanged as ready JSON, a null body sends nothing, and any
            // other object is serialised with the shared ObjectMapper.
            String json = body == null || body instanceof String ? (String) body : mapper.writeValueAsString(body);
            ResponseEntity<String> res = rest.exchange(path, method, new HttpEntity<>(json, headers), String.class);
            // TestRestTemplate does not throw on error statuses, so the body is parsed whatever
            // the status. An empty body becomes a NullNode, so callers always receive a JsonNode.
            return res.getBody() == null ? mapper.nullNode() : mapper.readTree(res.getBody());
        } catch (Exception e) {
            // Checked JSON and I/O exceptions are wrapped, so test methods need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    protected JsonNode post(String path, Object body) {
        return call(HttpMethod.POST, path, body);
    }

    protected JsonNode get(String path) {
        return call(HttpMethod.GET, path, null);
    }

    /** Inserts a stock row; {@code extra} overrides or adds columns. */
    protected String stock(String id, String location, String lpn, long total, Map<String, Object> extra) {
        // The defaults describe one unlocked row of goods G1 in WH1/P1 for owner O1. LinkedHashMap
        // keeps keys and values in the same order for the INSERT. queryForObject throws if the
        // location id has no WMS_CARGO_LOCATIONS row. A null lpn is stored as an empty string.
        Map<String, Object> row = new java.util.LinkedHashMap<>(Map.ofEntries(
                Map.entry("ID_", id), Map.entry("WHCENTER_ID_", "WH1"), Map.entry("PROJECT_ID_", "P1"),
                Map.entry("OWNER_ID_", "O1"), Map.entry("GOODS_ID_", "G1"), Map.entry("GOODS_CODE_", "SKU1"),
                Map.entry("GOODS_NAME_", "Bolt"), Map.entry("GOODS_STATE_", "00"), Map.entry("OWNER_BATCH_NO_", "B1"),
                Map.entry("REGION_ID_", "R1"), Map.entry("LOCATION_ID_", location), Map.entry("LOCATION_CODE_",
                        jdbc.queryForObject("SELECT CODE_ FROM WMS_CARGO_LOCATIONS WHERE ID_ = ?", String.class, location)),
                Map.entry("LPN_NO_", lpn == null ? "" : lpn), Map.entry("INIT_QTY_", 0), Map.entry("TOTAL_QTY_", total),
                Map.entry("OUT_LOCK_QTY_", 0), Map.entry("FROZEN_QTY_", 0), Map.entry("STOCKTAKE_QTY_", 0),
                Map.entry("IS_DELE_", "0"), Map.entry("MEASURE_", "PCS")));
        // Values in extra replace defaults or add columns. Callers that need SQL NULL pass a
        // HashMap, because Map.of rejects null values.
        row.putAll(extra);
        String cols = String.join(", ", row.keySet());
        String marks = String.join(", ", java.util.Collections.nCopies(row.size(), "?"));
        // With an empty extra there are 20 columns and 20 placeholders; adding BOX_NO_ makes it 21
        // of each.
        jdbc.update("INSERT INTO WMS_STOCK (" + cols + ") VALUES (" + marks + ")", row.values().toArray());
        return id;
    }

    protected Map<String, Object> stockRow(String id) {
        // queryForMap throws when no row matches the id, so a missing row fails the test.
        return jdbc.queryForMap("SELECT * FROM WMS_STOCK WHERE ID_ = ?", id);
    }
}
