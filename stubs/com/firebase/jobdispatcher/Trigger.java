/*
 * Stand-in for Firebase JobDispatcher's Trigger: an execution window in seconds from now. The
 * alarm that stands in for the scheduler is inexact, so where in the window the job runs is the
 * OS's choice: only the window's start is kept.
 */
package com.firebase.jobdispatcher;

public final class Trigger {
    final int windowStart;

    private Trigger(int windowStart) {
        this.windowStart = windowStart;
    }

    public static Trigger executionWindow(int windowStart, int windowEnd) {
        return new Trigger(windowStart);
    }
}
