package com.huawei.accessory.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Base of the presenters of the accessory pages: the page it reports to (view) and, for the
 * presenters that report through the callback interface, that callback.
 *
 * @param <V> the page's view interface
 */
public abstract class BasePresenter<V> {
    protected V view;

    protected BaseCallback callback;

    /**
     * Posts work to the main thread, where the view is touched.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    protected BasePresenter() {
    }

    /**
     * @param view the page it reports to
     */
    protected BasePresenter(V view) {
        this.view = view;
    }

    /**
     * Lets go of the page, so later results reach no destroyed page.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        view = null;
        callback = null;
    }
}
