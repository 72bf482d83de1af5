/*
 * Tracks the live activities through the lifecycle callbacks, adding each on create and removing
 * it on destroy. As an Observer of a Boolean, it finishes every tracked activity that is not a
 * LoginActivity when the value is true; false or null leaves them open. The other callbacks do
 * nothing.
 */
package com.pelralia.lunarnewpad.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Observer
import com.pelralia.lunarnewpad.ui.LoginActivity

/**
 * Keeps the app's live activities, from creation to destruction, and on a true from
 * LoginController.toLoginLiveData finishes every one that is not LoginActivity.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks, Observer<Boolean> {

    private val activities = ArrayList<Activity>()

    override fun onChanged(value: Boolean?) {
        if (value == true) {
            // filter builds a new list, so the loop walks a copy even if the tracked list changes
            // while activities finish.
            activities.filter { it !is LoginActivity }.forEach { it.finish() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
