package com.huawei.productfeature.dualconnect.device;

import com.huawei.productfeature.R;

/**
 * Housing return for predetermined device icons based on device type.
 */
public class DeviceIcons {
    /**
     * Housing return for predetermined device icons based on device type.
     *
     * @param type device type. <ul><li>0: Bluetooth</li><li>1: Phone</li><li>2: Watch</li><li>3: Pad</li>
     *     <li>4: Matebook</li> <li>5: Smart screen</li></ul>
     * @return drawable resource id
     */
    public static int getIconRes(int type) {
        // Any type outside 0 to 5, including negative values, falls back to the Bluetooth icon,
        // the same as type 0.
        switch (type) {
            case 0:
                return R.drawable.dualconnect_ic_bluetooth;
            case 1:
                return R.drawable.dualconnect_ic_phone;
            case 2:
                return R.drawable.dualconnect_ic_watch;
            case 3:
                return R.drawable.dualconnect_ic_pad;
            case 4:
                return R.drawable.dualconnect_ic_matebook;
            case 5:
                return R.drawable.dualconnect_ic_smartscreen;
            default:
                return R.drawable.dualconnect_ic_bluetooth;
        }
    }

    /**
     * Housing return for predetermined activated device icons based on device type.
     *
     * @param type device type. <ul><li>0: Bluetooth</li><li>1: Phone</li><li>2: Watch</li><li>3: Pad</li>
     *     <li>4: Matebook</li> <li>5: Smart screen</li></ul>
     * @return drawable resource id
     */
    public static int getActivatedIconRes(int type) {
        // This uses the same type mapping and fallback as getIconRes. All three switches must stay
        // in step when a type is added, or the new type silently shows the Bluetooth variant here.
        switch (type) {
            case 0:
                return R.drawable.dualconnect_ic_bluetooth_activated;
            case 1:
                return R.drawable.dualconnect_ic_phone_activated;
            case 2:
                return R.drawable.dualconnect_ic_watch_activated;
            case 3:
                return R.drawable.dualconnect_ic_pad_activated;
            case 4:
                return R.drawable.dualconnect_ic_matebook_activated;
            case 5:
                return R.drawable.dualconnect_ic_smartscreen_activated;
            default:
                return R.drawable.dualconnect_ic_bluetooth_activated;
        }
    }

    /**
     * Housing return for predetermined line-style device icons based on device type.
     *
     * @param type device type. <ul><li>0: Bluetooth</li><li>1: Phone</li><li>2: Watch</li><li>3: Pad</li>
     *     <li>4: Matebook</li> <li>5: Smart screen</li></ul>
     * @return drawable resource id
     */
    public static int getLineIconRes(int type) {
        // This is the line-style counterpart. Unknown types again resolve to the Bluetooth
        // drawable rather than failing.
        switch (type) {
            case 0:
                return R.drawable.dualconnect_ic_bluetooth_line;
            case 1:
                return R.drawable.dualconnect_ic_phone_line;
            case 2:
                return R.drawable.dualconnect_ic_watch_line;
            case 3:
                return R.drawable.dualconnect_ic_pad_line;
            case 4:
                return R.drawable.dualconnect_ic_matebook_line;
            case 5:
                return R.drawable.dualconnect_ic_smartscreen_line;
            default:
                return R.drawable.dualconnect_ic_bluetooth_line;
        }
    }
}
