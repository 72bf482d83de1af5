package com.pelralia.lunarnewpad.widget

import android.content.Context
import com.pelralia.lunarnewpad.R
import com.cj.widgetlib.dialog.BottomListShowDialog

/**
 * The log-out bottom dialog. Its rows (log out, cancel) come from the caller, so its layout
 * hides the base dialog's own cancel line.
 */
class LoginoutDialog(context: Context) : BottomListShowDialog(context) {

    override fun getDialogLayout() = R.layout.dialog_loginout
}
