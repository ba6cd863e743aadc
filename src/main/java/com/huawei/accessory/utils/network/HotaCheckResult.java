package com.huawei.accessory.utils.network;

import java.util.List;

/**
 * The update server's answer to a version check: status "0" with the components that have a
 * newer version (version, its id and the URL its files are under), any other status for none.
 */
public class HotaCheckResult {
    private String status;

    private List<Components> components;

    public String getStatus() {
        return status;
    }

    public List<Components> getComponents() {
        return components;
    }

    /**
     * One component with a newer version.
     */
    public static class Components {
        private String version;

        private String versionID;

        private String url;

        public String getVersion() {
            return version;
        }

        public String getVersionID() {
            return versionID;
        }

        public String getUrl() {
            return url;
        }
    }
}
