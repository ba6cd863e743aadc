/*
 * Keeps listeners in a copy-on-write list and calls each one in the order it registered. post runs
 * dispatch at once on the main thread, or queues it on a main-looper handler from any other
 * thread.
 */
package com.huawei.accessory;

import android.os.Handler;
import android.os.Looper;

import com.huawei.accessory.base.EventMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * App-wide event bus: a posted EventMessage reaches every registered listener on the main
 * thread (at once when posted there, else through the main looper).
 */
public class EventBus {
    private static final EventBus INSTANCE = new EventBus();

    /**
     * Dispatch loops over a snapshot, so a listener that unregisters during onEvent causes no
     * error but still gets the current message.
     */
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(EventListener listener) {
        // Skipping null and duplicates keeps dispatch from throwing and stops a listener from
        // getting each message twice.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public void post(final EventMessage message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dispatch(message);
        } else {
            // Listeners are read only when the queued dispatch runs, not when post is called.
            mainHandler.post(() -> dispatch(message));
        }
    }

    private void dispatch(EventMessage message) {
        for (EventListener listener : listeners) {
            listener.onEvent(message);
        }
    }
}
