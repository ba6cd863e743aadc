/*
 * Serializable model of one experience entry: id, title, icon and background icon, a list of
 * Serving entries, text and video knowledge ids, and a country group id. Its accessors store and
 * return values as given, with no checks or copies.
 */
package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

public class Experience implements Serializable {
    private String id;

    private String title;

    private String icon;
    /**
     * The field name uses an underscore while its accessors are getBgIcon and setBgIcon; renaming
     * the field changes the name written by Java serialization.
     */
    private String bg_icon;

    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through getServings.
     */
    private List<Serving> servings;

    /**
     * Exposed as getVideoKnowledgeId and setVideoKnowledgeId despite the underscore in the field
     * name.
     */
    private String video_knowledgeId;

    public String getCountryGroupId() {
        return countryGroupId;
    }

    public void setCountryGroupId(String countryGroupId) {
        this.countryGroupId = countryGroupId;
    }

    private String countryGroupId;

    /**
     * Exposed as getTextKnowledgeId and setTextKnowledgeId despite the underscore in the field
     * name.
     */
    private String text_knowledgeId;

    public String getTextKnowledgeId() {
        return text_knowledgeId;
    }

    public void setTextKnowledgeId(String text_knowledgeId) {
        this.text_knowledgeId = text_knowledgeId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBgIcon() {
        return bg_icon;
    }

    public void setBgIcon(String bg_icon) {
        this.bg_icon = bg_icon;
    }

    public List<Serving> getServings() {
        return servings;
    }

    public void setServings(List<Serving> servings) {
        this.servings = servings;
    }

    public String getVideoKnowledgeId() {
        return video_knowledgeId;
    }

    public void setVideoKnowledgeId(String video_knowledgeId) {
        this.video_knowledgeId = video_knowledgeId;
    }
}
