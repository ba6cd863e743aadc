/*
 * Stores the automatic update flag and reads it back through AutoUpdateSettingActivity. Each test
 * first inserts a row into the audio table keyed by DeviceIdResolver's id for MAC, with
 * isSilentUpdate set to "0" or "1". It then opens the screen with that address as the currentMac
 * extra. A second activity instance built afterwards reads the stored value, so its wifiAuto state
 * shows whether a tap was saved and not just drawn.
 */
package com.huawei.accessory.ui.mine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckedTextView;

import com.huawei.accessory.R;
import com.huawei.accessory.db.DeviceIdResolver;
import com.huawei.accessory.db.dataObject.AccessoryVersionInfo;
import com.huawei.accessory.storage.AccessoryDbHelper;
import com.huawei.accessory.storage.DbInsertOperator;
import com.huawei.accessory.ui.main.DetailPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The automatic update switch, opened from the check screen's menu with the headset's address, is
 * stored for the headset and read back when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateSettingActivityTest {
    /**
     * Both tests use this address, so the screen's currentMac extra and the inserted row's key
     * always match.
     */
    private static final String MAC = "00:11:22:33:55:03";

    @Test
    public void switchTurnedOnIsReadBack() {
        // the row the detail page keeps for a connected headset
        new DbInsertOperator(RuntimeEnvironment.getApplication()).insert(AccessoryDbHelper.audioTableName,
            new String[]{AccessoryVersionInfo.DBColumn_MAC, AccessoryVersionInfo.DBColumn_isSilentUpdate},
            new String[]{DeviceIdResolver.getInstance().getDeviceId(MAC), "0"});
        // The screen finds its row only by the currentMac extra.
        Intent intent = new Intent().putExtra("currentMac", MAC);
        CheckedTextView first = Robolectric.buildActivity(AutoUpdateSettingActivity.class, intent).setup().get()
            .findViewById(R.id.wifiAuto);
        // A stored "0" reads as unchecked; turning it on needs no dialog, since the next screen is
        // built right after the click.
        assertFalse(first.isChecked());
        first.performClick();

        // A new instance must read the stored flag as on.
        CheckedTextView again = Robolectric.buildActivity(AutoUpdateSettingActivity.class, intent).setup().get()
            .findViewById(R.id.wifiAuto);
        assertTrue(again.isChecked());
    }

    @Test
    public void closeDialogCancelledOnceAsksAgainOnTheNextTap() {
        // A stored "1" makes the screen open checked.
        new DbInsertOperator(RuntimeEnvironment.getApplication()).insert(AccessoryDbHelper.audioTableName,
            new String[]{AccessoryVersionInfo.DBColumn_MAC, AccessoryVersionInfo.DBColumn_isSilentUpdate},
            new String[]{DeviceIdResolver.getInstance().getDeviceId(MAC), "1"});
        Intent intent = new Intent().putExtra("currentMac", MAC);
        AutoUpdateSettingActivity page = Robolectric.buildActivity(AutoUpdateSettingActivity.class, intent).setup()
            .get();
        CheckedTextView check = page.findViewById(R.id.wifiAuto);
        assertTrue(check.isChecked());
        // the user starts to turn it off and thinks better of it
        check.performClick();
        // Kept so the second tap can be shown to open a new dialog.
        Dialog first = ShadowDialog.getLatestDialog();
        DetailPages.confirm(page.getString(R.string.accessory_audio_ota_cancel));
        // and then turns it off after all
        check.performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        // If cancelling left the screen thinking it had already asked, the second tap would show
        // no new dialog.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        // Confirms with the close button's text, which turns the flag off.
        DetailPages.confirm(page.getString(R.string.accessory_walrus_settings_long_click_denoise_close));

        CheckedTextView again = Robolectric.buildActivity(AutoUpdateSettingActivity.class, intent).setup().get()
            .findViewById(R.id.wifiAuto);
        // A new instance reading the flag as off shows the confirm was saved.
        assertFalse(again.isChecked());
    }
}
