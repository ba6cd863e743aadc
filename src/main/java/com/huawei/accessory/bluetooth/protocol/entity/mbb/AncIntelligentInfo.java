/*
 * Holds an ANC level plus scene, voice enhancement and negotiation result values, with plain
 * accessors.
 */
package com.huawei.accessory.bluetooth.protocol.entity.mbb;

public class AncIntelligentInfo {
    /**
     * Fields have package access, so classes in this package can read or write them without the
     * accessors. ancLevel starts at 0, while the other three start at -1.
     */
    int ancLevel;
    // 意图场景
    int sence = -1;
    // 人声增强
    int voiceEnhance = -1;
    // 协商结果
    int negotiationResult = -1;

    public int getAncLevel() {
        return ancLevel;
    }

    public void setAncLevel(int ancLevel) {
        this.ancLevel = ancLevel;
    }

    public int getSence() {
        return sence;
    }

    public void setSence(int sence) {
        this.sence = sence;
    }

    public int getVoiceEnhance() {
        return voiceEnhance;
    }

    public void setVoiceEnhance(int voiceEnhance) {
        this.voiceEnhance = voiceEnhance;
    }

    public int getNegotiationResult() {
        return negotiationResult;
    }

    public void setNegotiationResult(int negotiationResult) {
        this.negotiationResult = negotiationResult;
    }
}
