/*
 * Binds the list in data to rows of the adapter_main layout. onCreateViewHolder inflates a row and
 * caches its three text views in MainViewHolder. onBindViewHolder fills them from the TaskGetVo at
 * that position and sets a click handler that reports the position to the listener given to
 * setMainAdapterListener.
 */
package com.pelralia.lunarnewpad.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.bean.TaskGetVo

/**
 * The main screen's task cells: check type, production line and finished/total quantity.
 */
class MainAdapter : RecyclerView.Adapter<MainAdapter.MainViewHolder>() {

    /**
     * Read at bind time; call notifyDataSetChanged after changing it.
     */
    val data = ArrayList<TaskGetVo>()

    private var listener: MainAdapterListener? = null

    fun setMainAdapterListener(listener: MainAdapterListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainViewHolder {
        // attachToRoot is false because the RecyclerView adds the row to itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.adapter_main, parent, false)
        return MainViewHolder(view)
    }

    override fun onBindViewHolder(holder: MainViewHolder, position: Int) {
        val task = data[position]
        holder.tvTaskType.text = task.taskType
        holder.tvLineName.text = task.productionLineName
        // The quantity string takes the finished count, then the total, both turned to text first;
        // a task with 3 of 10 done passes "3" and "10".
        holder.tvQuantity.text = holder.itemView.context.getString(
            R.string.main_task_quantity, task.completeQuantity.toString(), task.quantity.toString()
        )
        // A click before any listener is set does nothing, because of the safe call.
        holder.itemView.setOnClickListener {
            listener?.clicked(position)
        }
    }

    override fun getItemCount() = data.size

    class MainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTaskType: TextView = itemView.findViewById(R.id.tv_tasktype_adapter_main)
        val tvLineName: TextView = itemView.findViewById(R.id.tv_linename_adapter_main)
        val tvQuantity: TextView = itemView.findViewById(R.id.tv_quantity_adapter_main)
    }

    interface MainAdapterListener {
        fun clicked(pos: Int)
    }
}
