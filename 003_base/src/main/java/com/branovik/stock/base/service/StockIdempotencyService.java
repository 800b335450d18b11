package com.branovik.stock.base.service;

import com.branovik.stock.api.dto.StockExtKeys;
import com.branovik.stock.api.dto.StockItem;
import com.branovik.stock.api.dto.StockOperateDto;
import com.branovik.stock.api.enums.StockOperateType;
import com.branovik.stock.base.model.WmsStock;

import jakarta.annotation.Resource;

import java.time.Duration;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;
import org.redisson.api.RBucket;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.stereotype.Component;

/**
 * 幂等 key 生成 + Redisson TTL Bucket 去重组件。
 *
 * <ul>
 *   <li>业务主动传 {@code idempotencyKey} 时直接拼接使用</li>
 *   <li>未传时由 {@code operateType + bizNo + stockKey(items)} 拼接 sha1 摘要</li>
 *   <li>TTL = 24h（见 {@link #DEFAULT_TTL}）</li>
 * </ul>
 *
 * <p>RedisBucket 走 Redisson 原生 {@link RBucket#trySet(Object, long, TimeUnit)}（NX + PX），
 * 不需要 Lua 脚本。</p>
 */
@Component
public class StockIdempotencyService {

    /** Redis key 前缀。 */
    private static final String KEY_PREFIX = "stock:idem:";

    /** 锁前缀。 */
    private static final String LOCK_PREFIX = "stock:idem:lock:";

    /** 默认 TTL：24 小时。 */
    public static final Duration DEFAULT_TTL = Duration.ofHours(24);

    @Resource
    private RedissonClient redissonClient;

    /**
     * 生成幂等 key。
     *
     * <p>优先级：业务传入 idempotencyKey &gt; 拼接 sha1。</p>
     * <p>生成的 key 形如 {@code stock:idem:{businessKey}}（已带前缀）。</p>
     */
    public String buildKey(StockOperateDto dto) {
        String explicit = dto.extStr(StockExtKeys.IDEMPOTENCY_KEY);
        String businessKey;
        // An explicit key is used verbatim after the prefix, without hashing.
        if (explicit != null && !explicit.isBlank()) {
            businessKey = explicit;
        } else {
            String stockKeyDigest = buildStockKeyDigest(dto.getItems());
            // A null bizNo becomes empty. For example, operate type OUT with no bizNo gives
            // "OUT::" followed by the item digest.
            String raw = dto.getOperateType() + ":" + nullToEmpty(dto.getBizNo()) + ":" + stockKeyDigest;
            // sha1Hex yields 40 hex characters, so derived keys are always the prefix plus 40
            // characters.
            businessKey = DigestUtils.sha1Hex(raw);
        }
        return KEY_PREFIX + businessKey;
    }

    /**
     * 尝试原子占位（NX 语义）。
     *
     * @return true 表示占位成功，调用方可继续执行业务；false 表示已被占用或未拿到锁。
     */
    public boolean tryAcquire(String idempKey) {
        String lockKey = LOCK_PREFIX + idempKey;
        RLock lock = redissonClient.getLock(lockKey);
        boolean locked = false;
        try {
            // 最多等待 200ms，锁最长持 5s，足够完成一次 NX
            locked = lock.tryLock(200, 5_000, TimeUnit.MILLISECONDS);
            if (!locked) {
                return false;
            }
            RBucket<String> bucket = redissonClient.getBucket(idempKey);
            // PX 毫秒语义：DEFAULT_TTL.toMillis()
            // NX 语义：trySet 返回 true 表示写入成功（即此前 key 不存在）
            return bucket.trySet("1", DEFAULT_TTL.toMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restore the interrupt flag and report failure rather than proceed without the lock.
            Thread.currentThread().interrupt();
            return false;
        } finally {
            // The lease may have expired after 5 s. Only the holding thread unlocks.
            if (locked && lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    /**
     * 拼接 stockKey 摘要（顺序无关）。
     *
     * <p>对每个 item 取 stockId（已分配）或维度组合（仅模板）作为标识，
     * 排序后再散列，保证同一组 stock 任意顺序得到同一摘要。</p>
     */
    private String buildStockKeyDigest(List<StockItem> items) {
        // Empty or null items give "". A non-empty list whose items all yield "" gives sha1 of "",
        // which is a different digest.
        if (items == null || items.isEmpty()) {
            return "";
        }
        List<String> parts = items.stream()
                .map(this::itemKey)
                .filter(s -> !s.isEmpty())
                .sorted()
                .collect(Collectors.toList());
        return DigestUtils.sha1Hex(String.join(",", parts));
    }

    /** 单条 item 的稳定标识。 */
    private String itemKey(StockItem item) {
        // A non-blank stockId takes precedence. The template is read only when it is absent.
        if (item.getStockId() != null && !item.getStockId().isBlank()) {
            return "id:" + item.getStockId();
        }
        if (item.getStockTemplate() == null) {
            return "";
        }
        WmsStock t = item.getStockTemplate();
        // Null fields become "", so null and empty values produce the same key.
        return "tpl:"
                + Objects.toString(t.getWhcenterId(), "") + "|"
                + Objects.toString(t.getProjectId(), "") + "|"
                + Objects.toString(t.getOwnerId(), "") + "|"
                + Objects.toString(t.getLocationId(), "") + "|"
                + Objects.toString(t.getGoodsId(), "") + "|"
                + Objects.toString(t.getLpnNo(), "") + "|"
                + Objects.toString(t.getOwnerBatchNo(), "") + "|"
                + Objects.toString(t.getSystemBatchNo(), "") + "|"
                + Objects.toString(t.getGoodsState(), "") + "|"
                + Objects.toString(t.getBoxNo(), "");
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /** 可能将库存清零的操作类型需要 bizNo。 */
    public boolean requiresBizNo(StockOperateType type) {
        // A null type never requires a bizNo.
        return type != null && type.isMayDrainToZero();
    }
}
