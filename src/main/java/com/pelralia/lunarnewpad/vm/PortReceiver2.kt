/*
 * Passes bytes received on port 2 to gvm.parse with checkSerials[2]'s serial; the !! throws if
 * that entry is null.
 */
package com.pelralia.lunarnewpad.vm

import com.cj.androidseriallibrary.IReceiver

class PortReceiver2(private val gvm: Dtu4GVM) : IReceiver{
    override fun receive(data: ByteArray) {
        gvm.parse(data, gvm.checkSerials[2]!!.serial, 2)
    }
}
