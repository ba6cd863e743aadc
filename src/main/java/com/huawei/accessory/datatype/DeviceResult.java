package com.huawei.accessory.datatype;

/**
 * A result the device reports during an update or a state change: its code, a description, and
 * either a text result (e.g. a JSON progress report or an error code) or a data object (e.g. the
 * check result).
 *
 * @param <T> type of the data object
 */
public class DeviceResult<T> {
    private final int code;

    private final String desc;

    private String result;

    private T data;

    public DeviceResult(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public DeviceResult(int code, String desc, String result) {
        this(code, desc);
        this.result = result;
    }

    public DeviceResult(int code, String desc, T data) {
        this(code, desc);
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getResult() {
        return result;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DeviceResult{code=" + code + ", desc=" + desc + ", result=" + result + ", data=" + data + "}";
    }
}
