/*
 * Posts a status-bar notification with title, text, vibration and a timestamp. Type 1 uses id
 * 10003 and every other type uses id 10004, so a new notification of the same kind replaces the
 * one before it. Only type 1 gets an Intent, which opens MainActivity with the message in the
 * alarm_msg extra.
 */
package com.alroria.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alroria.smartcity.R;

/**
 * Notification 类
 */
public class Notifications {

    private static String TAG = "莱西智慧城市";

    /**
     * 通知栏id
     */
    private static int type_sysmsg = 10003;
    private static int type_msg = 10004;

    /**
     * 单纯展示消息框
     *
     * @param context
     * @param msg
     * @param time
     * @param type
     */
    public static void showNotifications(Context context, String msg, String title, String time, int type) {

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(title);//设置标题
        mBuilder.setContentText(msg);    //设置内容

        mBuilder.setContentIntent(getDefalutIntent(context, type, msg));
        mBuilder.setTicker(title);
        // time is in seconds as text; appending "000" gives milliseconds, so "12" becomes 12000.
        // Text that is not a number makes parseLong throw.
        mBuilder.setWhen(Long.parseLong(time + "000"));
        mBuilder.setOngoing(false);
        // 设置通知的显示类型，声音，振动等效果
        mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        // 设置通知小ICON
        mBuilder.setSmallIcon(R.drawable.noicon);
        Notification notification = mBuilder.build();
        // Assignment replaces any flags the builder set with FLAG_AUTO_CANCEL only, so tapping
        // removes the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (type == 1) {
            mNotificationManager.notify(type_sysmsg, notification);
        } else {
            mNotificationManager.notify(type_msg, notification);
        }
    }

    /**
     * 获取默认的点击后push到的activity
     */
    public static PendingIntent getDefalutIntent(Context ctx, int type, String message) {
        PendingIntent pendingIntent = null;
        try {
            Intent intent = null;
            int n;
            if (type == 1) {
                n = type_sysmsg;
                // The class is loaded by name; if that fails, the exception is logged and null is
                // returned.
                intent = new Intent(ctx, Class.forName("com.alroria.smartcity.MainActivity"));
                intent.putExtra("alarm_msg", message);
            } else {
                n = type_msg;
            }
            // The request code equals the notification id, and FLAG_UPDATE_CURRENT makes a later
            // alarm message overwrite the extra in the existing PendingIntent.
            pendingIntent = PendingIntent.getActivity(ctx, n, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "-" + e.toString() + "-");
        }
        return pendingIntent;
    }
}
