/*
 * Runs a request block on the IO dispatcher, then switches to the main dispatcher and routes the
 * returned BaseResponse by its code to a success or error callback. Both functions follow this
 * flow: the first passes a Throwable to the error callback and the second passes a message string.
 */
package com.cj.base.http

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun <T : Any> execResponse(
    successBlock: (T) -> Unit,
    errorBlock: (Throwable) -> Unit,
    block: suspend CoroutineScope.() -> BaseResponse<T>
) {
    kotlinx.coroutines.coroutineScope {
        try {
            val resp = withContext(Dispatchers.IO) { block() }
            withContext(Dispatchers.Main) {
                when (resp.code) {
                    // A null code calls neither callback.
                    null -> Unit
                    // Code 1 counts as success only when data is non-null; a null payload is
                    // reported as an error with an empty message.
                    1 -> resp.data?.run(successBlock) ?: errorBlock.invoke(Throwable(""))
                    else -> errorBlock.invoke(Throwable(resp.errorMsg))
                }
            }
        } catch (e: Throwable) {
            // On cancellation the error callback is skipped, but the stack trace below is still
            // printed.
            if (e !is CancellationException) {
                withContext(Dispatchers.Main) {
                    errorBlock.invoke(e)
                }
            }

            e.printStackTrace()
        }
    }
}


suspend fun <T : Any> execResp(
    successBlock: (T) -> Unit,
    errorBlock: (String) -> Unit,
    block: suspend CoroutineScope.() -> BaseResponse<T>
) {
    kotlinx.coroutines.coroutineScope {
        try {
            val resp = withContext(Dispatchers.IO) { block() }
            withContext(Dispatchers.Main) {
                when (resp.code) {
                    null -> Unit
                    // As above, code 1 with null data gives an empty error string, and a null
                    // errorMsg also becomes empty.
                    1 -> resp.data?.run(successBlock) ?: errorBlock.invoke("")
                    else -> errorBlock.invoke(resp.errorMsg ?: "")
                }
            }
        } catch (e: Throwable) {
            if (e !is CancellationException) {
                withContext(Dispatchers.Main) {
                    errorBlock.invoke(e.message ?: "")
                }
            }

            e.printStackTrace()
        }
    }
}
