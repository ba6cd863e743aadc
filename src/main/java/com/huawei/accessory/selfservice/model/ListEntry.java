package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

/**
 * A list of help articles as the help server returns it ("rList").
 */
public class ListEntry implements Serializable {
    private List<EntryTitle> rList;

    public List<EntryTitle> getrList() {
        return rList;
    }

    /**
     * One article: its title, its knowledge id and the URL of its page.
     */
    public static class EntryTitle implements Serializable {
        private String resourceTitle;
        private String knowledgeId;
        private String url;

        public String getResourceTitle() {
            return resourceTitle;
        }

        public String getKnowledgeId() {
            return knowledgeId;
        }

        public String getUrl() {
            return url;
        }
    }
}
