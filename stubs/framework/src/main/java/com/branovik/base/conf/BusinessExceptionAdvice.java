// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.conf;

import com.branovik.base.exception.BaseException;
import com.branovik.base.model.CommonResult;
import lombok.extern.slf4j.Slf4j;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.RestControllerAdvice;

/**
 * Business errors (a {@link BaseException} or a failed assertion) reach the client as
 * {"state":false,"message":...}, the envelope its callers read with getState()/getMessage().
 */
@Slf4j
@RestControllerAdvice
public class BusinessExceptionAdvice {

    @ExceptionHandler({BaseException.class, IllegalArgumentException.class, IllegalStateException.class})
    public CommonResult<Object> handle(RuntimeException e) {
        log.warn("business error: {}", e.getMessage());
        return CommonResult.error(e.getMessage());
    }

    /**
     * A plain RuntimeException is how the project raises a business message (e.g. an i18n code); any other
     * runtime exception (a subclass such as NullPointerException) stays a server error.
     */
    @ExceptionHandler(RuntimeException.class)
    public CommonResult<Object> handlePlain(RuntimeException e) {
        if (e.getClass() != RuntimeException.class) {
            throw e;
        }
        log.warn("business error: {}", e.getMessage());
        return CommonResult.error(e.getMessage());
    }
}
