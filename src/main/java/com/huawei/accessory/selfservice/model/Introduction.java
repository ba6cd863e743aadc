package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

/**
 * One introduction entry of a product in knowledge.json. Like Experience, the underscore fields
 * (bg_icon, video_knowledgeId, text_knowledgeId) are the JSON names and have camel-case accessors.
 * countryGroupId is not in the file; the screens set it after parsing.
 */
public class Introduction implements Serializable {
    private String id;
    private String title;
    private String icon;
    private String bg_icon;
    private List<Serving> servings;
    private String video_knowledgeId;
    private String text_knowledgeId;
    private String countryGroupId;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    public String getBgIcon() {
        return bg_icon;
    }

    public List<Serving> getServings() {
        return servings;
    }

    public String getVideoKnowledgeId() {
        return video_knowledgeId;
    }

    public String getTextKnowledgeId() {
        return text_knowledgeId;
    }

    public String getCountryGroupId() {
        return countryGroupId;
    }

    public void setCountryGroupId(String countryGroupId) {
        this.countryGroupId = countryGroupId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setBgIcon(String bgIcon) {
        this.bg_icon = bgIcon;
    }

    public void setServings(List<Serving> servings) {
        this.servings = servings;
    }

    public void setVideoKnowledgeId(String videoKnowledgeId) {
        this.video_knowledgeId = videoKnowledgeId;
    }

    public void setTextKnowledgeId(String textKnowledgeId) {
        this.text_knowledgeId = textKnowledgeId;
    }
}
