// Replacement of the in-house framework, written from its callers in this project.
package com.branovik.base.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Result envelope of the services: {"state":true,"message":"...","value":...}.
 * {@link #ok()} and {@link #error()} return the raw type so that chains like
 * {@code CommonResult.ok().value(x).message(m)} fit any declared result type.
 *
 * @param <T> type of the value
 */
@Data
@NoArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommonResult<T> {

    /** A result made with the no-argument constructor is a success (the delete endpoints answer {@code new CommonResult<>()}). */
    private Boolean state = true;
    private String message;
    private T value;

    public CommonResult(boolean state, String message) {
        this.state = state;
        this.message = message;
    }

    public CommonResult(boolean state, String message, T value) {
        this.state = state;
        this.message = message;
        this.value = value;
    }

    @SuppressWarnings("rawtypes")
    public static CommonResult ok() {
        return new CommonResult<>(true, null);
    }

    @SuppressWarnings("rawtypes")
    public static CommonResult error() {
        return new CommonResult<>(false, null);
    }

    public static <E> CommonResult<E> error(String message) {
        return new CommonResult<>(false, message);
    }

    public static <E> CommonResult<E> success(E value) {
        return new CommonResult<>(true, null, value);
    }

    /** Sets the value; returns this. */
    public CommonResult<T> value(T value) {
        this.value = value;
        return this;
    }

    /** Sets the message; returns this. */
    public CommonResult<T> message(String message) {
        this.message = message;
        return this;
    }
}
