package com.huawei.accessory.ui.mine;

import com.huawei.accessory.bluetooth.protocol.entity.mbb.ANCModeAndLevelInfo;

/**
 * Answers of the noise control commands that ReconnectHelper sends, delivered on the main thread.
 */
public interface ModeCallback {
    /**
     * Result of a mode, level or voice set command.
     *
     * @param result true when the headset accepted it
     */
    void onSetAncResult(boolean result);

    /**
     * Mode from the one-value switch query: 0 off, 1 noise cancelling, 2 pass-through, 3
     * intelligent.
     *
     * @param mode mode
     */
    void onCheckSwitchResult(int mode);

    /**
     * Intelligent negotiation state, -1 when the headset did not answer.
     *
     * @param result result
     */
    void onCheckIntelligentResult(int result);

    /**
     * State of the scene recognition switch.
     *
     * @param isOpen true when open
     */
    void setTigerOpen(boolean isOpen);

    /**
     * Intelligent mode and scene as the headset reports them.
     *
     * @param info info
     */
    void onCheckAncIntelligentMode(ANCModeAndLevelInfo info);
}
