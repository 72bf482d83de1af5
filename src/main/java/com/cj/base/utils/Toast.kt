/*
 * Shows short toasts through one shared Toast instance.
 */
package com.cj.base.utils

import android.widget.Toast
import com.cj.base.BaseApplication

/**
 * 全局只存在一个Toast吐司
 */
var toastObj: Toast? = null
/**
 * A null message is ignored; later messages replace the text already shown.
 */
fun toast(msg: String?) {
    msg?.run {
        if (toastObj == null) {
            toastObj = Toast.makeText(BaseApplication.getApplication(), msg, Toast.LENGTH_SHORT)
        } else {
            toastObj?.setText(msg)
        }
        toastObj?.show()
    }
}
