/*
 * JobService that runs the app's network-state handling synchronously, then marks the job finished
 * with a reschedule request; stopped jobs also request rescheduling.
 */
package com.ixrino.cloudmessage.services;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.ixrino.cloudmessage.utils.Utility;

public class JobSchedulerService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        Utility.actionOnNetworkStateChange(getApplicationContext());

        jobFinished(jobParameters, true);

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return true;
    }
}
