package com.huawei.productfeature.fittingdetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.productfeature.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The ear-tip fit test opened as the Mermaid page opens it. The headset's wear-state and
 * fit-start commands have no ids in the source, so the stand-in cannot answer them: the test stops
 * at the wear check, where start is refused until both earbuds are reported worn.
 */
@RunWith(RobolectricTestRunner.class)
public class FittingDetectActivityTest {
    @Test
    public void startIsRefusedUntilBothEarbudsAreReportedWorn() throws Exception {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:99:31");
        BluetoothDeviceManager.getInstance().connectDevice(headset.mac);
        assertTrue(FakeHeadset.waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(headset.mac)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FittingDetectActivity.class)
                .putExtra("mac", headset.mac);
        FittingDetectActivity page = Robolectric.buildActivity(FittingDetectActivity.class, intent).setup().get();

        page.findViewById(R.id.btn_continue).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.fitting_detect_layout2).getVisibility());
        page.findViewById(R.id.btn_start).performClick();
        assertTrue(FakeHeadset.waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
        assertEquals("Wear both earbuds first.", ShadowToast.getTextOfLatestToast());
        headset.disconnect();
    }
}
