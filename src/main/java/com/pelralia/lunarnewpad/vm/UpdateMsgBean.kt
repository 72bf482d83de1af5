/*
 * Sets cmdBean as the value of the msgBeans entry at index pos.
 */
package com.pelralia.lunarnewpad.vm

import com.pelralia.lunarnewpad.bean.CmdBean

fun updateMsgBean(gvm: Dtu4GVM, pos: Int, cmdBean: CmdBean){
    gvm.msgBeans[pos].value = cmdBean
}
