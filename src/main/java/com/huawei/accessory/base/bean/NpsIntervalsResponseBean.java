/*
 * Models the reply to an NPS interval request: a numeric code, a description, and a nested data
 * object holding the survey id, title, quantity, intervals and batch.
 */
package com.huawei.accessory.base.bean;

/**
 * NPS 拉取区间请求响应
 */
public class NpsIntervalsResponseBean {
    private int responseCode;

    private String responseDesc;

    /**
     * Null until setResponseData is called, so reading the nested values needs a null check.
     */
    private ResponseData responseData;

    public String getResponseDesc() {
        return responseDesc;
    }

    public void setResponseDesc(String responseDesc) {
        this.responseDesc = responseDesc;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public ResponseData getResponseData() {
        return responseData;
    }

    public void setResponseData(ResponseData responseData) {
        this.responseData = responseData;
    }

    /**
     * A non-static inner class, so creating one in Java code needs an enclosing response instance,
     * as in response.new ResponseData().
     */
    public class ResponseData {
        private String npsId;

        private String npsTitle;

        private int qty;

        /**
         * The intervals are kept as a single string and are not parsed here; qty is an int that
         * stays 0 until it is set.
         */
        private String intervals;

        private String batch;

        public String getNpsId() {
            return npsId;
        }

        public void setNpsId(String npsId) {
            this.npsId = npsId;
        }

        public String getNpsTitle() {
            return npsTitle;
        }

        public void setNpsTitle(String npsTitle) {
            this.npsTitle = npsTitle;
        }

        public int getQty() {
            return qty;
        }

        public void setQty(int qty) {
            this.qty = qty;
        }

        public String getIntervals() {
            return intervals;
        }

        public void setIntervals(String intervals) {
            this.intervals = intervals;
        }

        public String getBatch() {
            return batch;
        }

        public void setBatch(String batch) {
            this.batch = batch;
        }
    }
}
