package com.huawei.accessory.selfservice.model;

/**
 * One sensor reading the earbud reports ("^TSENSOR:" reply): sensor type, raw data and the
 * verdict ("OK" when the sensor works). They stay "" when the reply carried no reading.
 */
public class SensorDetectResult {
    private String type = "";
    private String data = "";
    private String result = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
