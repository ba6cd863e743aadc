package com.huawei.smartaudioplugin.host;

import com.squareup.picasso.Picasso;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Host harness: Robolectric starts the app anew for every test in one JVM, where a device starts
 * a new process. Before each start after the first, this clears what only a new process would
 * clear: Picasso's singleton, which the app's start sets once per process.
 */
public class FreshProcessPlugin implements TestEnvironmentLifecyclePlugin {
    private static boolean started;

    @Override
    public void onSetupApplicationState() {
        if (!started) {
            started = true;
            return;
        }
        try {
            Field singleton = Picasso.class.getDeclaredField("singleton");
            singleton.setAccessible(true);
            singleton.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
