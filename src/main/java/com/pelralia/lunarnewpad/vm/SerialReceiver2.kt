/*
 * Passes every frame from port 2 to parse together with that port's serial, so any reply goes back
 * to port 2.
 */
package com.pelralia.lunarnewpad.vm

import com.cj.androidseriallibrary.IReceiver
import com.orhanobut.logger.Logger

internal class SerialReceiver2(private val VM: DtuWifiVM) : IReceiver {

    override fun receive(data: ByteArray) {
        Logger.d(data)
        VM.parse(data, VM.checkSerials[2]!!.serial, 2)
    }
}
