/*
 * Mutable holder of thirteen string values for a submission, each reached only through a plain
 * getter and setter with no checks or defaults, so any value not set stays null.
 */
package com.huawei.accessory.base.bean;

/**
 * use for nps submit
 */
public class NpsSubmitBean {
    private String firmware;

    /**
     * Held as a String rather than a number; whatever format it takes is decided by the caller.
     */
    private String times;

    private String emuiVersion;

    private String sn;

    /**
     * All answers travel in this one string; how several are joined into it is left to the caller.
     */
    private String answers;

    private String model;

    private String countryCode;

    private String cVer;

    private String language;

    private String surveyID;

    private String channel;

    private String appID;

    private String imeiEnc;

    public String getImeiEnc() {
        return imeiEnc;
    }

    public void setImeiEnc(String imeiEnc) {
        this.imeiEnc = imeiEnc;
    }

    public String getEmuiVersion() {
        return emuiVersion;
    }

    public void setEmuiVersion(String emuiVersion) {
        this.emuiVersion = emuiVersion;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getFirmware() {
        return firmware;
    }

    public void setFirmware(String firmware) {
        this.firmware = firmware;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * The accessor pair keeps the field's lowercase c, giving getcVer and setcVer rather than
     * getCVer.
     */
    public String getcVer() {
        return cVer;
    }

    public void setcVer(String cVer) {
        this.cVer = cVer;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Accessor names spell Id while the field is surveyID, so tools that read properties from
     * getters see surveyId and tools that read fields see surveyID; appID below has the same
     * split.
     */
    public String getSurveyId() {
        return surveyID;
    }

    public void setSurveyId(String surveyID) {
        this.surveyID = surveyID;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getAppId() {
        return appID;
    }

    public void setAppId(String appID) {
        this.appID = appID;
    }
}
