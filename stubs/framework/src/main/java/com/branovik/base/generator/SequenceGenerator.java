// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.generator;

import org.redisson.api.RAtomicLong;
import org.redisson.api.RedissonClient;
import org.springframework.core.env.Environment;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Numbers of a named sequence: prefix + yyyyMMdd + 6-digit counter of the day, the counter kept in Redis
 * (key {@code wms:seq:<alias>:<yyyyMMdd>}), so all instances share it.
 * The prefix is the property {@code wms.sequence.<alias>.prefix}; by default the upper-case initials of the
 * alias words (inventoryTaskNumber gives ITN).
 */
public class SequenceGenerator {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");

    private final RedissonClient redissonClient;
    private final Environment environment;

    public SequenceGenerator(RedissonClient redissonClient, Environment environment) {
        this.redissonClient = redissonClient;
        this.environment = environment;
    }

    public String next(String alias) {
        String day = LocalDate.now().format(DAY);
        RAtomicLong counter = redissonClient.getAtomicLong("wms:seq:" + alias + ":" + day);
        long value = counter.incrementAndGet();
        if (value == 1) {
            counter.expire(Duration.ofDays(2));
        }
        return prefix(alias) + day + String.format("%06d", value);
    }

    private String prefix(String alias) {
        String configured = environment.getProperty("wms.sequence." + alias + ".prefix");
        if (configured != null) {
            return configured;
        }
        StringBuilder initials = new StringBuilder();
        for (int i = 0; i < alias.length(); i++) {
            char c = alias.charAt(i);
            if (i == 0 || Character.isUpperCase(c)) {
                initials.append(Character.toUpperCase(c));
            }
        }
        return initials.toString();
    }
}
