package com.huawei.accessory;

/**
 * Extra names the detail pages read from the intent the host opens them with.
 */
public final class IntentKeys {
    /**
     * Whether the page plays its exit animation (back into the card it was opened from); true when
     * absent. The pages name this one extra differently.
     */
    public static final String IS_SHOW_SRC_SHOT = "isShowSrcShot";

    public static final String ANIMATION_ENABLED = IS_SHOW_SRC_SHOT;

    public static final String ENABLE_ANIMATION = IS_SHOW_SRC_SHOT;

    public static final String EXTRA_CLICK_ANIMATION = IS_SHOW_SRC_SHOT;

    public static final String EXTRA_NEED_ANIMATION = IS_SHOW_SRC_SHOT;

    public static final String NEED_ANIMATION = IS_SHOW_SRC_SHOT;

    public static final String KEY_EXIT_ANIMATION = IS_SHOW_SRC_SHOT;

    public static final String TRANSITION_CLICK_FROM = IS_SHOW_SRC_SHOT;

    private IntentKeys() {
    }
}
