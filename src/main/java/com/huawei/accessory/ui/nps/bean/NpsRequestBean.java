/*
 * Holds the fields of a getSurvey request body. The class has setters and no getters, so these
 * values are only ever read reflectively from the private fields.
 */
package com.huawei.accessory.ui.nps.bean;

/**
 * getSurvey request: which survey (npsId, times = the batch), for whom (sn, model, firmware) and
 * in which language. Serialized by Gson, so the field names are the JSON keys.
 */
public class NpsRequestBean {
    /**
     * Each field name, cased as written, is the JSON key the server receives, so renaming a field
     * changes the request.
     */
    private String npsId;

    private String siteCode;

    private String langCode;

    private String channel;

    private String times;

    private String language;

    private String countryCode;

    private String sn;

    private String imeiEnc;

    private String firmware;

    /**
     * The key is cVer with a lowercase c. The setter setcVer keeps that spelling, and renaming the
     * field would change what the server sees.
     */
    private String cVer;

    private String emuiVersion;

    private String brand;

    private String channelCode;

    private String model;

    /**
     * Each setter only stores its argument without checking or trimming it. A field that is never
     * set stays null.
     */
    public void setNpsId(String npsId) {
        this.npsId = npsId;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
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

    public void setImeiEnc(String imeiEnc) {
        this.imeiEnc = imeiEnc;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public void setcVer(String cVer) {
        this.cVer = cVer;
    }

    public void setEmuiVersion(String emuiVersion) {
        this.emuiVersion = emuiVersion;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
