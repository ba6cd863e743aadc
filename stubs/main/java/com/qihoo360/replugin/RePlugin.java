package com.qihoo360.replugin;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the host's plug-in framework (RePlugin): the plug-in asks it for the host app's
 * context and its own. Here the plug-in runs in the host's process as the application itself, so
 * both are the running application.
 */
public final class RePlugin {
    private RePlugin() {
    }

    public static Context getHostContext() {
        return ActivityThread.currentApplication();
    }

    public static Context getPluginContext() {
        return ActivityThread.currentApplication();
    }
}
