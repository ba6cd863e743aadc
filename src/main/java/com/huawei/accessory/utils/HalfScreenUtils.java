/*
 * Turns an activity into a half-screen panel on landscape pads. It swaps the theme, adds a colored
 * background view to a tagged content container, anchors the window at the top end edge, sizes it
 * to a 9:16 box below the status bar, and clips it with a rounded outline. Entry runs
 * applyHalfScreen to setHalfScreenMode to setHalfScreenStyle, and the overridable hook
 * onHalfScreenReady is called just before the window is repositioned. The two view fields keep
 * their state across calls on one instance. finishHalfScreen switches the activity's translucency
 * through hidden Activity methods reached by reflection.
 */
package com.huawei.accessory.utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.graphics.Outline;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.huawei.accessory.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * HalfScreenUtils
 */
public class HalfScreenUtils {
    /**
     * Created once per instance and then reused; adding it again to a parent throws
     * IllegalStateException, which addHalfScreenBackground catches.
     */
    private View backgroundView;

    /**
     * Found by tag in the decor view and cached after the first lookup that succeeds; it is not
     * looked up again while it is non-null.
     */
    private FrameLayout mainContentView;

    /**
     * onHalfScreenReady
     *
     * @param activity Supply Activity.
     */
    public void onHalfScreenReady(Activity activity) {
    }

    /**
     * applyHalfScreen
     *
     * @param activity Supply Activity.
     */
    public void applyHalfScreen(Activity activity) {
        // Level 21 is Lollipop, the minimum that setHalfScreenMode requires; older devices get no
        // half-screen change.
        if (Build.VERSION.SDK_INT >= 21) {
            // Enable half-screen layout with background
            setHalfScreenMode(activity, true);
        }
    }

    /**
     * setHalfScreenMode
     *
     * @param activity            Supply Activity.
     * @param isWithBackground    Supply boolean.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setHalfScreenMode(Activity activity, boolean isWithBackground) {
        if (activity == null) {
            return;
        }
        // Always true, so this path applies the transparent theme rather than the application
        // theme.
        final boolean isApplyTheme = true;
        setHalfScreenStyle(activity, isWithBackground, isApplyTheme);
    }

    /**
     * setHalfScreenStyle
     * Configures the specified Activity Window for half-screen mode on landscape pads.
     *
     * @param activity            Activity to apply half-screen configuration.
     * @param hasBackground       Whether to add the background view and background color.
     * @param applyTheme          Whether to apply the transparent theme instead of the application theme.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setHalfScreenStyle(Activity activity, boolean hasBackground, boolean applyTheme) {
        if (activity == null) {
            return;
        }
        // The theme and background view are applied before the landscape check, so they take
        // effect on every device, not only on landscape pads.
        if (hasBackground) {
            addHalfScreenBackground(activity, applyTheme);
        }
        // Outside landscape pads, the window keeps its normal position and size.
        if (!DensityUtils2.isLandscapePad(activity)) {
            return;
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        onHalfScreenReady(activity);
        // With END gravity, the layoutParams.x set later is measured from the end edge, so the
        // panel sits 24 dp in from that edge.
        window.setGravity(Gravity.END | Gravity.TOP);
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        if (hasBackground) {
            // The decor color follows dark mode and is set only when a background was requested.
            if (DarkModeUtils.isDarkMode()) {
                decorView.setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.emui_color_tertiary));
            } else {
                decorView.setBackgroundColor(
                    ContextCompat.getColor(activity, R.color.emui_color_subbg));
            }
        }

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        if (layoutParams == null) {
            return;
        }
        sizeHalfScreenWindow(activity, layoutParams);
        window.setAttributes(layoutParams);
        // The dim flag is set, but a dim amount of 0 leaves the content behind undimmed.
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setDimAmount(0f);
        applyRoundedOutline(decorView);
        // A touch outside the window bounds finishes the activity.
        activity.setFinishOnTouchOutside(true);
    }

    private void sizeHalfScreenWindow(Activity activity, WindowManager.LayoutParams layoutParams) {
        // Example: with a 1600 px display, a 48 px status bar and 24 dp equal to 48 px, the usable
        // height is 1504 and the width is 1504 * 9 / 16 + 1 = 847.
        int screenHeight = DensityUtils2.getDisplayMetrics2(activity).heightPixels;
        int statusBarHeight = ScreenUtils.getStatusBarHeight(activity);
        int usableHeight = screenHeight - statusBarHeight - DensityUtils2.dpToPx(24f);
        final int aspectWidthRatio = 9;
        final int aspectHeightRatio = 16;
        layoutParams.width = usableHeight * aspectWidthRatio / aspectHeightRatio + 1;
        layoutParams.x = DensityUtils2.dpToPx(24f);
        layoutParams.height = usableHeight;
        // Setting y to the status bar height places the top just below the bar; the reduced height
        // leaves a 24 dp margin at the bottom.
        layoutParams.y = statusBarHeight;
    }

    /**
     * Sets a rounded outline on the given View and clips the View to it.
     *
     * @param view            The View to which the outline is applied.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void applyRoundedOutline(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                if (view == null || outline == null) {
                    return;
                }
                // The radius is recomputed from 24 dp each time the outline is requested, and the
                // rectangle is the view's bounds inset by its padding.
                final float cornerRadius = DensityUtils2.dpToPx(24);
                outline.setRoundRect(view.getPaddingLeft(), view.getPaddingTop(),
                    view.getWidth() - view.getPaddingRight(), view.getHeight() - view.getPaddingBottom(),
                    cornerRadius);
            }
        });
        // Clipping makes the rounded corners cut off the drawn content, not only shape the shadow.
        view.setClipToOutline(true);
    }

    private void addHalfScreenBackground(Activity activity, boolean applyTheme) {
        if (activity == null) {
            return;
        }
        // true selects the transparent theme; false restores the theme declared for the
        // application.
        if (applyTheme) {
            activity.setTheme(R.style.transparent_Theme_copy);
        } else {
            activity.setTheme(activity.getApplicationInfo().theme);
        }
        Window window = activity.getWindow();
        if (window == null) {
            return;
        }
        View decorView = window.getDecorView();
        if (decorView == null) {
            return;
        }
        if (mainContentView == null) {
            // The container must carry this tag; without it, no background is added.
            mainContentView = (FrameLayout) decorView.findViewWithTag("main_content_view_pad");
        }
        if (mainContentView == null) {
            return;
        }
        if (backgroundView == null) {
            backgroundView = new View(activity);
            backgroundView.setBackgroundColor(
                ContextCompat.getColor(activity.getApplicationContext(),
                    R.color.accessory_common_emui_background_color));
        }
        try {
            // The background view is appended as the container's last child.
            mainContentView.addView(backgroundView);
        } catch (IllegalStateException ise) {
            LogUtils.logInfo("HalfScreenUtils", "HalfScreen setBackground Exception");
        }
    }

    /**
     * enableHalfScreenBackground
     *
     * @param activity Supply Activity.
     */

    public void enableHalfScreenBackground(Activity activity) {
        addHalfScreenBackground(activity, true);
    }

    /**
     * convertToTranslucent
     *
     * @param activity Supply Activity.
     */
    private void convertToTranslucent(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            convertToTranslucentAfterL(activity);
        } else {
            convertToTranslucentBeforeL(activity);
        }
    }

    private void convertToTranslucentBeforeL(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Finds the nested Activity type whose simple name contains the listener name, since
            // it is not public API; the first match wins.
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class<?> clazz : classes) {
                if (clazz != null && clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                    break;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                new Class[]{translucentConversionListenerClazz});
            convertToTranslucent.setAccessible(true);
            // Passes null for the listener argument.
            convertToTranslucent.invoke(activity, new Object[]{null});
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            LogUtils.logError("HalfScreenUtils", "convertActivityToTranslucentBeforeL error");
        }
    }

    private void convertToTranslucentAfterL(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // On Lollipop and later, the two-argument form also takes the activity's current
            // ActivityOptions, read through another hidden method.
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            Class<?> translucentConversionListenerClazz = null;
            for (Class<?> clazz : classes) {
                if (clazz != null && clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                    break;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent",
                translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.invoke(activity, null, options);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
            | IllegalArgumentException | SecurityException e) {
            // Any reflection failure is only logged, and the activity keeps its current
            // translucency.
            LogUtils.logError("HalfScreenUtils", "convertActivityToTranslucentAfterL error");
        }
    }

    /**
     * convertFromTranslucent
     *
     * @param activity            Supply Activity.
     */
    private void convertFromTranslucent(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // Calls the hidden no-argument method; any failure is only logged.
            Method convertFromTranslucent = Activity.class.getDeclaredMethod("convertFromTranslucent");
            convertFromTranslucent.setAccessible(true);
            convertFromTranslucent.invoke(activity);
        } catch (NoSuchMethodException | IllegalArgumentException
            | InvocationTargetException | IllegalAccessException | SecurityException e) {
            LogUtils.logError("HalfScreenUtils", "convertActivityFromTranslucent error ");
        }
    }

    /**
     * finishHalfScreen
     *
     * @param activity Supply Activity.
     * @param isFrom   Supply boolean.
     */
    public void finishHalfScreen(Activity activity, boolean isFrom) {
        if (activity == null) {
            return;
        }
        // true disables the pending transition by using the no_anim resource for both enter and
        // exit, then converts from translucent; false converts to translucent instead.
        if (isFrom) {
            activity.overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
            convertFromTranslucent(activity);
        } else {
            convertToTranslucent(activity);
        }
    }
}
