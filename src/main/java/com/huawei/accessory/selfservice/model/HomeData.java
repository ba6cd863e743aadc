/*
 * Serializable home data holding a list of CountryGroup entries and one CleaningGuide; both stay
 * null until their setters are called.
 */
package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.ArrayList;

public class  HomeData implements Serializable {
    /**
     * Typed as ArrayList rather than List, so the setter accepts only an ArrayList.
     */
    private ArrayList<CountryGroup> countryGroups;

    public ArrayList<CountryGroup> getCountryGroups() {
        return countryGroups;
    }

    public void setCountryGroups(ArrayList<CountryGroup> countryGroups) {
        this.countryGroups = countryGroups;
    }

    /**
     * Package-private, so classes in this package can read or set it without the accessors.
     */
    CleaningGuide headphonesCleaning;

    public CleaningGuide getHeadphonesCleaning() {
        return headphonesCleaning;
    }

    public void setHeadphonesCleaning(CleaningGuide headphonesCleaning) {
        this.headphonesCleaning = headphonesCleaning;
    }
}
