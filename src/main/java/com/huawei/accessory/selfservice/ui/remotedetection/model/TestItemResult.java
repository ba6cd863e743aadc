package com.huawei.accessory.selfservice.ui.remotedetection.model;

import com.huawei.accessory.selfservice.ui.remotedetection.bean.DetectItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result of one test item (module) in the result file: its position, how often it ran and
 * failed, its diagnosis items by name and any extra data. A module that was not run has fail
 * times -1.
 */
public class TestItemResult {
    private int index;
    private int failTimes;
    private int totalTimes = 1;
    private String extraString = "";
    private Map<String, DetectItem> detectItems = new HashMap<>();
    private List<ExtraXmlItem> extraDataList = new ArrayList<>();

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getFailTimes() {
        return failTimes;
    }

    public void setFailTimes(int failTimes) {
        this.failTimes = failTimes;
    }

    public int getTotalTimes() {
        return totalTimes;
    }

    public String getExtraString() {
        return extraString;
    }

    public Map<String, DetectItem> getDetectItems() {
        return detectItems;
    }

    public void setDetectItems(Map<String, DetectItem> detectItems) {
        this.detectItems = detectItems;
    }

    public List<ExtraXmlItem> getExtraDataList() {
        return extraDataList;
    }
}
