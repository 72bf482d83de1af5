/*
 * A base for screens. onCreate paints a white status bar with dark icons unless a subclass returns
 * false from needSetStatusBarColor. The class also owns one non-cancelable progress dialog, which
 * showDialog builds lazily and onDestroy dismisses.
 */
package com.cj.base.base

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import com.gyf.immersionbar.ImmersionBar

open class CBaseActivity : ComponentActivity() {

    private var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (needSetStatusBarColor()) {
            ImmersionBar.with(this).statusBarColorInt(Color.WHITE).statusBarDarkFont(true).init()
        }
    }

    /**
     * Screens that draw their own status bar return false.
     */
    open fun needSetStatusBarColor(): Boolean = true

    /**
     * 显示加载对话框
     */
    fun showDialog() {
        // The dialog is built once per activity and reused, so repeated showDialog calls show the
        // same dialog instead of stacking new ones.
        if (loadingDialog == null) {
            loadingDialog = Dialog(this).apply {
                setContentView(ProgressBar(context))
                setCancelable(false)
            }
        }
        loadingDialog?.show()
    }

    fun dismissDialog() {
        loadingDialog?.dismiss()
    }

    override fun onDestroy() {
        dismissDialog()
        super.onDestroy()
    }
}
