// Stand-in for the outside services: the CommonResult envelope as the stand-in writes it, not the real servers' class.
package com.branovik.stub.remote.support;

/**
 * Same JSON as the framework's CommonResult: {"state":..,"message":..,"value":..}.
 */
public class Result {

    private Boolean state;
    private String message;
    private Object value;

    public static Result ok(Object value) {
        Result r = new Result();
        r.state = true;
        r.value = value;
        return r;
    }

    public static Result error(String message) {
        Result r = new Result();
        r.state = false;
        r.message = message;
        return r;
    }

    public Boolean getState() {
        return state;
    }

    public String getMessage() {
        return message;
    }

    public Object getValue() {
        return value;
    }
}
