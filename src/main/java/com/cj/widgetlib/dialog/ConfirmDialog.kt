/*
 * Shows a centered confirm dialog with two buttons and an optional title, sized to 72% of the
 * screen width. onCreate sets up the window and wires both buttons to report through
 * confirmListener and then dismiss. show replaces the title and button texts with any non-null
 * titleContent, leftContent or rightContent. Subclasses may replace the layout and the dim amount.
 */
package com.cj.widgetlib.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.cj.widgetlib.R

open class ConfirmDialog : Dialog {

    var leftContent: String? = null
    var rightContent: String? = null
    var titleContent: String? = null

    var confirmListener: ConfirmListener? = null

    protected open fun modifyDimAmount() = 0.3f

    protected open fun getConfirmDialogLayout() =
        R.layout.dialog_confirm

    constructor(
        context: Context
    ) : super(context)

    constructor(
        context: Context, themeResId: Int
    ) : super(context, themeResId)

    constructor(
        context: Context,
        cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(getConfirmDialogLayout())
        val lp = window!!.attributes
        window!!.setBackgroundDrawable(ColorDrawable())
        lp.dimAmount = modifyDimAmount()
        // Width scales with the display; for example, a 1080 px wide screen gives (1080 *
        // 0.72).toInt() = 777 px.
        lp.width = (context.resources.displayMetrics.widthPixels * 0.72).toInt()
        lp.gravity = Gravity.CENTER
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp

        findViewById<TextView>(R.id.tv_left_confirmdialog).setOnClickListener {
            // true means the left button and false the right. The listener is called before
            // dismiss, and with no listener the tap only dismisses.
            confirmListener?.clicked(true)
            dismiss()
        }
        findViewById<TextView>(R.id.tv_right_confirmdialog).setOnClickListener {
            confirmListener?.clicked(false)
            dismiss()
        }
    }

    override fun show() {
        // Texts are set after super.show because the first show runs onCreate, which inflates
        // these views.
        super.show()
        if (leftContent != null) {
            findViewById<TextView>(R.id.tv_left_confirmdialog).text = leftContent
        }
        if (rightContent != null) {
            findViewById<TextView>(R.id.tv_right_confirmdialog).text = rightContent
        }
        if (titleContent != null) {
            findViewById<TextView>(R.id.tv_title_confirmdialog).text = titleContent
        }
    }


    interface ConfirmListener {
        fun clicked(isLeft: Boolean)
    }

}
