/*
 * Forwards a gesture-guidance request to the matching product screen without showing anything
 * itself. onCreate checks the launch extras, records the device address as the current serial in
 * DeviceInfoManager and loads the stored BI data for that serial. It then retargets its own
 * incoming intent to the Mermaid or Hero guidance activity and closes; every path ends in finish.
 */
package com.huawei.smartaudioplugin;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.base.BaseActivity;
import com.huawei.accessory.utils.BiReporter;
import com.huawei.accessory.utils.CountryUtil;
import com.huawei.accessory.utils.LogUtils;
import com.huawei.accessory.utils.SharedPreferenceUtils;
import com.huawei.hero.ui.mine.HeroGestureGuidanceActivity;
import com.huawei.mermaid.ui.mine.MermaidGestureGuidanceActivity;

public class GestureGuidanceEntryActivity extends BaseActivity {
    private static final String TAG = GestureGuidanceEntryActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            LogUtils.logInfo(TAG, "mBundle == null");
            finish();
            return;
        }
        String moduleId = bundle.getString("DEVICE_MODULE_ID");
        String address = bundle.getString("DEVICE_ADDRESS");
        if (moduleId == null || address == null) {
            LogUtils.logInfo(TAG, "moduleId == null || intentMac == null");
            finish();
            return;
        }
        // The serial must be set before the next line, because the preference key is built from
        // getDeviceSn() plus "BIG_DATA".
        DeviceInfoManager.getInstance().setDeviceSn(address);
        BiReporter.setServiceDateList(SharedPreferenceUtils.get(DeviceInfoManager.getInstance().getDeviceSn() + "BIG_DATA", ""));
        // Only three fixed module ids are accepted; any other id, including one differing only in
        // case, ends the activity without starting anything.
        if (moduleId.equals("00003C")) {
            intent.setClass(GestureGuidanceEntryActivity.this, MermaidGestureGuidanceActivity.class);
            intent.putExtra("MERMAID_GESTURE_IS_START_FROM_DIALOG", true);
        } else if (moduleId.equals("000129") || moduleId.equals("000135")) {
            intent.setClass(GestureGuidanceEntryActivity.this, HeroGestureGuidanceActivity.class);
            intent.putExtra("HERO_GESTURE_IS_START_FROM_DIALOG", true);
        } else {
            LogUtils.logInfo(TAG, "moduleIdIsError");
            finish();
            return;
        }
        // The original intent is reused, so all launch extras stay attached alongside mac,
        // productId and subProdId.
        intent.putExtra("mac", address);
        String productId = CountryUtil.getProductIdByModuleId(moduleId);
        intent.putExtra("productId", productId);
        intent.putExtra("subProdId", bundle.getString("DEVICE_SUB_MODULE_ID"));
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logInfo(TAG, "  onStop()  ");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.logInfo(TAG, "  onDestroy()  ");
    }
}
