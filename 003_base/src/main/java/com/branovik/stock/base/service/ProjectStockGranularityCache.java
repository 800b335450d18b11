/*
 * Keeps an in-memory map from projectId to a stock granularity string, filled on demand by calls
 * to StockFeignUtil. get resolves one id through computeIfAbsent. getAll serves cached ids and
 * fetches all misses in one batch call. evict and evictAll drop entries so the next lookup fetches
 * again.
 */
package com.branovik.stock.base.service;

import com.branovik.stock.base.util.StockFeignUtil;

import jakarta.annotation.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Component;

/**
 * 项目库存粒度本地缓存。
 *
 * <p>load 由 {@link StockFeignUtil#getProjectStockGranularity} 拉取。</p>
 * <p>未取到粒度（返回 null）时不入缓存，下次仍会重新拉取。</p>
 */
@Component
public class ProjectStockGranularityCache {

    @Resource
    private StockFeignUtil stockFeignUtil;

    /**
     * 内部缓存容器。
     * <p>key = projectId；value = 粒度字符串</p>
     */
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    /**
     * 单 projectId 取粒度。
     *
     * @return 粒度字符串；未取到为 null
     */
    public String get(String projectId) {
        if (projectId == null) {
            return null;
        }
        // ConcurrentHashMap records nothing when the function returns null, so a project with no
        // granularity, or a null response, is fetched again on the next call.
        return cache.computeIfAbsent(projectId, pid -> {
            Map<String, String> map = stockFeignUtil.getProjectStockGranularity(pid);
            return map == null ? null : map.get(pid);
        });
    }

    /**
     * 批量取粒度（避免循环 RPC）。
     *
     * @return projectId -> granularity；缺失的 projectId 不入 map（调用方需自行兜底）
     */
    public Map<String, String> getAll(Collection<String> projectIds) {
        Map<String, String> result = new HashMap<>();
        if (projectIds == null || projectIds.isEmpty()) {
            return result;
        }
        // 已缓存命中直接放；未命中走批量 RPC
        ArrayList<String> missing = new ArrayList<>();
        // Null ids are skipped; e.g. for [P1, null, P2] with only P1 cached, P1 goes straight into
        // the result and P2 alone is sent in the batch call.
        for (String pid : projectIds) {
            if (pid == null) {
                continue;
            }
            String cached = cache.get(pid);
            if (cached != null) {
                result.put(pid, cached);
            } else {
                missing.add(pid);
            }
        }
        if (!missing.isEmpty()) {
            Map<String, String> fresh = stockFeignUtil.getProjectStockGranularity(missing);
            if (fresh != null) {
                fresh.forEach((k, v) -> {
                    // Each returned entry is also cached, so a second getAll for the same ids
                    // makes no remote call.
                    cache.put(k, v);
                    result.put(k, v);
                });
            }
        }
        return result;
    }

    /**
     * 显式清缓存。
     */
    public void evict(String projectId) {
        cache.remove(projectId);
    }

    public void evictAll() {
        cache.clear();
    }
}
