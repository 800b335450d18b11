// Stand-in for the outside services: JDBC helper of the stand-in, not part of the real servers.
package com.branovik.stub.remote.support;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Component;

import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Runs SQL with named parameters and turns rows into JSON-ready maps whose keys are the
 * camelCase form of the UPPER_SNAKE_ column labels (REGION_ID_ becomes regionId).
 */
@Component
public class Db {

    private final NamedParameterJdbcTemplate jdbc;

    private static final RowMapper<Map<String, Object>> CAMEL_ROW = (rs, rowNum) -> {
        ResultSetMetaData md = rs.getMetaData();
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            row.put(camel(md.getColumnLabel(i)), rs.getObject(i));
        }
        return row;
    };

    public Db(NamedParameterJdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public List<Map<String, Object>> list(String sql, Map<String, ?> params) {
        return jdbc.query(sql, new MapSqlParameterSource(params), CAMEL_ROW);
    }

    public Map<String, Object> one(String sql, Map<String, ?> params) {
        List<Map<String, Object>> rows = list(sql, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public List<String> strings(String sql, Map<String, ?> params) {
        return jdbc.queryForList(sql, new MapSqlParameterSource(params), String.class);
    }

    public long count(String sql, Map<String, ?> params) {
        Long n = jdbc.queryForObject(sql, new MapSqlParameterSource(params), Long.class);
        return n == null ? 0 : n;
    }

    public int update(String sql, Map<String, ?> params) {
        return jdbc.update(sql, new MapSqlParameterSource(params));
    }

    /** New primary key for inserted rows. */
    public static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** REGION_ID_ -> regionId, ID_ -> id. */
    public static String camel(String column) {
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char c : column.toLowerCase().toCharArray()) {
            if (c == '_') {
                upper = sb.length() > 0;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    /** Non-blank, distinct values of a collection (null elements and blanks dropped). */
    public static List<String> clean(Collection<?> values) {
        if (values == null) {
            return new ArrayList<>();
        }
        return values.stream().filter(Objects::nonNull).map(String::valueOf).map(String::trim)
                .filter(s -> !s.isEmpty()).distinct().collect(Collectors.toList());
    }

    /** Splits a comma-joined parameter into distinct non-blank values. */
    public static List<String> split(String joined) {
        return joined == null ? new ArrayList<>() : clean(List.of(joined.split(",")));
    }

    public static boolean blank(Object value) {
        return value == null || String.valueOf(value).trim().isEmpty();
    }

    public static String str(Object value) {
        return blank(value) ? null : String.valueOf(value);
    }
}
