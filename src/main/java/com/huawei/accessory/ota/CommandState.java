package com.huawei.accessory.ota;

/**
 * Process-wide flags of the OTA command exchange with the headset. Each guards one step of a
 * round (0 not yet handled, 1 handled) so that only the first reply to a command acts, and is
 * cleared when a new round starts.
 */
public enum CommandState {
    COMMAND_STATE_CHECK,
    COMMAND_STATE_NEGOTIATE,
    COMMAND_STATE_UPDATE_SUCCESS,
    COMMAND_STATE_CANCEL,
    COMMAND_STATE_CANCEL_PRE,
    COMMAND_STATE_CANCEL_OTA,
    COMMAND_STATE_OTA_ERROR,
    COMMAND_STATE_BACK_OTA;

    private volatile int state;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
