package com.huawei.accessory.selfservice.model;

import java.io.Serializable;

/**
 * Reply of the knowledge detail service: responseData holds the list of matching knowledge items,
 * each with the URL of its page.
 */
public class KnowledgeResponse implements Serializable {
    private KnowledgeList responseData;

    public KnowledgeList getResponseData() {
        return responseData;
    }
}
