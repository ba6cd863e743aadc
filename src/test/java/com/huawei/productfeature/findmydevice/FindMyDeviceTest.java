package com.huawei.productfeature.findmydevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.BluetoothDeviceManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.productfeature.R;
import com.huawei.productfeature.findmydevice.ui.activity.FindMyDeviceActivity;
import com.huawei.productfeature.findmydevice.view.HeadSetStateView;
import com.huawei.productfeature.findmydevice.view.HeadSetStateView.HeadSetState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Find my earbuds, opened with the extras the detail page sends, against the headset stand-in's
 * earbud sound state.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMyDeviceTest {
    /**
     * The page's ring and radar animations never end, so the main looper is never idle: frames
     * wait for the clock (Choreographer paused) and the clock runs on one frame at a time.
     */
    private static boolean waitFrames(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Opens the page with the extras the detail page sends, the headset connected.
     */
    private static ActivityController<FindMyDeviceActivity> open(FakeHeadset headset) {
        ShadowChoreographer.setPaused(true);
        BluetoothDeviceManager.getInstance().connectDevice(headset.mac);
        assertTrue(FakeHeadset.waitFor(() -> BluetoothDeviceManager.getInstance().isConnected(headset.mac)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FindMyDeviceActivity.class)
                .putExtra("mac", headset.mac).putExtra("deviceName", "Earbuds").putExtra("prodId", "ZAA4");
        return Robolectric.buildActivity(FindMyDeviceActivity.class, intent).setup();
    }

    @Test
    public void tappingARingingEarbudStopsItsSoundAndTappingItOutOfTheEarRingsItAgain() throws Exception {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:99:21");
        headset.wearLeft = 0;
        ActivityController<FindMyDeviceActivity> page = open(headset);
        HeadSetStateView left = page.get().findViewById(R.id.left_headset);

        // the headset reports the left earbud ringing: the page shows it sounding
        headset.reportRinging(0, true);
        assertTrue(waitFrames(() -> left.getState() == HeadSetState.SOUNDING));

        Thread.sleep(600); // taps closer than 500 ms are dropped as double taps
        left.findViewById(R.id.base_view).performClick(); // the earbud's card takes the taps
        assertTrue(waitFrames(() -> !headset.ringing[0] && left.getState() == HeadSetState.ENABLED));
        assertEquals(HeadSetState.DISABLED, ((HeadSetStateView) page.get().findViewById(R.id.right_headset)).getState());

        // the left earbud is out of the ear: a tap asks the volume warning, and Play rings it
        Thread.sleep(600);
        left.findViewById(R.id.base_view).performClick();
        ArrayList<View> play = new ArrayList<>();
        assertTrue(waitFrames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(play, "Play", View.FIND_VIEWS_WITH_TEXT);
        play.stream().filter(view -> "Play".contentEquals(((TextView) view).getText())).findFirst().get().performClick();
        assertTrue(waitFrames(() -> headset.ringing[0] && left.getState() == HeadSetState.SOUNDING));
        page.destroy();
        headset.disconnect();
    }

    @Test
    public void earbudsApartShowTheOneThePhoneReachesAndATapOnTheOtherConnectsThem() throws Exception {
        FakeHeadset headset = FakeHeadset.connect("00:11:22:33:99:22");
        ActivityController<FindMyDeviceActivity> page = open(headset);
        HeadSetStateView left = page.get().findViewById(R.id.left_headset);
        HeadSetStateView right = page.get().findViewById(R.id.right_headset);

        // the earbuds lose each other: the page asks which one the phone reaches (the left), rings
        // it and shows the right one not connected
        headset.reportInnerConnection(false);
        assertTrue(waitFrames(() -> left.getState() == HeadSetState.SOUNDING
                && right.getState() == HeadSetState.DISCONNECTED));
        assertTrue(headset.ringing[0]);

        // a tap on the right earbud connects the earbuds again
        Thread.sleep(600);
        right.findViewById(R.id.base_view).performClick();
        assertTrue(waitFrames(() -> headset.innerConnected && right.getState() == HeadSetState.ENABLED));
        page.destroy();
        headset.disconnect();
    }
}
