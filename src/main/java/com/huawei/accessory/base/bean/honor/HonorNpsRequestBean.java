package com.huawei.accessory.base.bean.honor;

/**
 * Honor getSurveyV2 request: which survey (appId, times = the batch), for whom (sn, model,
 * firmware) and in which language. Serialized by Gson, so the field names are the JSON keys.
 */
public class HonorNpsRequestBean {
    private String appId;

    private String channel;

    private String times;

    private String language;

    private String countryCode;

    private String sn;

    private String firmware;

    private String cVer;

    private String model;

    private String imeiEnc;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setcVer(String cVer) {
        this.cVer = cVer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setImeiEnc(String imeiEnc) {
        this.imeiEnc = imeiEnc;
    }
}
