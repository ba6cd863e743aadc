/*
 * Nested holders that mirror the search reply level by level: ResponseDataBean holds DataBean,
 * which holds the page HitsBeanX, which holds a list of HitsBean, each with a SourceBean and a
 * HighLightBean. Readers walk the getter chain down to the hit list. Each getter returns null when
 * its level was absent from the reply, so every step needs a null check. Only the page and the
 * types below it are Serializable; the outer wrappers are not saved.
 */
package com.huawei.productfeature.selfservicesearch.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the help-article search: responseData.data.hits.hits is the page of matching articles.
 * Each hit has the article id, its source fields and the highlighted title and content fragments
 * (matches wrapped in &lt;em&gt;).
 */
public class SearchListBean {
    private ResponseDataBean responseData;

    public ResponseDataBean getResponseData() {
        return responseData;
    }

    public static class ResponseDataBean {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private HitsBeanX hits;

            public HitsBeanX getHits() {
                return hits;
            }

            /**
             * One page of hits. Serializable so that a shown page survives a configuration change.
             */
            public static class HitsBeanX implements Serializable {
                /**
                 * Null when the reply had no hit list; the page may also be empty.
                 */
                private List<HitsBean> hits;

                public List<HitsBean> getHits() {
                    return hits;
                }

                /**
                 * Lets a caller put a page of hits back, for example one restored after a
                 * configuration change.
                 */
                public void setHits(List<HitsBean> hits) {
                    this.hits = hits;
                }

                /**
                 * Must be Serializable because saving a HitsBeanX writes every element of its
                 * list; one non-serializable hit would make that fail with
                 * NotSerializableException.
                 */
                public static class HitsBean implements Serializable {
                    private String id;
                    private SourceBean source;
                    private HighLightBean highLight;

                    public String getId() {
                        return id;
                    }

                    public SourceBean getSource() {
                        return source;
                    }

                    public HighLightBean getHighLight() {
                        return highLight;
                    }

                    /**
                     * Serializable for the same reason: each hit writes its source and highLight
                     * fields along with itself.
                     */
                    public static class SourceBean implements Serializable {
                        private String knowledgeTypeId;

                        public String getKnowledgeTypeId() {
                            return knowledgeTypeId;
                        }
                    }

                    public static class HighLightBean implements Serializable {
                        /**
                         * Lists of highlighted fragments; either may be null when the reply leaves
                         * the field out.
                         */
                        private List<String> title;
                        private List<String> content;

                        public List<String> getTitle() {
                            return title;
                        }

                        public List<String> getContent() {
                            return content;
                        }
                    }
                }
            }
        }
    }
}
