/*
 * Holds one event record with upload type, event ID, priority and a string parameter, plus
 * getters, setters and two text forms. The fields are package-private, so code in the same package
 * can read them directly.
 */
package com.huawei.accessory.base.bean;

public class DeviceMbb1013DataBean {

    int upload_type;
    int event_id;
    int priority;
    String param;

    public DeviceMbb1013DataBean(){

    }

    public DeviceMbb1013DataBean(int upload_type,int event_id,int priority,String param){
        this.upload_type = upload_type;
        this.event_id = event_id;
        this.priority = priority;
        this.param = param;
    }

    public int getUpload_type() {
        return upload_type;
    }

    public void setUpload_type(int upload_type) {
        this.upload_type = upload_type;
    }

    public int getEvent_id() {
        return event_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    @Override
    public String toString() {
        // param is printed in single quotes, and a null param prints as 'null'.
        return "DeviceMbb1013DataBean{" +
                "upload_type=" + upload_type +
                ", event_id=" + event_id +
                ", priority=" + priority +
                ", param='" + param + '\'' +
                '}';
    }


        /**
         * Unlike the no-argument form, this overwrites event_id and param with its arguments
         * before formatting, so calling it changes the bean; upload_type and priority are left out
         * of the text.
         */
        public String toString(int event_id, String param) {
        this.event_id = event_id;
        this.param = param;
        return "DeviceMbb1013DataBean{" +
                "event_id=" + event_id +
                ", param=" + param +
                '}';
    }
}
