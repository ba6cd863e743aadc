/*
 * Tracks the app's open activities in one shared stack so they can all be finished together. It
 * also records the simple class name of the last removed activity and a root activity name.
 * Callers get the single instance through getInstance, register each activity with addActivity and
 * drop it with removeActivity. finishAllActivities finishes every registered activity and empties
 * the stack. All state is static, so every caller sees the same stack and names.
 */
package com.huawei.accessory.utils;

import android.app.Activity;
import android.content.Intent;

import com.huawei.accessory.AccessoryConstants;

import java.util.Stack;

/**
 * Keeps track of the opened activities and the last removed activity name
 */
public class AccessoryActivityManager {

    private static final Object lock = new Object();

    /**
     * Volatile so that the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile AccessoryActivityManager instance = null;

    /**
     * last Activity Name
     */
    private static String lastActivityName = null;

    /**
     * root Activity Name
     */
    private static String rootActivityName = null;

    /**
     * activity stack
     */
    private static Stack<Activity> activityStack = null;


    private AccessoryActivityManager() {
    }

    /**
     * get last ActivityName
     * @return last activity name, empty if not set
     */
    public String getLastActivityName(){
        // Null is replaced with "" so callers never receive null from this getter, even after a
        // null was set.
        if (lastActivityName == null) {
            lastActivityName = "";
        }
        return lastActivityName;
    }

    /**
     * set last ActivityName
     */
    public void setLastActivityName(String lastName){
        this.lastActivityName = lastName;
    }

    /**
     * get root ActivityName
     * @return root activity name, empty if not set
     */
    public String getRootActivityName(){
        if(rootActivityName == null){
            rootActivityName = "";
        }
        return this.rootActivityName;
    }

    /**
     * set root ActivityName
     */
    public void setRootActivityName(String rootName) {
        this.rootActivityName = rootName;
    }

    public static AccessoryActivityManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new AccessoryActivityManager();
                }
            }
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        // Duplicates are skipped, so an activity is held at most once, in registration order.
        if (!activityStack.contains(activity)) {
            LogUtils.logInfo("AccessoryActivityManager",
                    "addActivity ===  " + activity.getClass().getSimpleName());
            activityStack.add(activity);
        }
    }



    public void finishAllActivities() {
        if (activityStack == null || activityStack.size() == 0) {
            return;
        }
        LogUtils.logInfo("AccessoryActivityManager",
                " finish All Activity size === " + activityStack.size());
        int len = activityStack.size();
        for (int i = 0; i < len; i++) {
            if (activityStack.get(i) != null) {
                // Each activity's intent is replaced with a new one carrying EXTRA_ACTIVITY_FLAG
                // set to false before finish is called; null entries are skipped.
                activityStack.get(i).setIntent(new Intent().putExtra(AccessoryConstants.EXTRA_ACTIVITY_FLAG, false));
                activityStack.get(i).finish();
            }
        }
        activityStack.clear();
    }

    /**
     * remove activity from stack,if activity has been destroyed
     */
    public void removeActivity(Activity activity) {
        if (activity == null || activityStack == null) {
            return;
        }

        synchronized (lock) {
            if (activityStack != null) {
                LogUtils.logInfo("AccessoryActivityManager",
                        "removeActivity ===  " + activity.getClass().getSimpleName());
                // The name is recorded even if the activity was never added, because it is set
                // before the remove.
                setLastActivityName(activity.getClass().getSimpleName());
                activityStack.remove(activity);

                // Once the last activity is removed the root name is reset to "", the same value
                // getRootActivityName returns when unset.
                if (activityStack.size() == 0) {
                    LogUtils.logInfo("AccessoryActivityManager","Activity stack size == 0");
                    rootActivityName = "";
                }
            }
        }

    }

}
