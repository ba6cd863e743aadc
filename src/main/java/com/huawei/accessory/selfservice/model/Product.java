/*
 * Serializable product model holding a product id with lists of Introduction and Experience
 * entries, each stored as given by its setter.
 */
package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

public class Product implements Serializable{

    private String productId;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * Declared after the productId accessors; like experiences, it stays null until set.
     */
    private List<Introduction> introductions;

    private List<Experience> experiences;

    public List<Introduction> getIntroductions() {
        return introductions;
    }

    public void setIntroductions(List<Introduction> introductions) {
        this.introductions = introductions;
    }

    public List<Experience> getExperiences() {
        return experiences;
    }

    public void setExperiences(List<Experience> experiences) {
        this.experiences = experiences;
    }
}
