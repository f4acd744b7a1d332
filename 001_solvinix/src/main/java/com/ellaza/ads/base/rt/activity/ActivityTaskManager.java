/*
 * Tracks the app's activities in push order as weak references, so looking up the top activity or
 * one by class name does not keep a finished activity in memory. A map keyed by identity hash code
 * keeps the same instance from being pushed twice, and popActivity removes the instance from both
 * the list and the map. The single instance comes from a synchronized getInstance, but the list
 * and map have no locking of their own. isLauncherActivity resolves the package's launch component
 * once and caches it statically for later checks.
 */
package com.ellaza.ads.base.rt.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ellaza.ads.client.AdClientContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity任务栈管理者
 */
public final class ActivityTaskManager {

    /**
     * Created lazily by getInstance.
     */
    private static ActivityTaskManager instance = null;

    /**
     * The last element is the top. A reference cleared by garbage collection stays in the list
     * until the matching activity is popped.
     */
    private List<WeakReference<Activity>> activityStack = new ArrayList<WeakReference<Activity>>();
    /**
     * Keyed by System.identityHashCode of each pushed activity. It is used only to test for
     * membership on push and to drop the key on pop.
     */
    private Map<Integer, String> activityClassNames = new HashMap<Integer, String>();

    /**
     * Static cache; once set it is never refreshed. While the launch intent is null it stays null,
     * and the lookup is retried on the next call.
     */
    private static ComponentName launcherComponent = null;

    public static boolean isLauncherActivity(Activity activity) {
        if (activity == null) return false;

        // The package name comes from the passed activity, but the PackageManager comes from
        // AdClientContext's context.
        if (launcherComponent == null) {
            PackageManager pm = AdClientContext.getClientContext().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(activity.getPackageName());
            if (intent != null) {
                launcherComponent = intent.getComponent();
            }
        }

        if (launcherComponent != null) {
            String className = launcherComponent.getClassName();
            if (TextUtils.isEmpty(className)) {
                return false;
            }
            String activityName = activity.getClass().getName();
            // Compares full class names exactly, so a subclass of the launcher activity does not
            // match.
            if (activityName.equals(className)) {
                return true;
            }
        }

        return false;
    }

    private ActivityTaskManager() {

    }

    public static synchronized ActivityTaskManager getInstance() {
        if (instance == null) {
            instance = new ActivityTaskManager();
        }
        return instance;
    }

    /**
     * 获取当前栈顶Activity
     *
     * @return ：activity
     */
    public final Activity getTopActivity() {

        Activity activity = null;
        if (activityStack != null && activityStack.size() > 0) {

            // Only the last entry is examined; if its referent was collected the result is null,
            // even when live activities lie below it.
            WeakReference<Activity> activityReference = activityStack.get(activityStack.size() - 1);

            if (activityReference != null && activityReference.get() != null) {
                activity = activityReference.get();
            }

        }
        return activity;

    }

    /**
     * 按完整类名查找栈中的Activity
     *
     * @return ：activity
     */
    public final Activity findActivityByClassName(String fullClassName) throws ActivityNotFoundFromTaskException {
        if (TextUtils.isEmpty(fullClassName)) {
            // A null or empty name is reported with the same exception as a name that is not
            // found.
            throw new ActivityNotFoundFromTaskException("not fount(" + fullClassName + ") from task");
        }

        Activity activity = null;
        Activity candidate = null;
        // Scans from the bottom, so the oldest live instance of that class is returned when
        // several are stacked.
        for (int i = 0; i < activityStack.size(); i++) {
            WeakReference<Activity> weakActivity = activityStack.get(i);
            if (weakActivity == null) {
                continue;
            }
            candidate = weakActivity.get();
            if (candidate == null) {
                continue;
            }
            String simpleName = candidate.getClass().getName();
            if (TextUtils.equals(simpleName, fullClassName)) {
                activity = candidate;
                break;
            }
        }

        if (activity == null) {
            throw new ActivityNotFoundFromTaskException("not fount(" + fullClassName + ") from task");
        }

        return activity;
    }

    /**
     * 添加Activity到栈
     *
     * @param activity:activity
     */
    public final void pushActivity(Activity activity) {
        if (activity == null) {
            return;
        }


        int idcode = System.identityHashCode(activity);
        Log.i("ACTTM", "pushToActivityStack idcode = " + idcode + " , activity class name = " + activity.getClass().getSimpleName());

        // Example: pushing the same activity twice leaves a single stack entry, because the second
        // push finds its identity code already present.
        if (!activityClassNames.containsKey(idcode)) {
            activityClassNames.put(idcode, activity.getClass().getName());
            activityStack.add(new WeakReference<Activity>(activity));
        }
    }

    /**
     * 从栈中移除Activity
     *
     * @param activity:activity
     */
    public final void popActivity(Activity activity) {
        for (int i = 0; i < activityStack.size(); i++) {
            WeakReference<Activity> weakAct = activityStack.get(i);
            Activity act = weakAct.get();

            if (weakAct == null || weakAct.get() == null) {
                continue;
            }

            // Matches by reference, not by class, so only that exact instance is removed.
            if (act == activity) { //找到匹配的Activity
                int idcode = System.identityHashCode(act);
                Log.i("ACTTM", "popFromActivityStack idcode = " + idcode + " , activity class name = " + activity.getClass().getSimpleName());
                activityClassNames.remove(idcode);
                activityStack.remove(weakAct);
            }
        }
    }

    public static class ActivityNotFoundFromTaskException extends Exception {

        public ActivityNotFoundFromTaskException(String detailMessage) {
            super(detailMessage);
        }

    }

}
