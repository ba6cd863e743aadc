/*
 * Serializable request model that adds country code, knowledge id, language code and sn to the
 * fields inherited from BaseRequest. All four are strings stored as given.
 */
package com.huawei.accessory.selfservice.model;

import java.io.Serializable;

public class KnowledgeRequest extends BaseRequest implements Serializable {

    /**
     * No format check is done on the country or language codes; the setters accept any string,
     * including null.
     */
    private String countryCode;

    private String knowledgeId;

    private String langCode;

    private String sn;

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getKnowledgeId() {
        return knowledgeId;
    }

    public void setKnowledgeId(String knowledgeId) {
        this.knowledgeId = knowledgeId;
    }

    public String getLangCode() {
        return langCode;
    }

    public void setLangCode(String langCode) {
        this.langCode = langCode;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }
}
