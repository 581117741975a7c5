package com.telvetec.childwatch;

import android.app.Activity;
import android.content.Context;

import java.util.Iterator;
import java.util.Stack;

/**
 * Keeps the app's open screens so that they can be closed together (on unbinding, on exit).
 */
public class AppManager {

    private static AppManager instance;
    private final Stack<Activity> activityStack = new Stack<Activity>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Removing first keeps each screen in the stack once and moves a re-added one to the top.
        activityStack.remove(activity);
        activityStack.add(activity);
    }

    /** Finishes and forgets every kept screen of class cls. */
    public void finishActivity(Class<?> cls) {
        // The iterator's own remove is used, since removing from the stack while walking it
        // otherwise throws ConcurrentModificationException.
        Iterator<Activity> it = activityStack.iterator();
        while (it.hasNext()) {
            Activity activity = it.next();
            if (activity.getClass().equals(cls)) {
                it.remove();
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        while (!activityStack.isEmpty()) {
            Activity activity = activityStack.pop();
            // A screen already finishing is only dropped from the stack, not finished again.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Closes every screen and ends the app's process. */
    public void AppExit(Context context) {
        finishAllActivity();
        // The given screen may not be in the stack, so it is finished on its own.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
