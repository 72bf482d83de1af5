package com.pelralia.lunarnewpad.app

import androidx.lifecycle.MutableLiveData

/**
 * Setting toLoginLiveData to true (on the main thread) closes every screen but the login screen;
 * LunarApplication's ActivityTracker acts on it. Used after log out and after a password change.
 */
object LoginController {
    val toLoginLiveData = MutableLiveData<Boolean>()
}
