package com.huawei.framework.remote.service;

import android.content.Context;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the host's remote service client (the host framework's part, not in this app): a
 * detail page the host opened registers itself with the host's remote service, so the host can
 * reach the page while it is open. Here the host is this process: the registered pages are kept
 * (weakly) for as long as they live. The pages name the one registration call differently
 * (register, bind, bindService, init).
 */
public final class RemoteServiceManager {
    private static final RemoteServiceManager INSTANCE = new RemoteServiceManager();

    private final Set<Context> registered = Collections.synchronizedSet(
        Collections.newSetFromMap(new WeakHashMap<>()));

    private RemoteServiceManager() {
    }

    public static RemoteServiceManager getInstance() {
        return INSTANCE;
    }

    public void register(Context context) {
        if (context != null) {
            registered.add(context);
        }
    }

    public void bind(Context context) {
        register(context);
    }

    public void bindService(Context context) {
        register(context);
    }

    public void init(Context context) {
        register(context);
    }

    public boolean isRegistered(Context context) {
        return registered.contains(context);
    }
}
