package com.pelralia.lunarnewpad.app

import com.cj.base.http.ApiException
import com.cj.base.utils.toast

/**
 * Shows a failure to the user: the backend's message for an ApiException, else the throwable's
 * own message. Call on the main thread.
 */
fun handleError(t: Throwable) {
    t.printStackTrace()
    toast((t as? ApiException)?.msg ?: t.message)
}
