package com.huawei.accessory.bluetooth.protocol;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaSession;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the system's media session routing (a host system part): it keeps the media
 * sessions the app creates and hands a media key from the headset (AVRCP) to the newest active
 * one, through the session's own binder callback as the system's session service does. Tests that
 * press keys on the headset stand-in run with {@code @Config(shadows = ShadowSystemMediaSession.class)}.
 */
@Implements(MediaSession.class)
public class ShadowSystemMediaSession extends ShadowMediaSession {
    private static final List<MediaSession> SESSIONS = new CopyOnWriteArrayList<>();

    @RealObject
    private MediaSession session;

    @Override
    @Implementation
    protected void __constructor__(Context context, String tag) {
        super.__constructor__(context, tag);
        SESSIONS.add(session);
    }

    @Resetter
    public static void reset() {
        SESSIONS.clear();
        ShadowMediaSession.reset();
    }

    /**
     * Presses and releases a key on the headset; false when no session is active to take it.
     */
    static boolean pressKey(int keyCode) {
        for (int i = SESSIONS.size() - 1; i >= 0; i--) {
            MediaSession target = SESSIONS.get(i);
            if (target.isActive()) {
                deliver(target, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
                deliver(target, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
                return true;
            }
        }
        return false;
    }

    private static void deliver(MediaSession target, KeyEvent event) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event);
        try {
            Field stubField = MediaSession.class.getDeclaredField("mCbStub");
            stubField.setAccessible(true);
            Object stub = stubField.get(target);
            Method onMediaButton = stub.getClass().getMethod("onMediaButton", String.class, int.class, int.class,
                    Intent.class, int.class, android.os.ResultReceiver.class);
            onMediaButton.setAccessible(true);
            onMediaButton.invoke(stub, "com.android.bluetooth", 0, 1002, intent, 0, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
