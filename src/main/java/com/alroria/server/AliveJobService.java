/*
 * Runs a keep-alive check each time the job starts and finishes the job without rescheduling it.
 * onStartJob records the instance, then posts its JobParameters to a handler bound to the looper
 * of the thread that constructs the service, so the check runs after onStartJob has returned true.
 * The check relaunches MainActivity if the app is not alive; otherwise it restarts MsgService if
 * that is not running. onStopJob drops a pending check, and onDestroy clears the static instance.
 */
package com.alroria.server;

import android.annotation.TargetApi;
import android.app.Service;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.alroria.smartcity.MainActivity;
import com.alroria.utils.SystemUtils;
import com.alroria.utils.Utils;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class AliveJobService extends JobService {

    private static final String TAG = "莱西智慧城市KeepAliveService";

    private static final int MESSAGE_ID_TASK = 0x01;

    /**
     * Set on onStartJob and cleared on onDestroy, so isJobServiceAlive is true while the job
     * service lives.
     */
    private static volatile Service mKeepAliveService = null;

    public static boolean isJobServiceAlive() {
        return mKeepAliveService != null;
    }

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (SystemUtils.isAPPALive(AliveJobService.this.getApplicationContext(), AliveJobService.this.getPackageName())) {
                Log.e(TAG, "APP活着的");
                // The service is looked up by its fully qualified class name as a string, so
                // renaming or moving MsgService means changing this literal too.
                if (Utils.isServiceRunning(AliveJobService.this.getApplicationContext(), "com.alroria.server.MsgService")) {
                    Log.e(TAG, "APP活着的，通信服务也活着");
                } else {
                    Log.e(TAG, "APP活着的，通信服务已被kill");
                    Intent serverintent = new Intent(AliveJobService.this.getApplicationContext(), MsgService.class);
                    AliveJobService.this.getApplicationContext().stopService(serverintent);
                    AliveJobService.this.getApplicationContext().startService(serverintent);
                }
            } else {
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service
                // context, not from an activity.
                Intent intent = new Intent(getApplicationContext(),MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AliveJobService.this.startActivity(intent);
                Log.e(TAG, "APP被杀死，重启...");
            }

            // 检查完成，结束本次job且不重新调度
            jobFinished((JobParameters) msg.obj, false);
            return true;
        }
    });

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "KeepAliveService----->JobService服务被启动...");
        mKeepAliveService = this;
        Message msg = Message.obtain(mHandler, MESSAGE_ID_TASK, params);
        mHandler.sendMessage(msg);
        return true; // 任务在Handler中继续处理，由jobFinished结束
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Removing the pending check stops its later jobFinished call from running for a job that
        // the system has already stopped.
        mHandler.removeMessages(MESSAGE_ID_TASK);
        Log.i(TAG, "KeepAliveService----->JobService服务被关闭");
        return false; // 不重新调度此job
    }

    @Override
    public void onDestroy() {
        mKeepAliveService = null;
        super.onDestroy();
    }

}
