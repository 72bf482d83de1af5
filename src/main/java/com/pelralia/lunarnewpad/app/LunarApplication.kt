package com.pelralia.lunarnewpad.app

import com.cj.base.BaseApplication

/**
 * The manifest's application class: the base layer's setup, then the tracker that closes every
 * screen but the login screen when LoginController asks for it.
 */
class LunarApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        val tracker = ActivityTracker()
        registerActivityLifecycleCallbacks(tracker)
        // LoginController outlives an Application instance where a host (Robolectric) makes a new
        // one per run, so the previous instance's observer is dropped first.
        activityTracker?.let { LoginController.toLoginLiveData.removeObserver(it) }
        activityTracker = tracker
        LoginController.toLoginLiveData.observeForever(tracker)
    }

    companion object {
        private var activityTracker: ActivityTracker? = null
    }
}
