/*
 * Stand-in for Firebase JobDispatcher's JobParameters: handed to onStartJob by the JobService
 * stand-in. The app reads nothing from it.
 */
package com.firebase.jobdispatcher;

public final class JobParameters {
    JobParameters() {
    }
}
