/*
 * Polls port 2 once per REPEAT_DELAY by writing LUNAR_TEST_CMD until stopHandler cancels it; on
 * reaching REPEAT_COUNT it resets the counter, clears the port's properties and reports a
 * no-response failure.
 */
package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean

internal class NoResponseRunnable2(private val VM: DtuWifiVM) : Runnable {
    override fun run() {
        VM.checkSerials[2]?.serial?.write(VM.LUNAR_TEST_CMD)
        // The write happens before this check, so the last attempt still sends the command.
        if (VM.currentCounts[2] >= VM.REPEAT_COUNT) {
            VM.currentCounts[2] = 1
            VM.autoPros[2].clear()
            VM.sendToUI(
                CmdBean(VM.STR_NO_RESPONSE, 0),
                2
            )
            VM.reportToServer(2, false)
        }
        else {
            VM.currentCounts[2]++
            VM.handlers[2].postDelayed(this,
                VM.REPEAT_DELAY
            )
        }
    }
}
