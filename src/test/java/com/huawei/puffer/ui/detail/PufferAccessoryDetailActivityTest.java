package com.huawei.puffer.ui.detail;

import com.huawei.accessory.ui.main.DetailPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Puffer page (ZAA1) against the headset stand-in: each earbud's and the case's battery, a
 * battery report, update check and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class PufferAccessoryDetailActivityTest {
    @Test
    public void showsHeadsetAndDeletesDevice() {
        DetailPages.showsHeadsetAndDeletesDevice(PufferAccessoryDetailActivity.class, "ZAA1", "00:11:22:33:55:41");
    }
}
