package com.huawei.accessory.widget;

/**
 * A widget that looks different while the headset is connected. Group widgets
 * (ActionGroupWidget, PowerGroupWidget) pass their connect state on to the ConnectStateViews in
 * them.
 */
public interface ConnectStateView {
    /**
     * @param connected whether the headset is connected
     */
    void setConnectState(boolean connected);
}
