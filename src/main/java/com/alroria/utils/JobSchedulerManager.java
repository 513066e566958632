/*
 * Singleton wrapper around the system JobScheduler that schedules AliveJobService as a periodic
 * job persisted across reboots, unless AliveJobService reports itself alive.
 */
package com.alroria.utils;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.alroria.server.AliveJobService;

/**
 * 定时调度AliveJobService，检查应用和通信服务是否存活
 */
public class JobSchedulerManager {
    /**
     * Fixed id, so scheduling again replaces the earlier job with this id rather than adding
     * another.
     */
    private static final int JOB_ID = 1;
    private static JobSchedulerManager mJobManager;
    private JobScheduler mJobScheduler;
    private Context mContext;

    private JobSchedulerManager(Context context) {
        mContext = context.getApplicationContext();
        mJobScheduler = (JobScheduler) mContext.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static JobSchedulerManager getJobSchedulerInstance(Context context) {
        if (mJobManager == null) {
            mJobManager = new JobSchedulerManager(context);
        }
        return mJobManager;
    }

    public void startJobScheduler() {
        if (AliveJobService.isJobServiceAlive()) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(mContext, AliveJobService.class));
        // Period is 15 * 60 * 1000 = 900000 ms, fifteen minutes.
        builder.setPeriodic(15 * 60 * 1000);
        // Persisting across reboots requires the RECEIVE_BOOT_COMPLETED permission.
        builder.setPersisted(true);
        mJobScheduler.schedule(builder.build());
    }
}
