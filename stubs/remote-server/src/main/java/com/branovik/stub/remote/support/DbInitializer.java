// Stand-in for the outside services: creates and seeds the stand-in's own tables, not part of the real servers.
package com.branovik.stub.remote.support;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * At start: runs db/remote-schema.sql (CREATE TABLE IF NOT EXISTS), then for each table named in
 * db/remote-seed.sql inserts its seed rows only when that table is still empty.
 */
@Component
public class DbInitializer {

    private static final Logger log = LoggerFactory.getLogger(DbInitializer.class);
    private static final Pattern INSERT_TABLE = Pattern.compile("^\\s*INSERT\\s+INTO\\s+([A-Za-z0-9_]+)", Pattern.CASE_INSENSITIVE);

    private final JdbcTemplate jdbc;

    public DbInitializer(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
        createTables();
        seed(false);
    }

    private void createTables() {
        for (String statement : statements("db/remote-schema.sql")) {
            jdbc.execute(statement);
        }
    }

    /**
     * Inserts the seed rows of every table that is empty; with {@code reset} all stand-in tables named
     * in the seed file are emptied first.
     */
    @Transactional
    public synchronized void seed(boolean reset) {
        Map<String, List<String>> byTable = new LinkedHashMap<>();
        for (String statement : statements("db/remote-seed.sql")) {
            Matcher m = INSERT_TABLE.matcher(statement);
            if (!m.find()) {
                throw new IllegalStateException("seed statement is not an INSERT: " + statement);
            }
            byTable.computeIfAbsent(m.group(1), k -> new ArrayList<>()).add(statement);
        }
        if (reset) {
            for (String table : allTables()) {
                jdbc.execute("DELETE FROM " + table);
            }
        }
        byTable.forEach((table, inserts) -> {
            Long rows = jdbc.queryForObject("SELECT COUNT(*) FROM " + table, Long.class);
            if (rows == null || rows == 0) {
                inserts.forEach(jdbc::execute);
                log.info("stand-in table {} seeded ({} statements)", table, inserts.size());
            }
        });
    }

    /** Every table the schema file creates. */
    private List<String> allTables() {
        List<String> tables = new ArrayList<>();
        Pattern create = Pattern.compile("CREATE\\s+TABLE\\s+IF\\s+NOT\\s+EXISTS\\s+([A-Za-z0-9_]+)", Pattern.CASE_INSENSITIVE);
        for (String statement : statements("db/remote-schema.sql")) {
            Matcher m = create.matcher(statement);
            if (m.find()) {
                tables.add(m.group(1));
            }
        }
        return tables;
    }

    private static List<String> statements(String path) {
        try {
            String script = new String(new ClassPathResource(path).getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // Whole-line "--" comments are dropped; statements end with ";" (the scripts hold no ";" inside values).
            StringBuilder sql = new StringBuilder();
            for (String line : script.split("\\R")) {
                if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
            List<String> out = new ArrayList<>();
            for (String statement : sql.toString().split(";")) {
                if (!statement.isBlank()) {
                    out.add(statement.trim());
                }
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path, e);
        }
    }
}
