package com.huawei.nile.ui.view;

/**
 * Screen that shows which noise modes a long press cycles through, told by NoisePresenter what
 * the headset answered.
 */
public interface NoiseStateListener {
    /**
     * The headset refused the state that was sent, or did not answer.
     */
    void onSettingFailed();

    /**
     * The headset took the state that was sent.
     */
    void onSettingApplied();

    /**
     * The headset's current state: 3, 5, 6 or 9 for the noise modes cycled through, 255 for none.
     *
     * @param state state code
     */
    void onStateReceived(int state);
}
