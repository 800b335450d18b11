// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.util;

import com.branovik.base.context.CurrentContext;
import com.branovik.base.context.CurrentContextHolder;
import lombok.extern.slf4j.Slf4j;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work after the current transaction has committed (at once when no transaction is active).
 */
@Slf4j
public final class TransactionUtil {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "after-commit");
        thread.setDaemon(true);
        return thread;
    });

    private TransactionUtil() {
    }

    /** Runs {@code action} on this thread after commit; not at all on rollback. */
    public static void afterCommit(Runnable action) {
        if (TransactionSynchronizationManager.isSynchronizationActive()) {
            TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                @Override
                public void afterCommit() {
                    action.run();
                }
            });
        } else {
            action.run();
        }
    }

    /** Like {@link #afterCommit}, but runs {@code action} on another thread, with this thread's request context. */
    public static void asyncAfterCommit(Runnable action) {
        CurrentContext context = CurrentContextHolder.peek();
        afterCommit(() -> EXECUTOR.execute(() -> {
            try {
                CurrentContextHolder.runWith(context, action);
            } catch (RuntimeException e) {
                log.error("after-commit task failed", e);
            }
        }));
    }
}
