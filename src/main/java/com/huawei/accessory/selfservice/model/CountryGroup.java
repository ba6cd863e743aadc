package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

/**
 * A group of countries sharing the same servings. Filled by fastjson through the setters; id is
 * what servings name as their country group. countries holds country codes and is null until set.
 */
public class CountryGroup implements Serializable {
    private String id;

    private List<String> countries;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getCountries() {
        return countries;
    }

    public void setCountries(List<String> countries) {
        this.countries = countries;
    }
}
