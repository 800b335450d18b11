// Stand-in for the outside store service (settings table access): a small working replacement, not the real server.
package com.branovik.stub.remote.store;

import com.branovik.stub.remote.support.Db;

import java.util.Map;

/**
 * Reads a setting of WMS_STORE_CONFIG.
 */
final class StoreConfig {

    private StoreConfig() {
    }

    static String value(Db db, String key) {
        Map<String, Object> row = db.one("SELECT VALUE_ FROM WMS_STORE_CONFIG WHERE KEY_ = :key", Map.of("key", key));
        return row == null ? null : (String) row.get("value");
    }
}
