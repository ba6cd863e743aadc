/*
 * Serializable response model carrying a list of Product entries in data along with a list of
 * CountryGroup entries.
 */
package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

public class ProductResponse implements Serializable {

    /**
     * Named data rather than products; getData and setData are its accessors.
     */
    private List<Product> data;

    private List<CountryGroup> countryGroups;

    public List<Product> getData() {
        return data;
    }

    public void setData(List<Product> data) {
        this.data = data;
    }

    public List<CountryGroup> getCountryGroups() {
        return countryGroups;
    }

    public void setCountryGroups(List<CountryGroup> countryGroups) {
        this.countryGroups = countryGroups;
    }
}
