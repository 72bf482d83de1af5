/*
 * Polls port 0 once per REPEAT_DELAY by writing LUNAR_TEST_CMD until stopHandler cancels it; on
 * reaching REPEAT_COUNT it resets the counter, clears the port's properties and reports a
 * no-response failure.
 */
package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean

internal class NoResponseRunnable0(private val VM: DtuWifiVM) : Runnable {
    override fun run() {
        VM.checkSerials[0]?.serial?.write(VM.LUNAR_TEST_CMD)
        // The write happens before this check, so the last attempt still sends the command.
        if (VM.currentCounts[0] >= VM.REPEAT_COUNT) {
            VM.currentCounts[0] = 1
            VM.autoPros[0].clear()
            VM.sendToUI(
                CmdBean(VM.STR_NO_RESPONSE, 0),
                0
            )
            VM.reportToServer(0, false)
        }
        else {
            VM.currentCounts[0]++
            VM.handlers[0].postDelayed(this,
                VM.REPEAT_DELAY
            )
        }
    }
}
