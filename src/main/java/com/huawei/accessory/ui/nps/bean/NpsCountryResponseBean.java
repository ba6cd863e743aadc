package com.huawei.accessory.ui.nps.bean;

/**
 * getCountryInfo response. resCode 0 means found; countryInfo names the survey server that serves
 * the user's country.
 */
public class NpsCountryResponseBean {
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
