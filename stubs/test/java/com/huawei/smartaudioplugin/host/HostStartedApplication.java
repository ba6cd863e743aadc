package com.huawei.smartaudioplugin.host;

import com.huawei.accessory.stubs.ResourceServer;
import com.huawei.smartaudioplugin.MyApplication;

import java.io.IOException;

/**
 * Host harness: the plug-in's application as a host on a network starts it, with the resource
 * server stand-in already up when the app's start asks it for the feature configuration
 * (Robolectric starts the application before a test runs, so a stand-in the test starts comes too
 * late). Tests and the launcher pick it with @Config(application = HostStartedApplication.class)
 * and stop {@link #resources} when done.
 */
public class HostStartedApplication extends MyApplication {
    public ResourceServer resources;

    @Override
    public void onCreate() {
        try {
            resources = new ResourceServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
