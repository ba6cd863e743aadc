package com.huawei.accessory.selfservice.ui.remotedetection.bean;

import android.content.Intent;

/**
 * A clickable part of a text: the words that form the link, the colour resource they are drawn
 * in and the screen a tap opens.
 */
public class LinkSpec {
    private int color;
    private String content;
    private Intent intent;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
