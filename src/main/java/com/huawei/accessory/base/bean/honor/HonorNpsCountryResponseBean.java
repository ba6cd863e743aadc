package com.huawei.accessory.base.bean.honor;

/**
 * Honor getCountryInfo response. resCode 0 means found; countryInfo names the survey server of the
 * user's country, on which the intervals, survey and submit requests are built.
 */
public class HonorNpsCountryResponseBean {
    private int resCode;

    private CountryInfo countryInfo;

    public int getResCode() {
        return resCode;
    }

    public CountryInfo getCountryInfo() {
        return countryInfo;
    }

    /**
     * The country's survey server.
     */
    public static class CountryInfo {
        private String countryCode;

        private String serverAddress;

        public String getServerAddress() {
            return serverAddress;
        }
    }
}
