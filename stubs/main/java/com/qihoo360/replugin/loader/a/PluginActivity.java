package com.qihoo360.replugin.loader.a;

import android.app.Activity;

/**
 * Stand-in for the plug-in framework's PluginActivity (RePlugin plug-in library), the base class
 * of plug-in activities that the host runs inside its own process. Here the plug-in runs as an
 * ordinary app, so it is a plain Activity.
 */
public class PluginActivity extends Activity {
}
