/*
 * Coroutine exception handler for one port index: it logs the error, then shows a failure message
 * for that port through sendToUI, with the text chosen by exception type.
 */
package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean
import com.cj.base.http.ApiException
import com.orhanobut.logger.Logger
import java.net.UnknownHostException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class ReportToServerExceptionHandler(private val gvm: Dtu4GVM, private val pos:Int) : AbstractCoroutineContextElement(
    CoroutineExceptionHandler
), CoroutineExceptionHandler{
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        val msg:String
        Logger.d(exception)
        if (exception is ApiException) {
            // An ApiException appends its own msg after REPORT_FAILED and a colon.
            msg = gvm.REPORT_FAILED+":"+exception.msg
            gvm.sendToUI(CmdBean(msg, 0), pos)
        }else if (exception is UnknownHostException){
            // A host lookup failure shows REPORT_FAILED alone.
            msg = gvm.REPORT_FAILED+""
            gvm.sendToUI(CmdBean(msg, 0), pos)
        }else{
            // Any other error shows its own message, or REPORT_FAILED when that message is null.
            msg = exception.message?:gvm.REPORT_FAILED
            gvm.sendToUI(CmdBean(msg, 0), pos)
        }
    }
}
