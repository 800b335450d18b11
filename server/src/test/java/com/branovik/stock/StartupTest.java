/*
 * Smoke test that the server context starts: all eight stock and stocktake tables exist in the
 * current schema, and a value written to Redis through Redisson reads back unchanged.
 */
package com.branovik.stock;

import org.junit.jupiter.api.Test;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

import java.util.List;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The server boots against MariaDB and Redis: the schema is created at start and Redis answers.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT)
class StartupTest {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private RedissonClient redissonClient;

    @Test
    void bootsWithSchemaAndRedis() {
        // DATABASE() limits the lookup to the schema of the current connection, so tables with the
        // same names in other schemas are not counted.
        List<String> tables = jdbcTemplate.queryForList(
                "SELECT TABLE_NAME FROM information_schema.TABLES WHERE TABLE_SCHEMA = DATABASE()", String.class);
        assertThat(tables).contains("WMS_STOCK", "WMS_STOCK_HISTORY", "WMS_STOCK_GHOST", "WMS_STOCK_DAY_STAT",
                "WMS_STOCK_RECONCILE", "WMS_INVENTORY", "WMS_INVENTORY_TASK", "WMS_INVENTORY_STOCK");
        redissonClient.getBucket("startup-test").set("up");
        assertThat(redissonClient.<String>getBucket("startup-test").get()).isEqualTo("up");
    }
}
