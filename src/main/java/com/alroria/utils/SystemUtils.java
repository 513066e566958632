/*
 * Checks whether a process with the given name is among the running app processes; a null process
 * list counts as not running.
 */
package com.alroria.utils;

import android.app.ActivityManager;
import android.content.Context;

public class SystemUtils {
    /**
     * 判断应用进程是否在运行
     */
    public static boolean isAPPALive(Context context, String packageName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            // Names are compared exactly, so a package's extra processes named with a suffix do
            // not match.
            if (info.processName.equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
