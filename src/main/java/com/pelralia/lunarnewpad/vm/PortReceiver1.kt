/*
 * Passes bytes received on port 1 to gvm.parse with checkSerials[1]'s serial; the !! throws if
 * that entry is null.
 */
package com.pelralia.lunarnewpad.vm

import com.cj.androidseriallibrary.IReceiver

class PortReceiver1(private val gvm: Dtu4GVM) : IReceiver{
    override fun receive(data: ByteArray) {
        gvm.parse(data, gvm.checkSerials[1]!!.serial, 1)
    }
}
