package com.qihoo360.replugin;

import android.app.ActivityThread;
import android.content.Context;
import android.os.IBinder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host's plug-in framework (RePlugin): the plug-in asks it for the host app's
 * context and its own. Here the plug-in runs in the host's process as the application itself, so
 * both are the running application.
 */
public final class RePlugin {
    /**
     * Binders the host (or a plug-in) shares with every plug-in under a name.
     */
    private static final Map<String, IBinder> GLOBAL_BINDERS = new ConcurrentHashMap<>();

    private RePlugin() {
    }

    public static Context getHostContext() {
        return ActivityThread.currentApplication();
    }

    public static Context getPluginContext() {
        return ActivityThread.currentApplication();
    }

    public static boolean registerGlobalBinder(String name, IBinder binder) {
        if (name == null || binder == null) {
            return false;
        }
        GLOBAL_BINDERS.put(name, binder);
        return true;
    }

    /**
     * @return the binder shared under this name, or null while none is
     */
    public static IBinder getGlobalBinder(String name) {
        return name == null ? null : GLOBAL_BINDERS.get(name);
    }
}
