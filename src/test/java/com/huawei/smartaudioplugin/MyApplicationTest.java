/*
 * Checks under Robolectric that starting the application sets up the app's shared managers and
 * that feature switches can be read right after start. The first test uses the default
 * application, asserted to be MyApplication, with no downloaded config. The second runs
 * HostStartedApplication, waits for the served config to change one switch, checks that the config
 * was saved to a file, and then stops the server held in its `resources` field.
 */
package com.huawei.smartaudioplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.accessory.DeviceInfoManager;
import com.huawei.accessory.bluetooth.protocol.FakeHeadset;
import com.huawei.accessory.utils.FeatureConfigUtil;
import com.huawei.accessory.utils.FileUtils;
import com.huawei.accessory.utils.LocaleManager;
import com.huawei.smartaudioplugin.host.HostStartedApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startRunsTheApplicationsOnCreate() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        // The locale, the app context and standalone mode are already set when the test body runs,
        // so the application's start did this work before any page opened.
        assertNotNull(LocaleManager.getInstance().getLocale());
        assertSame(app, DeviceInfoManager.getInstance().getAppContext());
        assertTrue(DeviceInfoManager.getInstance().isStandalone());
        // no downloaded feature config: the switch comes from the shipped asset
        assertTrue(FeatureConfigUtil.getFeatureSwitch(app, "ZA09", FeatureConfigUtil.FeatureConfigKey.CONFIG_1,
                "feature_switch", "dora"));
        // A product id that has no entry reads as false rather than throwing.
        assertFalse(FeatureConfigUtil.getFeatureSwitch(app, "ZZZZ", FeatureConfigUtil.FeatureConfigKey.CONFIG_1,
                "feature_switch", "dora"));
    }

    /**
     * Started with the resource server up, the app fetches the feature configuration and stores it;
     * the served configuration turns ZA07's remote diagnosis off, which the asset turns on.
     */
    @Test
    @Config(application = HostStartedApplication.class)
    public void startStoresTheServedFeatureConfig() {
        Application app = RuntimeEnvironment.getApplication();
        // The switch is read inside waitFor, so the test does not need the fetch to have finished
        // when the body starts. The served value false overrides the asset's true.
        assertTrue(FakeHeadset.waitFor(() -> !FeatureConfigUtil.getFeatureSwitch(app, "ZA07",
                FeatureConfigUtil.FeatureConfigKey.CONFIG_1, "feature_switch", "self_service_remote_detection")));
        // Besides changing the switch, the fetch leaves this json file in the menu file folder.
        assertTrue(new File(FileUtils.getMenuFilePath(""), "AudioAppConfig_feature_config.json").isFile());
        ((HostStartedApplication) app).resources.stop();
    }
}
