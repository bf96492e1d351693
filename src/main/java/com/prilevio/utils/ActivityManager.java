/*
 * Process-wide registry of activities, kept in a static list, that can report the most recently
 * added one and finish all of them or those with a given name. Activities are expected to call
 * addActivity when created and removeActivity when destroyed. Finishing through exit or
 * exitSpecifyOne does not remove anything from the list; entries leave only through
 * removeActivity.
 */
package com.prilevio.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 *
 * 程序关闭管理
 *
 */
public class ActivityManager {

    private static ActivityManager instance = new ActivityManager();
    /**
     * Holds every added activity, duplicates included, until removeActivity at its destroy.
     */
    private static List<Activity> activities = new ArrayList<>();

    private ActivityManager() {

    }

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        try {
            activities.add(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeActivity(Activity activity) {
        // Removing with a singleton set drops every copy of the activity, even if it was added
        // twice.
        activities.removeAll(Collections.singleton(activity));
    }

    //获取最后一个activity
    public String getLastActivity() {
        String tempActivity = "";

        try {
            // On an empty list the index is -1, which throws; the exception is printed and "" is
            // returned.
            tempActivity = activities.get(activities.size() - 1).getComponentName().getClassName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempActivity;
    }

    //退出所有的
    public void exit() {
        try {
            for (Activity activity : activities) {
                if (activity != null) {
                    String acName = activity.getComponentName().getClassName();
                    String simpleName = acName.substring(acName.lastIndexOf(".") + 1, acName.length());
                    // finish does not remove the entry here, so the list stays unchanged during
                    // the loop and the entry goes away when removeActivity is called.
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //退出指定的一个
    public void exitSpecifyOne(String className) {
        try {
            for (Activity activity : activities) {
                if (activity != null) {
                    String acName = activity.getComponentName().getClassName();
                    // Takes the text after the last dot: "com.prilevio.MainActivity" gives
                    // "MainActivity".
                    String simpleName = acName.substring(acName.lastIndexOf(".") + 1, acName.length());
                    // Matching is on the simple class name, so className must not include the
                    // package. Every activity with that name is finished.
                    if (simpleName.equals(className)) {
                        activity.finish();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
