// Stand-in for the HiAnalytics SDK's config (com.huawei.hianalytics, not served): the settings
// one analytics channel (operation or maintenance events) reports with.
package com.huawei.hianalytics;

public class HiAnalyticsConfig {
    private final String collectUrl;

    private HiAnalyticsConfig(String collectUrl) {
        this.collectUrl = collectUrl;
    }

    public String getCollectUrl() {
        return collectUrl;
    }

    public static class Builder {
        private String collectUrl;

        public Builder setCollectUrl(String collectUrl) {
            this.collectUrl = collectUrl;
            return this;
        }

        public HiAnalyticsConfig build() {
            return new HiAnalyticsConfig(collectUrl);
        }
    }
}
