/*
 * Builds a popup list dialog whose window size and place are set in onCreate from positionView's
 * position on screen, and whose rows come from data through an inner adapter. Android calls
 * onCreate only on the first show, so data and positionView must be ready before then; later
 * changes to positionView do not move the window. listShowDialogListener is read only when a row
 * is tapped, so it can be set at any time before that.
 */
package com.pelralia.lunarnewpad.widget

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.R

/**
 * A list of icon + text rows shown just below positionView, right-aligned with it. A tap on a
 * row reports its index and closes the dialog. Fill data and set positionView before show.
 */
class ListShowDialog(context: Context) : Dialog(context) {

    /**
     * Read by the adapter through getItemCount and onBindViewHolder; each entry becomes one row in
     * list order.
     */
    val data = ArrayList<ListShowData>()

    /**
     * Only read in onCreate; when null, the window keeps its default x and y and sits at the
     * top-left corner given by the gravity.
     */
    var positionView: View? = null

    var listShowDialogListener: ListShowDialogListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_list_show)
        val win = window!!
        // A ColorDrawable with no colour is transparent, so the theme's window background goes
        // away and only the layout's own background shows.
        win.setBackgroundDrawable(ColorDrawable())
        val lp = win.attributes
        // A fixed width: a wrap-content dialog window would take the theme's minimum width.
        lp.width = context.resources.getDimensionPixelSize(R.dimen.listshow_dialog_width)
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Zero dim leaves the screen behind the popup as it is.
        lp.dimAmount = 0f
        // With TOP and START gravity, lp.x and lp.y become pixel offsets from the top-left corner,
        // which the block below fills in.
        lp.gravity = Gravity.TOP or Gravity.START
        positionView?.let {
            val location = IntArray(2)
            it.getLocationOnScreen(location)
            // Lines the dialog's right edge up with the view's right edge. Example: a view at x
            // 500 and 100 wide with a 300 px dialog gives x 300. A view at x 50 would give -150,
            // which is raised to 0.
            lp.x = (location[0] + it.width - lp.width).coerceAtLeast(0)
            // Puts the top of the dialog at the view's bottom edge.
            lp.y = location[1] + it.height
        }
        win.attributes = lp
        val rcv = findViewById<RecyclerView>(R.id.rcv_listshow_dialog)
        rcv.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        rcv.adapter = ListShowAdapter()
    }

    /**
     * Inner, so it can read the dialog's data and listener and call dismiss.
     */
    private inner class ListShowAdapter : RecyclerView.Adapter<ListShowViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListShowViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_list_show, parent, false)
            return ListShowViewHolder(view)
        }

        override fun onBindViewHolder(holder: ListShowViewHolder, position: Int) {
            holder.iv.setImageResource(data[position].icon)
            holder.tv.text = data[position].text
            // Calls the listener before dismissing, with the position bound to this row.
            holder.itemView.setOnClickListener {
                listShowDialogListener?.clicked(position)
                dismiss()
            }
        }

        override fun getItemCount() = data.size
    }

    class ListShowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iv: ImageView = itemView.findViewById(R.id.iv_icon_listshow_adapter)
        val tv: TextView = itemView.findViewById(R.id.tv_text_listshow_adapter)
    }

    /**
     * icon is a drawable resource id, passed to setImageResource.
     */
    data class ListShowData(val text: String, val icon: Int)

    interface ListShowDialogListener {
        /**
         * pos is the index of the tapped row in data.
         */
        fun clicked(pos: Int)
    }
}
