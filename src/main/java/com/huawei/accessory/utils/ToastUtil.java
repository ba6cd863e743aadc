/*
 * Shows toasts on the main thread by posting messages to a static main-looper handler. Each public
 * show method drops a finishing Activity context, cancels the current toast, and posts a message
 * carrying the text. The handler then builds a themed toast, records it in currentToast and shows
 * it. A resource-id message instead starts a loop that re-shows its toast every 3000 ms until a
 * delayed stop message cancels it.
 */
package com.huawei.accessory.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.huawei.accessory.DeviceInfoManager;

/**
 * Toast工具类
 */
public class ToastUtil extends Toast {

    /**
     * Holds the toast last built by the handler. It is shared between the main thread and callers
     * of cancelToast, which may run on other threads.
     */
    private static volatile Toast currentToast = null;
    /**
     * 停止重复显示Toast
     */
    private static final int TOAST_REPEAT = 1;

    /**
     * 显示Toast
     */
    private static final int TOAST_REPEAT_SHOW = 2;


    /**
     * 长toast
     */
    private static final int LONG_TOAST = 4080;


    /**
     * 短toast
     */
    private static final int SHORT_TOAST = 4081;


    /**
     * 按资源id重复显示的toast
     */
    private static final int SHORT_TOAST_RES = 4083;

    /**
     * 居中显示的toast
     */
    private static final int LONG_HT_RES = 4084;
    private static Handler toastHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                LogUtils.logError("ToastUtil", "msg == null");
                return;
            }

            super.handleMessage(msg);
            switch (msg.what) {
                // The stop message cancels the toast and removes any queued re-show, which ends
                // the loop.
                case TOAST_REPEAT:

                    if (currentToast != null) {
                        currentToast.cancel();
                        currentToast = null;
                    }
                    if (hasMessages(TOAST_REPEAT_SHOW)) {
                        removeMessages(TOAST_REPEAT_SHOW);
                    }
                    break;
                // The re-show reschedules itself only while a stop message is still pending. For
                // example, with a stop delay of 7000 ms it shows at 0, 3000 and 6000 ms; the stop
                // at 7000 cancels the toast and removes the re-show queued for 9000.
                case TOAST_REPEAT_SHOW:

                    if (currentToast != null) {
                        currentToast.show();
                    }
                    if (hasMessages(TOAST_REPEAT)) {
                        sendEmptyMessageDelayed(TOAST_REPEAT_SHOW, 3000L);
                    }
                    break;
                default:

                    // Text and resource-id codes are handled in dispatchMessageWhat.
                    dispatchMessageWhat(msg, msg.what);
                    break;
            }
        }
    };


    /**
     * dispatchMessageWhat
     *
     * @param msg msg
     * @param what what
     */
    private static void dispatchMessageWhat(Message msg, int what) {
        if (msg == null) {
            LogUtils.logError("ToastUtil", "msg == null");
            return;
        }
        // LONG_TOAST gets a long duration, while SHORT_TOAST, 4082 and LONG_HT_RES get a short
        // one; LONG_HT_RES is also centred.
        switch (what) {
            case LONG_TOAST:
            case SHORT_TOAST:
            case 4082:
            case LONG_HT_RES:
                // A non-text obj, including null, is dropped without logging.
                if (!(msg.obj instanceof CharSequence)) {
                    return;
                }
                CharSequence obj = CommonUtils.castTo(msg.obj, CharSequence.class);
                if (obj == null) {
                    break;
                }
                int duration = what == LONG_TOAST ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
                // The toast is always built from the app context, not from the caller's context.
                currentToast = makeThemedToast(DeviceInfoManager.getInstance().getAppContext(), obj, duration);
                if (currentToast == null) {
                    break;
                }
                if (what == LONG_HT_RES) {
                    currentToast.setGravity(Gravity.CENTER, 0, 0);
                }
                currentToast.show();
                break;
            case SHORT_TOAST_RES:
                if (!(msg.obj instanceof Integer)) {
                    return;
                }
                Integer resId = CommonUtils.castTo(msg.obj, Integer.class);
                if (resId == null) {
                    break;
                }
                // This toast uses plain makeText with a long duration and no theme, and arg1 gives
                // the stop delay in milliseconds.
                currentToast = makeText(DeviceInfoManager.getInstance().getAppContext(), resId, Toast.LENGTH_LONG);
                toastHandler.sendEmptyMessage(TOAST_REPEAT_SHOW);
                toastHandler.sendEmptyMessageDelayed(TOAST_REPEAT, msg.arg1);
                break;
            default:
                LogUtils.logDebug("ToastUtil", "handleMessage other");
                break;
        }
    }

    /**
     * 构造函数
     */
    protected ToastUtil() {
        super(null);
    }


    /**
     * makeThemedToast
     *
     * @param context  上下文
     * @param text     文本
     * @param duration 间隔时间
     * @return Toast
     */
    private static Toast makeThemedToast(@NonNull Context context, CharSequence text, int duration) {
        // The theme style is looked up by name at run time and applied to the toast through
        // ContextThemeWrapper.
        Resources res = context.getResources();
        int resId = res.getIdentifier("androidhwext:style/Theme.Emui.Toast", null, "com.huawei.smartaudioplugin");
        // Create a ContextThemeWrapper from the original Context which wraps the specified theme
        Context themedContext = new ContextThemeWrapper(context, resId);
        return Toast.makeText(themedContext, text, duration);
    }


    /**
     * 显示长toast
     *
     * @param context context
     * @param msg     消息
     */
    public static void showLongToast(Context context, CharSequence msg) {
        // Nothing is shown for a finishing or destroyed Activity; otherwise the context serves
        // only this check.
        if (context == null || isActivityGone(context)) {
            return;
        }
        // Cancelling before posting makes a new toast replace the previous one instead of queueing
        // behind it.
        cancelToast();
        Message message = toastHandler.obtainMessage(LONG_TOAST);
        message.obj = msg;
        message.sendToTarget();
    }


    /**
     * 显示短toast
     *
     * @param context context
     * @param msg     msg
     */
    public static void showShortToast(Context context, CharSequence msg) {
        if (context == null || isActivityGone(context)) {
            return;
        }
        cancelToast();
        Message message = toastHandler.obtainMessage(SHORT_TOAST);
        message.obj = msg;
        message.sendToTarget();
    }


    /**
     * showShortToastRes
     *
     * @param context context
     * @param msgId   msgId
     */
    public static void showShortToastRes(Context context, int msgId) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        if (res == null) {
            return;
        }
        // getText keeps any styling defined in the string resource.
        showShortToast(context, res.getText(msgId));
    }


    /**
     * 取消toast
     */
    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
        // Only the stop message is removed, so a re-show still queued finds no stop pending and
        // does not reschedule.
        if (toastHandler.hasMessages(TOAST_REPEAT)) {
            toastHandler.removeMessages(TOAST_REPEAT);
        }
    }


    /**
     * 判断Activity是否正在结束或已销毁
     *
     * @param context 上下文
     * @return Activity是否正在结束或已销毁
     */
    private static boolean isActivityGone(Context context) {
        // Non-Activity contexts are never treated as gone.
        if (context instanceof android.app.Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return true;
            }
        }
        return false;
    }


    /**
     * 显示短toast
     *
     * @param text 文本
     */
    public static void showShortToastText(String text) {
        showShortToast(DeviceInfoManager.getInstance().getAppContext(), text);
    }


    /**
     * 短Toast资源应用程序
     *
     * @param resId resId
     */
    public static void showShortToastResApp(int resId) {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        // With no app context set, nothing is shown.
        showShortToast(context, DeviceInfoManager.getInstance().getAppContext().getString(resId));
    }


    /**
     * 长Toast资源应用程序
     *
     * @param resId resId
     */
    public static void showLongToastResApp(int resId) {
        Context context = DeviceInfoManager.getInstance().getAppContext();
        if (context == null) {
            return;
        }
        showLongToast(context, DeviceInfoManager.getInstance().getAppContext().getString(resId));
    }

    /**
     * Short toast of a string resource, shown with the app context.
     *
     * @param resId resId
     */
    public static void showToast(int resId) {
        showShortToastResApp(resId);
    }

    /**
     * Short toast of a text.
     *
     * @param context context
     * @param msg     msg
     */
    public static void showToast(Context context, String msg) {
        showShortToast(context, msg);
    }
}
