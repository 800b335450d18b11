// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.service;

import com.branovik.base.exception.BaseException;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/**
 * Distributed locks on Redis (Redisson, key {@code wms:lock:<key>}), waiting the given milliseconds.
 * Locks taken by {@link #tryLock}, {@link #tryLockAndAutoUnLock} and {@link #lockMultipleKeys} inside a
 * transaction are held until the transaction completes (commit or rollback) and then released; outside a
 * transaction they expire after {@code leaseSeconds}. {@link #executeWithLock} releases when its action ends.
 * A lock that cannot be had in time fails with a {@link BaseException}.
 */
public class RedisLock {

    private static final String PREFIX = "wms:lock:";

    private final RedissonClient redissonClient;
    private final long leaseSeconds;

    public RedisLock(RedissonClient redissonClient, long leaseSeconds) {
        this.redissonClient = redissonClient;
        this.leaseSeconds = leaseSeconds;
    }

    /** Locks {@code key} until the current transaction completes. */
    public void tryLock(String key, long timeout) {
        hold(redissonClient.getLock(PREFIX + key), timeout, null, key);
    }

    /** Locks {@code key} until the current transaction completes; fails with {@code failMessage}. */
    public void tryLockAndAutoUnLock(String key, String failMessage, long timeout) {
        hold(redissonClient.getLock(PREFIX + key), timeout, failMessage, key);
    }

    /** Runs {@code action} holding the lock of {@code key} and releases it afterwards. */
    public <R> R executeWithLock(String key, Supplier<R> action, long waitMillis) {
        RLock lock = redissonClient.getLock(PREFIX + key);
        acquire(lock, waitMillis, -1, null, key);
        try {
            return action.get();
        } finally {
            release(lock);
        }
    }

    /**
     * Locks all {@code keys} together, runs {@code action} and keeps the locks until the current transaction
     * completes (without a transaction they are released right after the action).
     */
    public <R> R lockMultipleKeys(List<String> keys, Supplier<R> action, String failMessage) {
        RLock[] locks = keys.stream().map(k -> redissonClient.getLock(PREFIX + k)).toArray(RLock[]::new);
        RLock multiLock = redissonClient.getMultiLock(locks);
        boolean inTransaction = TransactionSynchronizationManager.isSynchronizationActive();
        acquire(multiLock, 100L * keys.size(), -1, failMessage, String.valueOf(keys));
        if (inTransaction) {
            releaseAfterCompletion(multiLock);
            return action.get();
        }
        try {
            return action.get();
        } finally {
            release(multiLock);
        }
    }

    private void hold(RLock lock, long timeout, String failMessage, String key) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            acquire(lock, timeout, -1, failMessage, key);
            releaseAfterCompletion(lock);
        } else {
            acquire(lock, timeout, TimeUnit.SECONDS.toMillis(leaseSeconds), failMessage, key);
        }
    }

    private void acquire(RLock lock, long waitMillis, long leaseMillis, String failMessage, String key) {
        boolean locked;
        try {
            locked = lock.tryLock(Math.max(waitMillis, 0), leaseMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            locked = false;
        }
        if (!locked) {
            throw new BaseException(failMessage != null ? failMessage : "Lock is held by another operation: " + key);
        }
    }

    private void releaseAfterCompletion(RLock lock) {
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
            @Override
            public void afterCompletion(int status) {
                release(lock);
            }
        });
    }

    private static void release(RLock lock) {
        try {
            lock.unlock();
        } catch (IllegalMonitorStateException ignored) {
            // already expired
        }
    }
}
