package com.huawei.smartaudioplugin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.stubs.HelpServer;
import com.huawei.accessory.stubs.HotaServer;
import com.huawei.accessory.stubs.NpsSurveyServer;
import com.huawei.scenario.HostScenarioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's part, with Robolectric as the host (not a test; the pom leaves it out of the normal
 * run): starts the headset and server stand-ins (the resource server before the app, see
 * HostStartedApplication) and the host's device and scenario services, starts the plug-in's
 * MainActivity with the extras given as system properties (productId, mac, subProdId, isFrom,
 * language; activity names another activity to start by class name) and the device id the host
 * keeps for the headset, follows the activity it starts, prints that screen's visible
 * texts and, with Robolectric's native graphics (-Drobolectric.graphicsMode=NATIVE, where Robolectric
 * ships them), writes a PNG of it to target/host-&lt;Activity&gt;.png (the -Dbuild.dir folder if given).
 * <pre>mvn -B test -Dtest=HostLauncher -DproductId=ZA06 -Dmac=00:11:22:33:44:55</pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp-xhdpi", application = HostStartedApplication.class)
public class HostLauncher {
    private static final String[] EXTRAS = {"productId", "mac", "subProdId", "isFrom", "language"};

    @Test
    public void launch() throws Exception {
        String mac = System.getProperty("mac", "00:11:22:33:44:55");
        FakeHeadset headset = FakeHeadset.connect(mac);
        HostDeviceService host = HostDeviceService.install();
        HostScenarioService.install(RuntimeEnvironment.getApplication());
        HotaServer hota = new HotaServer();
        NpsSurveyServer nps = new NpsSurveyServer();
        HelpServer help = new HelpServer();
        try {
            String deviceId = "host-device-1";
            host.addDevice(deviceId, mac, System.getProperty("productId"));
            Class<? extends Activity> start = Class.forName(System.getProperty("activity",
                "com.huawei.smartaudioplugin.MainActivity")).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), start);
            for (String name : EXTRAS) {
                String value = name.equals("mac") ? mac : System.getProperty(name);
                if (value != null) {
                    intent.putExtra(name, value);
                }
            }
            intent.putExtra("deviceId", deviceId);
            System.out.println("start " + start.getName() + " " + intent.getExtras());
            Activity screen = Robolectric.buildActivity(start, intent).setup().get();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            }
            View root = screen.getWindow().getDecorView();
            settle(root);
            System.out.println("== " + screen.getClass().getName());
            for (String text : visibleTexts(root, new ArrayList<>())) {
                System.out.println(text);
            }
            if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
                System.out.println("PNG: " + writePng(root, screen.getClass().getSimpleName()));
            }
        } finally {
            help.stop();
            nps.stop();
            hota.stop();
            ((HostStartedApplication) RuntimeEnvironment.getApplication()).resources.stop();
            headset.disconnect();
        }
    }

    /**
     * Runs the main looper until the screen's texts stay the same for half a second (the headset's
     * answers come in), at most five seconds.
     */
    private static void settle(View root) {
        final String[] last = {""};
        final long[] since = {System.currentTimeMillis()};
        FakeHeadset.waitFor(() -> {
            String now = visibleTexts(root, new ArrayList<>()).toString();
            if (!now.equals(last[0])) {
                last[0] = now;
                since[0] = System.currentTimeMillis();
            }
            return System.currentTimeMillis() - since[0] > 500;
        });
    }

    private static List<String> visibleTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static File writePng(View root, String name) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("build.dir", "target"), "host-" + name + ".png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }
}
