package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean

// Resends the test command until REPEAT_COUNT tries are used up, then reports no response
class PortRepeatRunnable1(private val gvm: Dtu4GVM) : Runnable {
    override fun run() {
        gvm.checkSerials[1]?.serial?.write(gvm.LUNAR_TEST_CMD)
        if(gvm.currentCounts[1]>= gvm.REPEAT_COUNT){
            gvm.currentCounts[1] = 1
            gvm.autoPros[1].clear()
            gvm.sendToUI(CmdBean(gvm.STR_NO_RESPONSE, 0), 1)
            gvm.reportToServer(1, false)
        }else{
            gvm.currentCounts[1]++
            gvm.handlers[1].postDelayed(this, gvm.REPEAT_DELAY)
        }
    }
}
