package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean

// Resends the test command until REPEAT_COUNT tries are used up, then reports no response
class PortRepeatRunnable0(private val gvm: Dtu4GVM) : Runnable {
    override fun run() {
        gvm.checkSerials[0]?.serial?.write(gvm.LUNAR_TEST_CMD)
        if(gvm.currentCounts[0]>= gvm.REPEAT_COUNT){
            gvm.currentCounts[0] = 1
            gvm.autoPros[0].clear()
            gvm.sendToUI(CmdBean(gvm.STR_NO_RESPONSE, 0), 0)
            gvm.reportToServer(0, false)
        }else{
            gvm.currentCounts[0]++
            gvm.handlers[0].postDelayed(this, gvm.REPEAT_DELAY)
        }
    }
}
