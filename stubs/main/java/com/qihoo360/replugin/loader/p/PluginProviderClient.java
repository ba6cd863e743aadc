package com.qihoo360.replugin.loader.p;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;

/**
 * Stand-in for the plug-in framework's provider client (com.qihoo360.replugin.loader.p.PluginProviderClient):
 * a plug-in reaches content providers through it; outside a host it goes to the context's own
 * content resolver.
 */
public class PluginProviderClient {
    private PluginProviderClient() {
    }

    /**
     * Registers an observer of the uri.
     *
     * @param context plug-in context
     * @param uri observed uri
     * @param notifyForDescendants whether changes below the uri count
     * @param observer observer
     */
    public static void registerContentObserver(Context context, Uri uri, boolean notifyForDescendants,
            ContentObserver observer) {
        context.getContentResolver().registerContentObserver(uri, notifyForDescendants, observer);
    }
}
