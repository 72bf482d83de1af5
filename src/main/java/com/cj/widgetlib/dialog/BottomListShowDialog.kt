/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing the strings in data in a
 * RecyclerView above a cancel text view. onCreate configures the window and attaches the adapter.
 * show then applies bottomContent to the cancel view. Tapping a row reports its position through
 * bottomListDialogListener and then dismisses. Subclasses can replace the dialog layout, the row
 * layout and the dim amount through the open getters.
 */
package com.cj.widgetlib.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cj.widgetlib.R

open class BottomListShowDialog : Dialog {

    private lateinit var adapter: BottomListAdapter
    /**
     * The adapter reads this list directly and nothing here calls notify, so fill it before the
     * list is first laid out.
     */
    val data = ArrayList<String>()

    /**
     * When non-null, show puts this on the cancel view; null keeps the layout's own text.
     */
    var bottomContent: String? = null

    var bottomListDialogListener: BottomListDialogListener? = null

    open fun getAdapterLayout() = R.layout.adapter_bottomlist_dialog

    open fun getDialogLayout() = R.layout.dialog_bottomlist

    open fun modifyDimAmount() = 0.3f

    constructor(
        context: Context
    ) : super(context)

    constructor(
        context: Context, themeResId: Int
    ) : super(context, themeResId)

    constructor(
        context: Context,
        cancelable: Boolean,
        cancelListener: DialogInterface.OnCancelListener?
    ) : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        // This must come before setContentView, because window features have to be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(getDialogLayout())
        val lp = window!!.attributes
        // A default ColorDrawable is transparent, so only the layout's own background is visible.
        window!!.setBackgroundDrawable(ColorDrawable())
        window!!.setWindowAnimations(R.style.dialog_bottom_anim)
        lp.dimAmount = modifyDimAmount()
        // MATCH_PARENT width with BOTTOM gravity pins the sheet to the bottom edge, and
        // WRAP_CONTENT height lets it grow with the list.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.gravity = Gravity.BOTTOM
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = lp
        findViewById<RecyclerView>(R.id.rcv_bottomlist_dialog).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        adapter = BottomListAdapter()
        findViewById<RecyclerView>(R.id.rcv_bottomlist_dialog).adapter = adapter
        findViewById<TextView>(R.id.tv_cancel_dialog_bottomlist_dialog).setOnClickListener {
            dismiss()
        }
    }

    override fun show() {
        super.show()
        // This runs after super.show because the first show runs onCreate, which inflates the
        // cancel view.
        if (bottomContent != null) {
            findViewById<TextView>(R.id.tv_cancel_dialog_bottomlist_dialog).text = bottomContent
        }
    }

    private inner class BottomListAdapter :
        RecyclerView.Adapter<BottomListViewHolder>() {
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): BottomListViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(
                getAdapterLayout(),
                parent, false
            )
            return BottomListViewHolder(view)
        }

        override fun onBindViewHolder(
            holder: BottomListViewHolder,
            position: Int
        ) {
            holder.apply {
                tv.text = data[position]
                tv.setOnClickListener {
                    // The reported position is the row's index in data; for example, the third row
                    // reports 2. The listener runs before dismiss.
                    bottomListDialogListener?.clicked(position)
                    dismiss()
                }
            }
        }

        override fun getItemCount() = data.size

    }

    class BottomListViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tv: TextView = itemView.findViewById<TextView>(R.id.tv_item_bottomlist_dialog)
    }

    interface BottomListDialogListener {
        fun clicked(pos: Int)
    }

}
