package com.example.raccoon.dialogwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ClipData;
import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PersistableBundle;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The system's JobScheduler for tests: the pending jobs, and running one as the system would. */
public final class Jobs {
    private Jobs() {
    }

    public static JobInfo pending(int jobId) {
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return shadowOf(scheduler).getPendingJob(jobId);
    }

    /**
     * Starts the job's service with the job's id and extras, then delivers what it broadcast.
     * Returns the service, whose shadow tells when the job has called jobFinished.
     */
    public static JobService run(JobInfo job) throws Exception {
        JobService service = Robolectric.buildService(Class.forName(job.getService().getClassName()).asSubclass(JobService.class))
                .create().get();
        JobParameters params = JobParameters.class.getConstructor(IBinder.class, String.class, int.class, PersistableBundle.class,
                        Bundle.class, ClipData.class, int.class, boolean.class, boolean.class, boolean.class, Uri[].class,
                        String[].class, Network.class)
                .newInstance(new Binder(), null, job.getId(), job.getExtras(), new Bundle(), null, 0, false, false, false,
                        null, null, null);
        service.onStartJob(params);
        WidgetHost.idle();
        return service;
    }
}
