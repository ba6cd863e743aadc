/*
 * Checks whether a fixed package offers a launchable main activity on a version whose first dotted
 * number is at least 11, and opens that activity. Both methods build an equivalent intent, and
 * opening it also reports a fixed key and value through BiReporter once startActivity returns.
 */
package com.huawei.accessory.utils;

import android.content.Intent;

import com.huawei.accessory.DeviceInfoManager;

/**
 * 查找手机工具类
 */
public class FindMyPhoneUtils {
    /**
     * 查找手机功能是否可用
     *
     * @return 是否可用
     */
    public static boolean isFindMyPhoneAvailable() {
        Intent intent = new Intent();
        intent.setPackage("com.huawei.android.findmyphone");
        intent.setAction("android.intent.action.MAIN");
        intent.setFlags(0x10000000);
        // For example, "11.0.1" splits to ["11","0","1"] and passes. "10.1.0" returns false
        // without querying the package manager, because && short-circuits.
        String[] emuiVersions = CommonUtils.getEmuiVersion().split("\\.");
        if (emuiVersions.length >= 1) {
            return Integer.parseInt(emuiVersions[0]) >= 11
                    && intent.resolveActivity(DeviceInfoManager.getInstance().getAppContext().getPackageManager()) != null;
        }
        return false;
    }


    /**
     * 打开查找手机功能
     */
    public static void openFindMyPhone() {
        Intent intent = new Intent();
        intent.setPackage("com.huawei.android.findmyphone");
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(0x30000000);
        DeviceInfoManager.getInstance().getAppContext().startActivity(intent);
        BiReporter.appendServiceDate("oper_key", "13301008");
    }
}
