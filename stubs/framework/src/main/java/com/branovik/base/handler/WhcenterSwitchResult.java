// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.handler;

/**
 * Handle of {@link WhcenterIdHandler#switchTempWhcenterId}: closing it restores the previous centre.
 */
public class WhcenterSwitchResult implements AutoCloseable {

    private Runnable restore;

    WhcenterSwitchResult(Runnable restore) {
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
