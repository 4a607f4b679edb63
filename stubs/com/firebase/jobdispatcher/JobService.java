/*
 * Stand-in for Firebase JobDispatcher's JobService (com.firebase:firebase-jobdispatcher is not
 * served). A plain Service: the alarm that GooglePlayDriver sets starts it, and each start runs
 * onStartJob. A job that answers false (no work left), or later calls jobFinished, stops the service.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    /** Tells that the job's work is done, which stops the service. */
    public final void jobFinished(JobParameters job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!onStartJob(new JobParameters())) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
