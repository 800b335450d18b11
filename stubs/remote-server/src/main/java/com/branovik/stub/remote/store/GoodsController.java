// Stand-in for the outside store service (goods): a small working replacement, not the real server.
package com.branovik.stub.remote.store;

import com.branovik.stub.remote.support.Db;
import com.branovik.stub.remote.support.Result;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Goods of the owners, incl. container-type goods. Paths as in the stock service's WmsGoodsFeignClient.
 */
@RestController
@RequestMapping("/openApi/store/goods/v1")
public class GoodsController {

    static final String SELECT = "SELECT G.ID_, G.GOODS_CODE_, G.GOODS_NAME_, G.OWNER_ID_, P.PARTNER_CODE_ AS OWNER_CODE_,"
            + " P.PARTNER_NAME_, G.MEASURE_, G.SNP_, G.GOODS_TYPE_ID_ FROM WMS_GOODS G LEFT JOIN WMS_PARTNER P ON P.ID_ = G.OWNER_ID_ ";

    /** Properties a QueryFilter may filter on, with their columns. */
    private static final Map<String, String> COLUMNS = Map.of(
            "id", "G.ID_",
            "goodsCode", "G.GOODS_CODE_",
            "goodsName", "G.GOODS_NAME_",
            "ownerId", "G.OWNER_ID_",
            "goodsTypeId", "G.GOODS_TYPE_ID_",
            "measure", "G.MEASURE_");

    private final Db db;

    public GoodsController(Db db) {
        this.db = db;
    }

    /** Bare list. */
    @PostMapping("/listByIds")
    public List<Map<String, Object>> listByIds(@RequestBody(required = false) List<String> ids) {
        List<String> list = Db.clean(ids);
        return list.isEmpty() ? new ArrayList<>() : db.list(SELECT + "WHERE G.ID_ IN (:ids) ORDER BY G.GOODS_CODE_", Map.of("ids", list));
    }

    /** Goods with the given codes, of one owner when ownerId is given. */
    @PostMapping("/listByCodes")
    public Result listByCodes(@RequestParam(value = "ownerId", required = false) String ownerId,
                              @RequestBody(required = false) Collection<String> goodsCodes) {
        List<String> codes = Db.clean(goodsCodes);
        if (codes.isEmpty()) {
            return Result.ok(new ArrayList<>());
        }
        Map<String, Object> p = new HashMap<>();
        p.put("codes", codes);
        p.put("ownerId", Db.str(ownerId));
        return Result.ok(db.list(SELECT + "WHERE G.GOODS_CODE_ IN (:codes) AND (:ownerId IS NULL OR G.OWNER_ID_ = :ownerId)"
                + " ORDER BY G.GOODS_CODE_, G.OWNER_ID_", p));
    }

    /** Value null when the owner has no such goods. */
    @GetMapping("/getByCode")
    public Result getByCode(@RequestParam("ownerId") String ownerId, @RequestParam("goodsCode") String goodsCode) {
        return Result.ok(db.one(SELECT + "WHERE G.OWNER_ID_ = :ownerId AND G.GOODS_CODE_ = :code",
                Map.of("ownerId", ownerId, "code", goodsCode)));
    }

    /**
     * Bare PageList of goods matching the QueryFilter's querys (EQUAL, NOT_EQUAL, IN, NOT_IN, LIKE on the
     * goods properties), paged by its pageBean (pageSize -1 or absent = all rows).
     */
    @SuppressWarnings("unchecked")
    @PostMapping("/query")
    public Map<String, Object> query(@RequestBody(required = false) Map<String, Object> filter) {
        StringBuilder where = new StringBuilder("WHERE 1 = 1");
        Map<String, Object> p = new HashMap<>();
        Object querys = filter == null ? null : filter.get("querys");
        if (querys instanceof List) {
            int i = 0;
            for (Object o : (List<Object>) querys) {
                Map<String, Object> q = (Map<String, Object>) o;
                String column = COLUMNS.get(String.valueOf(q.get("property")));
                if (column == null) {
                    throw new IllegalArgumentException("cannot filter goods on " + q.get("property"));
                }
                String name = "q" + i++;
                Object value = q.get("value");
                String op = q.get("operation") == null ? "EQUAL" : String.valueOf(q.get("operation"));
                switch (op) {
                    case "EQUAL" -> where.append(" AND ").append(column).append(" = :").append(name);
                    case "NOT_EQUAL" -> where.append(" AND ").append(column).append(" <> :").append(name);
                    case "LIKE" -> {
                        where.append(" AND ").append(column).append(" LIKE :").append(name);
                        value = "%" + value + "%";
                    }
                    case "IN", "NOT_IN" -> {
                        List<String> values = value instanceof Collection ? Db.clean((Collection<?>) value) : Db.split(Db.str(value));
                        if (values.isEmpty()) {
                            where.append("IN".equals(op) ? " AND 1 = 0" : "");
                            continue;
                        }
                        where.append(" AND ").append(column).append("IN".equals(op) ? " IN (:" : " NOT IN (:").append(name).append(")");
                        value = values;
                    }
                    default -> throw new IllegalArgumentException("unsupported operation " + op);
                }
                p.put(name, value);
            }
        }
        Map<String, Object> pageBean = filter == null ? null : (Map<String, Object>) filter.get("pageBean");
        int page = pageBean == null || pageBean.get("page") == null ? 1 : ((Number) pageBean.get("page")).intValue();
        int pageSize = pageBean == null || pageBean.get("pageSize") == null ? -1 : ((Number) pageBean.get("pageSize")).intValue();
        long total = db.count("SELECT COUNT(*) FROM WMS_GOODS G " + where, p);
        String sql = SELECT + where + " ORDER BY G.GOODS_CODE_, G.OWNER_ID_";
        if (pageSize > 0) {
            sql += " LIMIT " + pageSize + " OFFSET " + (long) Math.max(page - 1, 0) * pageSize;
        }
        Map<String, Object> pageList = new LinkedHashMap<>();
        pageList.put("rows", db.list(sql, p));
        pageList.put("total", total);
        pageList.put("page", page);
        pageList.put("pageSize", pageSize);
        return pageList;
    }
}
