package com.huawei.accessory.base.bean;

import java.util.List;

/**
 * NPS survey of a device. Filled by Gson, so the field names are the JSON keys; resCode 0 means
 * the survey was found. HonorNpsBean (getSurveyV2's answer) is this class under its own name. Its
 * questions are also the questions of ui.nps.bean.NpsBean (the survey server's getSurvey answer),
 * whose survey body extends SurveyInfo.
 */
public class NpsBean {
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

        public String getStartDesc() {
            return startDesc;
        }

        public String getEndDesc() {
            return endDesc;
        }

        public List<QuestionBean> getQuestions() {
            return questions;
        }

        /**
         * One question, read back by the survey page from the JSON it is started with. required
         * holds "true" or "false" as text.
         */
        public static class QuestionBean {
            private String id;

            private String question;

            private String type;

            private String required;

            private String qNextId;

            private List<OptionsBean> options;

            public String getId() {
                return id;
            }

            public String getQuestion() {
                return question;
            }

            public String getType() {
                return type;
            }

            public String getRequired() {
                return required;
            }

            public String getqNextId() {
                return qNextId;
            }

            public List<OptionsBean> getOptions() {
                return options;
            }

            /**
             * One answer option. nextId names the question that follows when qNextId is empty.
             */
            public static class OptionsBean {
                private String name;

                private String nextId;

                private String remark;

                private String feedbackFlag;

                public String getName() {
                    return name;
                }

                public String getNextId() {
                    return nextId;
                }

                public String getRemark() {
                    return remark;
                }

                public String getFeedbackFlag() {
                    return feedbackFlag;
                }
            }
        }
    }
}
