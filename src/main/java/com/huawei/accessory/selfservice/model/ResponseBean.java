package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the help server. For the top-FAQ query responseData carries the article list; for the
 * device-right query it carries "right", the warranty entries of the device.
 */
public class ResponseBean implements Serializable {
    private ResponseData responseData;

    public ResponseData getResponseData() {
        return responseData;
    }

    /**
     * The article list of ListEntry plus the warranty entries.
     */
    public static class ResponseData extends ListEntry {
        private List<WarrantyInfo> right;

        public List<WarrantyInfo> getRight() {
            return right;
        }
    }
}
