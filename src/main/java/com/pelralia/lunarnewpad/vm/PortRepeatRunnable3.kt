package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean

// Resends the test command until REPEAT_COUNT tries are used up, then reports no response
class PortRepeatRunnable3(private val gvm: Dtu4GVM) : Runnable {
    override fun run() {
        gvm.checkSerials[3]?.serial?.write(gvm.LUNAR_TEST_CMD)
        if(gvm.currentCounts[3]>= gvm.REPEAT_COUNT){
            gvm.currentCounts[3] = 1
            gvm.autoPros[3].clear()
            gvm.sendToUI(CmdBean(gvm.STR_NO_RESPONSE, 0), 3)
            gvm.reportToServer(3, false)
        }else{
            gvm.currentCounts[3]++
            gvm.handlers[3].postDelayed(this, gvm.REPEAT_DELAY)
        }
    }
}
