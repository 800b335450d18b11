package com.branovik.stock.base;

import com.branovik.stock.ApiTestBase;
import com.fasterxml.jackson.databind.JsonNode;
import org.junit.jupiter.api.Test;

import java.util.Map;

import static org.assertj.core.api.Assertions.assertThat;

/** Stock queries (JOBS A). */
class StockQueryTest extends ApiTestBase {

    @Test
    void queryPagesStockWithRegionNamesFromTheStore() {
        stock("S1", "L1", "C0001", 10, Map.of());
        stock("S2", "L2", "", 5, Map.of("GOODS_CODE_", "SKU2"));
        JsonNode page = post("/wmsStock/v1/query",
                "{\"pageBean\":{\"page\":1,\"pageSize\":20},\"querys\":[{\"property\":\"goodsCode\",\"value\":\"SKU1\",\"operation\":\"EQUAL\",\"relation\":\"AND\"}]}");
        assertThat(page.get("total").asInt()).isEqualTo(1);
        assertThat(page.get("rows").get(0).get("id").asText()).isEqualTo("S1");
        assertThat(page.get("rows").get(0).get("regionName").asText())
                .isEqualTo(jdbc.queryForObject("SELECT REGION_NAME_ FROM WMS_REGIONS WHERE ID_ = 'R1'", String.class));
    }
}
