// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.exception;

/**
 * Business error shown to the client; rolls back the surrounding transaction.
 */
public class BaseException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BaseException(String message) {
        super(message);
    }

    public BaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
