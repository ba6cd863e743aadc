package com.huawei.accessory.base;

/**
 * A message on the EventBus: an event code and the data that goes with it.
 */
public class EventMessage {
    private final int code;

    private final Object data;

    public EventMessage(int code) {
        this(code, null);
    }

    public EventMessage(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
