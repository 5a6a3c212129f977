/*
 * Keeps one process-wide stack of live activities so any code can find, count or finish screens
 * and end the app. Activities push themselves with addActivity and leave through removeActivity;
 * the finish methods remove matches through the iterator and call finish on each. Every method
 * reaches the stack through getStack, which creates it on first use.
 */
package app.base;

import android.app.Activity;

import java.util.Iterator;
import java.util.Stack;

import app.util.LogUtil;

public class AppManager {
    public String tag = "AppManager";

    /**
     * Static and shared by every caller; the oldest activity sits at the bottom and the last one
     * added sits at the top.
     */
    public static Stack<Activity> activityStack;

    public static AppManager instance;

    public static AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    private Stack<Activity> getStack(){
        if (activityStack == null){
            LogUtil.logError(tag,"create stack");
            activityStack = new Stack<>();
        }
        return activityStack;
    }


    /**
     * Finishes every tracked activity before ending the process.
     */
    public void exit() {
        finishAllActivity();
        exitApp();
    }


    /**
     * 退出程序
     */
    private void exitApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
        System.gc();
    }

    /**
     * 添加Activity到堆栈
     */
    public void addActivity(Activity activity) {
        LogUtil.logError(tag,"add activity:" + activity.getComponentName());
        getStack().push(activity);
        LogUtil.logError(tag,"activity size = " + getStack().size());
    }

    /**
     * 移除Activity到堆栈
     */
    public void removeActivity(Activity activity) {
        // search gives -1 for an activity not in the stack, so an untracked or already removed one
        // is left alone.
        if (activity != null && getStack().search(activity) != -1) {
            getStack().remove(activity);
            activity.finish();
            LogUtil.logError(tag,"remove activity:" + activity.getComponentName());
            LogUtil.logError(tag,"activity size = " + getStack().size());
        }
    }

    public void finishActivities(Class ... activitys) {
        LogUtil.logError(tag,"finishActivitys size = " + activitys.length);
        for (Class activityClass : activitys) {
            // A new iterator per class makes one full pass for each class; removing through the
            // iterator avoids a ConcurrentModificationException.
            Iterator<Activity> iterator = getStack().iterator();
            while (iterator.hasNext()) {
                Activity activity = iterator.next();
                LogUtil.logError(tag, activity.getComponentName().getClassName());
                // Matches by class name, so every instance of a listed class is finished, not just
                // the top one.
                if (activity.getComponentName().getClassName().equals(activityClass.getCanonicalName())) {
                    LogUtil.logError(tag, "finish " + activity.getComponentName());
                    iterator.remove();
                    activity.finish();
                }
            }
        }

    }

    /**
     * 结束所有Activity
     */
    public void finishAllActivity() {
        LogUtil.logError(tag,"finishAllActivity");
        int size = getStack().size();
        // finish does not shrink the stack, so the size read once keeps each index valid until
        // clear empties it.
        for (int i = 0; i < size; i++) {
            if (null != getStack().get(i)) {
                LogUtil.logError(tag,"finish " + getStack().get(i).getLocalClassName());
                getStack().get(i).finish();
            }
        }
        getStack().clear();
    }

    public void finishExceptActivity(Activity exception) {
        LogUtil.logError(tag,"finishActivitys exception = " + exception.getComponentName());
        Iterator<Activity> iterator = getStack().iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            // Whole ComponentNames are compared, so other instances of the exception's class are
            // kept as well.
            if (!activity.getComponentName().equals(exception.getComponentName())) {
                LogUtil.logError(tag,"finish " + activity.getComponentName());
                iterator.remove();
                activity.finish();
            }
        }
    }

    public void finishExceptClass(Class exception) {
        LogUtil.logError(tag,"finishActivitys exception = " + exception.getCanonicalName());
        Iterator<Activity> iterator = getStack().iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (!activity.getComponentName().getClassName().equals(exception.getCanonicalName())) {
                LogUtil.logError(tag,"finish " + activity.getComponentName());
                iterator.remove();
                activity.finish();
            }
        }
    }

    public Activity findActivity(Class activity) {
        // Iteration runs bottom to top, so when several instances match, the oldest one is
        // returned.
        for (Activity a : getStack()) {
            if (a.getComponentName().getClassName().equals(activity.getName())) {
                return a;
            }
        }
        return null;
    }

    public int getSize() {
        return getStack().size();
    }

    public int getCount() {
        return getStack().size();
    }

    public Activity getTopActivity() {
        // Checked first because peek on an empty Stack throws EmptyStackException.
        if (getStack().empty()) {
            return null;
        } else {
            return getStack().peek();
        }

    }

    public boolean isActivityOpen(Class clazz) {
        return findActivity(clazz) != null;
    }


}
