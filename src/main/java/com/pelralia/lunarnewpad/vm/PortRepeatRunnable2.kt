package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean

// Resends the test command until REPEAT_COUNT tries are used up, then reports no response
class PortRepeatRunnable2(private val gvm: Dtu4GVM) : Runnable {
    override fun run() {
        gvm.checkSerials[2]?.serial?.write(gvm.LUNAR_TEST_CMD)
        if(gvm.currentCounts[2]>= gvm.REPEAT_COUNT){
            gvm.currentCounts[2] = 1
            gvm.autoPros[2].clear()
            gvm.sendToUI(CmdBean(gvm.STR_NO_RESPONSE, 0), 2)
            gvm.reportToServer(2, false)
        }else{
            gvm.currentCounts[2]++
            gvm.handlers[2].postDelayed(this, gvm.REPEAT_DELAY)
        }
    }
}
