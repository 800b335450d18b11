// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.handler;

/**
 * Handle of {@link WhcenterIdHandler#setThreadLocalIgnore}: closing it switches the centre condition back on
 * (unless an outer handle still has it off).
 */
public class WhcenterIdIgnoreResult implements AutoCloseable {

    private Runnable restore;

    WhcenterIdIgnoreResult(Runnable restore) {
        this.restore = restore;
    }

    @Override
    public void close() {
        if (restore != null) {
            restore.run();
            restore = null;
        }
    }
}
