package com.pelralia.lunarnewpad.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.bean.CmdBean

/**
 * One DTU port's panel: a list of its messages, one line each, coloured by status (0 failed,
 * 1 ok, 2 in progress). The panel's background shows the port's result.
 */
class CmdView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val items = ArrayList<CmdBean>()

    private val cmdAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val tv = TextView(parent.context)
            tv.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            )
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            val pad = (4 * resources.displayMetrics.density).toInt()
            tv.setPadding(pad * 2, pad, pad * 2, pad)
            return object : RecyclerView.ViewHolder(tv) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = items[position]
            val tv = holder.itemView as TextView
            tv.text = bean.content
            tv.setTextColor(
                when (bean.status) {
                    0 -> COLOR_FAIL
                    1 -> COLOR_OK
                    else -> COLOR_RUNNING
                }
            )
        }

        override fun getItemCount(): Int = items.size
    }

    init {
        layoutManager = LinearLayoutManager(context)
        adapter = cmdAdapter
    }

    /**
     * Appends a message line and scrolls to it.
     */
    fun addData(cmdBean: CmdBean) {
        items.add(cmdBean)
        cmdAdapter.notifyItemInserted(items.size - 1)
        scrollToPosition(items.size - 1)
    }

    /**
     * Shows the download progress in place: replaces the last line if it is a download line, else
     * appends one. A copy is kept, since the view model reuses one bean per port for every run.
     */
    fun setLastData(cmdBean: CmdBean) {
        val copy = CmdBean(cmdBean.content, cmdBean.status, cmdBean.isDownloadBean())
        if (items.isNotEmpty() && items[items.size - 1].isDownloadBean()) {
            items[items.size - 1] = copy
            cmdAdapter.notifyItemChanged(items.size - 1)
            scrollToPosition(items.size - 1)
        } else {
            addData(copy)
        }
    }

    /** Running. */
    fun changeToTrans() {
        setBackgroundColor(Color.TRANSPARENT)
    }

    /** Failed. */
    fun changeToRed() {
        setBackgroundColor(0xFFFFCDD2.toInt())
    }

    /** Passed. */
    fun changeToBlue() {
        setBackgroundColor(0xFFBBDEFB.toInt())
    }

    companion object {
        private val COLOR_FAIL = 0xFFD32F2F.toInt()
        private val COLOR_OK = 0xFF2E7D32.toInt()
        private val COLOR_RUNNING = 0xFFEF6C00.toInt()
    }
}
