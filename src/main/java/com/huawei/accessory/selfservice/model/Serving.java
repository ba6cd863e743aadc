package com.huawei.accessory.selfservice.model;

import java.io.Serializable;

/**
 * Where the knowledge of one entry is served for one country group: the knowledge service URL
 * that text ids are looked up at, and the one for video ids ("video_url" in the JSON).
 */
public class Serving implements Serializable {
    private String countryGroup;
    private String url;
    private String video_url;

    public String getCountryGroup() {
        return countryGroup;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoUrl() {
        return video_url;
    }

    public void setCountryGroup(String countryGroup) {
        this.countryGroup = countryGroup;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVideoUrl(String videoUrl) {
        this.video_url = videoUrl;
    }
}
