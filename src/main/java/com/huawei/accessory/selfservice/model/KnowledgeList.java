/*
 * Serializable list of KnowledgeItem entries, plus the nested item type holding one item's id,
 * title, description, url, last update date and several counters. Everything is plain stored
 * values with no parsing or checks.
 */
package com.huawei.accessory.selfservice.model;

import java.io.Serializable;
import java.util.List;

public class KnowledgeList implements Serializable {

    /**
     * The accessors are named getrList and setrList, with a lowercase r after get and set, and
     * they store the caller's list reference itself.
     */
    private List<KnowledgeItem> rList;

    public List<KnowledgeItem> getrList() {
        return rList;
    }

    public void setrList(List<KnowledgeItem> rList) {
        this.rList = rList;
    }

    /**
     * Static nested type, so items can be created and serialized without an enclosing
     * KnowledgeList.
     */
    public static class KnowledgeItem implements Serializable {
        private String knowledgeId;

        private String knowledgeTitle;

        private String description;

        private String url;

        /**
         * Kept as a String; no date format is parsed or checked here.
         */
        private String lastUpdateDate;

        /**
         * score and the counters below are all Strings, so any numeric use needs parsing by the
         * reader.
         */
        private String score;

        private String scorenumn;

        private String viewnum;

        private String scorenumy;

        public String getKnowledgeId() {
            return knowledgeId;
        }

        public void setKnowledgeId(String knowledgeId) {
            this.knowledgeId = knowledgeId;
        }

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getViewnum() {
            return viewnum;
        }

        public void setViewnum(String viewnum) {
            this.viewnum = viewnum;
        }

        public String getScorenumy() {
            return scorenumy;
        }

        public void setScorenumy(String scorenumy) {
            this.scorenumy = scorenumy;
        }

        public String getLastUpdateDate() {
            return lastUpdateDate;
        }

        public void setLastUpdateDate(String lastUpdateDate) {
            this.lastUpdateDate = lastUpdateDate;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getKnowledgeTitle() {
            return knowledgeTitle;
        }

        public void setKnowledgeTitle(String knowledgeTitle) {
            this.knowledgeTitle = knowledgeTitle;
        }

        public String getScorenumn() {
            return scorenumn;
        }

        public void setScorenumn(String scorenumn) {
            this.scorenumn = scorenumn;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }
}
