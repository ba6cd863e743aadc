package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

/**
 * A knowledge page opened by function source (cleaning guide, health alerts): its title string
 * name, the knowledge ids of its text and video, and the servings they are fetched from. A guide
 * built with new() has no servings.
 */
public class CleaningGuide implements Serializable {
    private String title;
    private List<Serving> servings;
    private String text_knowledgeId;
    private String video_knowledgeId;

    public String getTitle() {
        return title;
    }

    public List<Serving> getServings() {
        return servings;
    }

    public String getTextKnowledgeId() {
        return text_knowledgeId;
    }

    public String getVideoKnowledgeId() {
        return video_knowledgeId;
    }
}
