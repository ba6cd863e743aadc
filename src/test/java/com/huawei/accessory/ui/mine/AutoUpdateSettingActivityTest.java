package com.huawei.accessory.ui.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckedTextView;

import com.huawei.accessory.R;
import com.huawei.accessory.db.DeviceIdResolver;
import com.huawei.accessory.db.dataObject.AccessoryVersionInfo;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DbInsertOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The automatic update switch, opened from the check screen's menu with the headset's address, is
 * stored for the headset and read back when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateSettingActivityTest {
    private static final String MAC = "00:11:22:33:55:03";

    @Test
    public void switchTurnedOnIsReadBack() {
        // the row the detail page keeps for a connected headset
        new DbInsertOperator(RuntimeEnvironment.getApplication()).insert(AccessoryDbHelper.audioTableName,
            new String[]{AccessoryVersionInfo.DBColumn_MAC, AccessoryVersionInfo.DBColumn_isSilentUpdate},
            new String[]{DeviceIdResolver.getInstance().getDeviceId(MAC), "0"});
        Intent intent = new Intent().putExtra("currentMac", MAC);
        CheckedTextView first = Robolectric.buildActivity(AutoUpdateSettingActivity.class, intent).setup().get()
            .findViewById(R.id.wifiAuto);
        assertFalse(first.isChecked());
        first.performClick();

        CheckedTextView again = Robolectric.buildActivity(AutoUpdateSettingActivity.class, intent).setup().get()
            .findViewById(R.id.wifiAuto);
        assertTrue(again.isChecked());
    }
}
