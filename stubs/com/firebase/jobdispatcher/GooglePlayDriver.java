/*
 * Stand-in for Firebase JobDispatcher's GooglePlayDriver. With no Google Play services to run
 * jobs, it hands each job to Android's AlarmManager: at the start of the job's window the OS
 * starts the job's service with ACTION_EXECUTE; a recurring job repeats every windowStart
 * seconds. Scheduling a tag again keeps its alarm, unless the job asks to replace it.
 */
package com.firebase.jobdispatcher;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class GooglePlayDriver {
    public static final String ACTION_EXECUTE = "com.firebase.jobdispatcher.ACTION_EXECUTE";

    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context;
    }

    void schedule(Job job) {
        Intent intent = new Intent(ACTION_EXECUTE).setClass(context, job.service);
        if (!job.replaceCurrent && PendingIntent.getService(context, job.tag.hashCode(), intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null) {
            return;
        }
        PendingIntent operation = PendingIntent.getService(context, job.tag.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long start = System.currentTimeMillis() + job.trigger.windowStart * 1000L;
        if (job.recurring) {
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, start, job.trigger.windowStart * 1000L, operation);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, start, operation);
        }
    }
}
