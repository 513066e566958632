/*
 * Singleton that starts SinglePixelActivity as a new task on request and finishes it later through
 * a weak reference the activity registers in its own onCreate.
 */
package com.alroria.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alroria.smartcity.SinglePixelActivity;

import java.lang.ref.WeakReference;

/**
 * 灭屏时启动一像素界面，亮屏时关闭它
 */
public class ScreenManager {
    private static ScreenManager mScreenManager;
    private Context mContext;
    private WeakReference<Activity> mActivityRef;

    public static ScreenManager getScreenManagerInstance(Context context) {
        if (mScreenManager == null) {
            mScreenManager = new ScreenManager();
        }
        // Every lookup replaces the stored context with the application context, which
        // startActivity uses; launching from a non-activity context is why NEW_TASK is added.
        mScreenManager.mContext = context.getApplicationContext();
        return mScreenManager;
    }

    public void setSingleActivity(Activity activity) {
        mActivityRef = new WeakReference<Activity>(activity);
    }

    public void startActivity() {
        Intent intent = new Intent(mContext, SinglePixelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    public void finishActivity() {
        // Nothing happens if the activity never registered or has been collected.
        if (mActivityRef != null && mActivityRef.get() != null) {
            mActivityRef.get().finish();
        }
    }
}
