/*
 * Schedules or cancels one periodic job that runs serviceClass about every twelve hours whenever
 * any network is up.
 */
package util;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

public final class UpdateScheduler {
    /**
     * With one fixed id, scheduling again replaces the earlier job and cancel removes it.
     */
    private static final int JOB_ID = 1;

    public static void schedule(Context context, Class<?> serviceClass) {
        // setPersisted(false) means the job does not survive a reboot.
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, serviceClass))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(AlarmManager.INTERVAL_HALF_DAY)
                .setPersisted(false)
                .build();
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).schedule(jobInfo);
    }

    public static void cancel(Context context) {
        ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancel(JOB_ID);
    }
}
