package com.huawei.productfeature.selfservicesearch.bean;

/**
 * Body of a help-article search, posted as JSON to the search service. The service address is
 * kept with the request but is not part of the body.
 */
public class SearchBean {
    private String q;
    private String qAppName;
    private String country;
    private String site;
    private String siteCode;
    private String page;
    private String pageNo;
    private String pageSize;
    private String sort;
    private String brand;
    private transient String url;

    public void setQ(String q) {
        this.q = q;
    }

    public void setqAppName(String qAppName) {
        this.qAppName = qAppName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(String pageSize) {
        this.pageSize = pageSize;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
