/*
 * A coroutine exception handler that shows any uncaught exception through handleError. Its key is
 * CoroutineExceptionHandler, so adding it to a coroutine context replaces any other handler there.
 */
package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.app.handleError
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SendToUIExceptionHandler: AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        handleError(exception)
    }
}
