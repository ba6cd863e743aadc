package com.huawei.accessory.base;

import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.huawei.accessory.EventListener;

/**
 * Base of the app's pages: colours the status bar and the page background, and receives the
 * messages of the EventBus once a page registers itself there.
 */
public abstract class BaseActivity extends FragmentActivity implements EventListener {

    /**
     * Draws the status bar in the given colour.
     *
     * @param color ARGB colour
     */
    public void setStatusBarColor(int color) {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * Paints the whole page, behind its content, and the status bar in the given colour.
     *
     * @param color ARGB colour
     */
    public void setPageBackgroundColor(int color) {
        getWindow().getDecorView().setBackgroundColor(color);
        setStatusBarColor(color);
    }

    /**
     * A message posted on the EventBus; pages that registered override it.
     *
     * @param message the event
     */
    @Override
    public void onEvent(EventMessage message) {
    }
}
