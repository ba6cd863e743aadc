package com.huawei.accessory.base.bean.honor;

import java.util.List;

/**
 * Honor NPS survey as returned by getSurveyV2. Filled by Gson from the response body, so the
 * field names are the JSON keys. resCode 0 means the survey was found.
 */
public class HonorNpsBean {
    private int resCode;

    private String surveyId;

    private SurveyInfo surveyInfo;

    public int getResCode() {
        return resCode;
    }

    public String getSurveyId() {
        return surveyId;
    }

    public SurveyInfo getSurveyInfo() {
        return surveyInfo;
    }

    /**
     * The survey body. endDesc is the text shown once the survey is submitted.
     */
    public static class SurveyInfo {
        private String startDesc;

        private String endDesc;

        private List<QuestionBean> questions;

        public String getEndDesc() {
            return endDesc;
        }

        public List<QuestionBean> getQuestions() {
            return questions;
        }

        /**
         * One question. The questions travel to the survey page as JSON (Gson), so every field is
         * kept even though nothing here reads them. required holds "true" or "false" as text.
         */
        public static class QuestionBean {
            private String id;

            private String question;

            private String type;

            private String required;

            private String qNextId;

            private List<OptionsBean> options;

            /**
             * One answer option. nextId names the question that follows when qNextId is empty.
             */
            public static class OptionsBean {
                private String name;

                private String nextId;

                private String remark;

                private String feedbackFlag;
            }
        }
    }
}
