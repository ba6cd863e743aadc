/*
 * Response holder made of a description, an integer code and a nested data object, each settable
 * and readable with no checks.
 */
package com.huawei.accessory.base.bean.honor;

public class HonorNpsIntervalsResponseBean {
    private String responseDesc;

    /**
     * A primitive int, so it reads 0 when never set and cannot tell an absent code from a zero
     * one.
     */
    private int responseCode;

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
     * Declared as a non-static inner class, so in Java code an instance can only be created
     * through an enclosing HonorNpsIntervalsResponseBean.
     */
    public class ResponseData {
        private String npsId;

        private String npsTitle;

        /**
         * Also a primitive int that defaults to 0; intervals and batch below are kept as raw
         * strings with no parsing.
         */
        private int qty;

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
