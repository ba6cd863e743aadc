package com.huawei.accessory;

/**
 * Intent extras shared by the app's screens.
 */
public class AccessoryConstants {
    /**
     * Whether a detail page was opened by a tap in the host and plays its enter and exit
     * animation; AccessoryActivityManager clears it on the pages it closes.
     */
    public static final String EXTRA_ANIMATION_FLAG = "isClick";

    public static final String EXTRA_ACTIVITY_FLAG = EXTRA_ANIMATION_FLAG;

    private AccessoryConstants() {
    }
}
