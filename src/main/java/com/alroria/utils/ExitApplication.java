/*
 * Lazily created singleton that collects activities as they are added and finishes every
 * unfinished one on exit, then empties the list.
 */
package com.alroria.utils;

import android.app.Activity;
import android.content.Context;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的界面，退出时全部关闭
 */
public class ExitApplication {
    private static ExitApplication instance;
    private List<Activity> activityList = new LinkedList<Activity>();

    public static synchronized ExitApplication getInstance() {
        if (instance == null) {
            instance = new ExitApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        // Duplicates are kept and nothing removes an entry before exit, so finished activities
        // stay referenced until then.
        activityList.add(activity);
    }

    public void exit(Context context) {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
