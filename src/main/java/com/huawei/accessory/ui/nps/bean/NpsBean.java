package com.huawei.accessory.ui.nps.bean;

/**
 * NPS survey as the survey server's getSurvey returns it. Filled by Gson, so the field names are
 * the JSON keys. responseCode 200 means the survey was found.
 */
public class NpsBean {
    private int responseCode;

    private String responseDesc;

    private ResponseData responseData;

    public int getResponseCode() {
        return responseCode;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    /**
     * The survey of the asked batch: its id and its content.
     */
    public static class ResponseData {
        private String surveyId;

        private SurveyInfo npsContent;

        public String getSurveyId() {
            return surveyId;
        }

        public SurveyInfo getNpsContent() {
            return npsContent;
        }

        /**
         * The survey body. It has the same JSON as the survey body of base.bean.NpsBean, whose
         * questions the survey page reads, so it is that class: the questions and their options
         * are one type for both.
         */
        public static class SurveyInfo extends com.huawei.accessory.base.bean.NpsBean.SurveyInfo {
        }
    }
}
