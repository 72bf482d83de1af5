/*
 * Polls port 1 once per REPEAT_DELAY by writing LUNAR_TEST_CMD until stopHandler cancels it; on
 * reaching REPEAT_COUNT it resets the counter, clears the port's properties and reports a
 * no-response failure.
 */
package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean

internal class NoResponseRunnable1(private val VM: DtuWifiVM) : Runnable {
    override fun run() {
        VM.checkSerials[1]?.serial?.write(VM.LUNAR_TEST_CMD)
        // The write happens before this check, so the last attempt still sends the command.
        if (VM.currentCounts[1] >= VM.REPEAT_COUNT) {
            VM.currentCounts[1] = 1
            VM.autoPros[1].clear()
            VM.sendToUI(
                CmdBean(VM.STR_NO_RESPONSE, 0),
                1
            )
            VM.reportToServer(1, false)
        }
        else {
            VM.currentCounts[1]++
            VM.handlers[1].postDelayed(this,
                VM.REPEAT_DELAY
            )
        }
    }
}
