package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The FAQ entry of top_faq.json: the servings (one per country group) and the country groups they
 * refer to. Filled by fastjson through the setters; both lists are null until set.
 */
public class Faq implements Serializable {
    private ArrayList<FaqServing> servings;

    private ArrayList<CountryGroup> countryGroups;

    public ArrayList<FaqServing> getServings() {
        return servings;
    }

    public void setServings(ArrayList<FaqServing> servings) {
        this.servings = servings;
    }

    public ArrayList<CountryGroup> getCountryGroups() {
        return countryGroups;
    }

    public void setCountryGroups(ArrayList<CountryGroup> countryGroups) {
        this.countryGroups = countryGroups;
    }

    /**
     * The FAQ service for one country group. Request URLs are host followed by an API path (api
     * for the FAQ list), and language and country go with the requests.
     */
    public static class FaqServing implements Serializable {
        private String countryGroup;

        private String host;

        private String api;

        private String language;

        private String country;

        public String getCountryGroup() {
            return countryGroup;
        }

        public void setCountryGroup(String countryGroup) {
            this.countryGroup = countryGroup;
        }

        public String getHost() {
            return host;
        }

        public void setHost(String host) {
            this.host = host;
        }

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }

        public String getLanguage() {
            return language;
        }

        public void setLanguage(String language) {
            this.language = language;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }
    }
}
