/*
 * Holds a configuration document as a tree of plain beans that fastjson fills from JSON and can
 * write back, with each @JSONField annotation fixing the exact key a field binds to. The root
 * carries a name, a version, a uiid holder, an idPath holder and a DataInfo block, and DataInfo
 * holds up to five page sections under fixed keys. Four of those sections share one shape (a
 * title, a title style string and a list of MusicItem), while the main page section lists
 * SectionItem entries made only of strings. The beans have no logic or checks, so any key absent
 * from the input leaves its field null, and each class declared here implements Serializable.
 */
package com.huawei.productfeature.dora.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class DoraConfig implements Serializable {
    /**
     * Null when the input has no dataInfo key; a reader must check each level, since DataInfo and
     * each of its sections can be absent on its own.
     */
    @JSONField(name = "dataInfo")
    private DataInfo dataInfo;

    @JSONField(name = "idPath")
    private IdPath idPath;

    @JSONField(name = "name")
    private String name;

    /**
     * Held as a wrapper object rather than a plain string, so the JSON nests the value as
     * {"uiidMetaInfo": {"uiid": "..."}}, and a flat "uiid" key at the root would not bind here.
     */
    @JSONField(name = "uiidMetaInfo")
    private UiidMetaInfo uiidMetaInfo;

    /**
     * Kept as raw text; nothing in these beans parses or compares it.
     */
    @JSONField(name = "version")
    private String version;

    /**
     * Declares no fields, so an idPath object in the input yields only an empty instance and none
     * of its contents are kept on it.
     */
    public static class IdPath implements Serializable {
    }

    public IdPath getIdPath() {
        return idPath;
    }

    public void setIdPath(IdPath idPath) {
        this.idPath = idPath;
    }

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public UiidMetaInfo getUiidMetaInfo() {
        return uiidMetaInfo;
    }

    public void setUiidMetaInfo(UiidMetaInfo uiidMetaInfo) {
        this.uiidMetaInfo = uiidMetaInfo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static class UiidMetaInfo implements Serializable {
        @JSONField(name = "uiid")
        private String uiid;

        public String getUiid() {
            return uiid;
        }

        public void setUiid(String uiid) {
            this.uiid = uiid;
        }
    }

    /**
     * Each section sits under its own key, and the keys mix case styles (huaweiMusicPage beside
     * NeteaseMusicPage); because the annotations name the exact keys, renaming a Java field does
     * not change the JSON it binds to.
     */
    public static class DataInfo implements Serializable {
        @JSONField(name = "huaweiMusicPage")
        private HuaweiMusicPageSection huaweiMusicPage;

        @JSONField(name = "huaweiFMRadio")
        private HuaweiFmRadioSection huaweiFMRadio;

        /**
         * The key starts with an upper-case letter while the field does not; the annotation
         * carries the exact spelling, so the binding does not rest on the field name.
         */
        @JSONField(name = "XimalayaSport")
        private XimalayaSportSection ximalayaSport;

        @JSONField(name = "NeteaseMusicPage")
        private NeteaseMusicPageSection NeteaseMusicPage;

        @JSONField(name = "mainPage")
        private MainPageSection mainPage;

        public XimalayaSportSection getXimalayaSport() {
            return ximalayaSport;
        }

        public void setXimalayaSport(XimalayaSportSection ximalayaSport) {
            this.ximalayaSport = ximalayaSport;
        }

        public NeteaseMusicPageSection getNeteaseMusicPage() {
            return NeteaseMusicPage;
        }

        public void setNeteaseMusicPage(NeteaseMusicPageSection neteaseMusicPage) {
            // No "this." is needed here: the parameter is spelled neteaseMusicPage, so the
            // upper-case NeteaseMusicPage resolves to the field.
            NeteaseMusicPage = neteaseMusicPage;
        }

        public MainPageSection getMainPage() {
            return mainPage;
        }

        public void setMainPage(MainPageSection mainPage) {
            this.mainPage = mainPage;
        }

        public HuaweiMusicPageSection getHuaweiMusicPage() {
            return huaweiMusicPage;
        }

        public void setHuaweiMusicPage(HuaweiMusicPageSection huaweiMusicPage) {
            this.huaweiMusicPage = huaweiMusicPage;
        }

        public HuaweiFmRadioSection getHuaweiFMRadio() {
            return huaweiFMRadio;
        }

        public void setHuaweiFMRadio(HuaweiFmRadioSection huaweiFMRadio) {
            this.huaweiFMRadio = huaweiFMRadio;
        }

        /**
         * Input such as {"titleName":"A","titleUIStyle":"B","list":[...]} fills all three fields;
         * with no field initializers, a missing "list" key leaves list null rather than empty.
         */
        public static class XimalayaSportSection implements Serializable {
            @JSONField(name = "list")
            private List<MusicItem> list;
            @JSONField(name = "titleName")
            private String titleName;
            @JSONField(name = "titleUIStyle")
            private String titleUIStyle;

            public String getTitleUIStyle() {
                return titleUIStyle;
            }

            public void setTitleUIStyle(String titleUIStyle) {
                this.titleUIStyle = titleUIStyle;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setTitleName(String titleName) {
                this.titleName = titleName;
            }

            /**
             * Returns the stored list itself, so changes a caller makes to it show up in this
             * section.
             */
            public List<MusicItem> getList() {
                return list;
            }

            public void setList(List<MusicItem> list) {
                // Stores the caller's list by reference, with no null check.
                this.list = list;
            }
        }

        /**
         * Has the same fields and accessors as the other three music sections but is a separate
         * type, so a change to that shape has to be repeated in each of them.
         */
        public static class HuaweiFmRadioSection implements Serializable {
            @JSONField(name = "list")
            private List<MusicItem> list;
            @JSONField(name = "titleName")
            private String titleName;
            @JSONField(name = "titleUIStyle")
            private String titleUIStyle;

            public String getTitleUIStyle() {
                return titleUIStyle;
            }

            public void setTitleUIStyle(String titleUIStyle) {
                this.titleUIStyle = titleUIStyle;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setTitleName(String titleName) {
                this.titleName = titleName;
            }

            public List<MusicItem> getList() {
                return list;
            }

            /**
             * Keeps the given list as is; passing null clears the section's entries.
             */
            public void setList(List<MusicItem> list) {
                this.list = list;
            }
        }

        /**
         * Bound to the huaweiMusicPage key; titleUIStyle is stored as an uninterpreted string,
         * like titleName.
         */
        public static class HuaweiMusicPageSection implements Serializable {
            @JSONField(name = "list")
            private List<MusicItem> list;
            @JSONField(name = "titleName")
            private String titleName;
            @JSONField(name = "titleUIStyle")
            private String titleUIStyle;

            public String getTitleUIStyle() {
                return titleUIStyle;
            }

            public void setTitleUIStyle(String titleUIStyle) {
                this.titleUIStyle = titleUIStyle;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setTitleName(String titleName) {
                this.titleName = titleName;
            }

            public List<MusicItem> getList() {
                return list;
            }

            public void setList(List<MusicItem> list) {
                this.list = list;
            }
        }

        /**
         * Unlike the four music sections, its list holds SectionItem entries rather than
         * MusicItem, so code that walks sections cannot treat all five alike.
         */
        public static class MainPageSection implements Serializable {
            @JSONField(name = "list")
            private List<SectionItem> list;
            @JSONField(name = "titleName")
            private String titleName;
            @JSONField(name = "titleUIStyle")
            private String titleUIStyle;

            public String getTitleUIStyle() {
                return titleUIStyle;
            }

            public void setTitleUIStyle(String titleUIStyle) {
                this.titleUIStyle = titleUIStyle;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setTitleName(String titleName) {
                this.titleName = titleName;
            }

            public List<SectionItem> getList() {
                return list;
            }

            public void setList(List<SectionItem> list) {
                this.list = list;
            }

            /**
             * Each main-page entry is seven strings bound to same-named keys; none are parsed or
             * validated here, so values such as next or version pass through exactly as they
             * arrive.
             */
            public static class SectionItem implements Serializable {
                @JSONField(name = "next")
                private String next;
                @JSONField(name = "uiType")
                private String uiType;
                @JSONField(name = "name")
                private String name;
                @JSONField(name = "value")
                private String value;
                @JSONField(name = "id")
                private String id;
                @JSONField(name = "packageName")
                private String packageName;
                @JSONField(name = "version")
                private String version;

                public String getNext() {
                    return next;
                }

                public void setNext(String next) {
                    this.next = next;
                }

                public String getUiType() {
                    return uiType;
                }

                public void setUiType(String uiType) {
                    this.uiType = uiType;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getPackageName() {
                    return packageName;
                }

                public void setPackageName(String packageName) {
                    this.packageName = packageName;
                }

                public String getVersion() {
                    return version;
                }

                public void setVersion(String version) {
                    this.version = version;
                }

                public String getValue() {
                    return value;
                }

                public void setValue(String value) {
                    this.value = value;
                }
            }
        }

        /**
         * Reached through DataInfo.getNeteaseMusicPage; its list, titleName and titleUIStyle keys
         * bind just as in the other music sections.
         */
        public static class NeteaseMusicPageSection implements Serializable {
            @JSONField(name = "list")
            private List<MusicItem> list;
            @JSONField(name = "titleName")
            private String titleName;
            @JSONField(name = "titleUIStyle")
            private String titleUIStyle;

            public String getTitleUIStyle() {
                return titleUIStyle;
            }

            public void setTitleUIStyle(String titleUIStyle) {
                this.titleUIStyle = titleUIStyle;
            }

            public String getTitleName() {
                return titleName;
            }

            public void setTitleName(String titleName) {
                this.titleName = titleName;
            }

            public List<MusicItem> getList() {
                return list;
            }

            public void setList(List<MusicItem> list) {
                this.list = list;
            }
        }
    }
}
