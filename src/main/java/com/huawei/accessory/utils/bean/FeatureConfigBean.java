package com.huawei.accessory.utils.bean;

import java.util.List;

/**
 * Feature configuration (feature_config.json, or the downloaded AudioAppConfig_feature_config.json).
 * Filled by fastjson through the setters, so the property names are the JSON keys.
 */
public class FeatureConfigBean {
    private List<ConfigListBean> configList;

    public List<ConfigListBean> getConfigList() {
        return configList;
    }

    public void setConfigList(List<ConfigListBean> configList) {
        this.configList = configList;
    }

    /**
     * The configuration of one product. Each configN is the text of a JSON array of objects, each
     * named by its configName and holding that config's switches; an unset value stays null and
     * reads as no config.
     */
    public static class ConfigListBean {
        private String productId;

        private String config0;

        private String config1;

        private String config2;

        private String config3;

        private String config4;

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getConfig0() {
            return config0;
        }

        public void setConfig0(String config0) {
            this.config0 = config0;
        }

        public String getConfig1() {
            return config1;
        }

        public void setConfig1(String config1) {
            this.config1 = config1;
        }

        public String getConfig2() {
            return config2;
        }

        public void setConfig2(String config2) {
            this.config2 = config2;
        }

        public String getConfig3() {
            return config3;
        }

        public void setConfig3(String config3) {
            this.config3 = config3;
        }

        public String getConfig4() {
            return config4;
        }

        public void setConfig4(String config4) {
            this.config4 = config4;
        }
    }
}
