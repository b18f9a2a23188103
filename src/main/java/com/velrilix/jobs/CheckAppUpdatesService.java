package com.velrilix.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import tasks.UpdateCheckTask;

/**
 * Job service that runs the update check off the main thread and tells the scheduler the job is
 * done as soon as the check thread starts.
 */
@TargetApi(21)
public class CheckAppUpdatesService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        // The check runs on its own thread; the job is reported finished right away.
        final JobService thisService = this;
        UpdateCheckTask task = new UpdateCheckTask(thisService);
        new Thread(task).start();
        jobFinished(jobParameters, false);
        return true;
    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        // Returns false, so a stopped job is never rescheduled; the check thread keeps running
        // regardless.
        return false;
    }
}
