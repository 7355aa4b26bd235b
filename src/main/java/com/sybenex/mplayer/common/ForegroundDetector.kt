/*
 * Turns activity start and stop callbacks into app-wide foreground and background events for the
 * listeners that were added. with() creates an instance and registers it with the Application.
 * started counts the activities between start and stop, and recreating carries a
 * configuration-change stop over to the next start. When one activity opens another, the new one
 * starts before the old one stops, so the count stays above zero and no event fires.
 */
package com.sybenex.mplayer.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Counts the app's started activities: the first one to start brings the app to the foreground,
 * the last one to stop sends it to the background. An activity stopped only to be recreated for a
 * configuration change (a rotation) changes neither.
 */
class ForegroundDetector private constructor() : Application.ActivityLifecycleCallbacks {

    interface AppForegroundListener {
        fun onBecameForeground()
        fun onBecameBackground()
    }

    private val listeners = ArrayList<AppForegroundListener>()
    private var started = 0
    private var recreating = false

    fun addForegroundListener(listener: AppForegroundListener) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        // After a rotation stop, the recreated activity's start takes the count from 0 to 1 with
        // recreating set, so no foreground event fires; the flag is then cleared for later starts.
        if (started++ == 0 && !recreating) {
            listeners.forEach { it.onBecameForeground() }
        }
        recreating = false
    }

    override fun onActivityStopped(activity: Activity) {
        // Read before the decrement, so the stop of an activity that is being recreated does not
        // report background.
        recreating = activity.isChangingConfigurations
        if (--started == 0 && !recreating) {
            listeners.forEach { it.onBecameBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        fun with(application: Application): ForegroundDetector =
            ForegroundDetector().also { application.registerActivityLifecycleCallbacks(it) }
    }
}
