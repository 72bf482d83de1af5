/*
 * Runs a suspend block in a child scope and catches its failures: one overload reports
 * non-cancellation errors on the main thread, the other only prints them.
 */
package com.cj.base.http

import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun exec(errorBlock:(Throwable) -> Unit, block:suspend CoroutineScope.() -> Unit){
    coroutineScope {
        try {
            block()
        }catch (e:Throwable){
            e.printStackTrace()
            // Cancellation is still printed but not reported, so cancelled work never reaches
            // errorBlock.
            if (e !is CancellationException) {
                //主线程执行回调
                withContext(Dispatchers.Main) {
                    errorBlock(e)
                }
            }
        }
    }
}

suspend fun exec(block:suspend CoroutineScope.() -> Unit){
    coroutineScope { 
        try {
            block()
        } catch (e:Throwable){
            e.printStackTrace()
        }
    }
}
