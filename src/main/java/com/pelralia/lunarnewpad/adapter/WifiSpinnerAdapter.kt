/*
 * Adapts the data list of network names for a spinner. getView inflates a row only when no
 * recycled view is passed in, then writes the name at that position into it. Item ids are simply
 * the positions.
 */
package com.pelralia.lunarnewpad.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.pelralia.lunarnewpad.R

/**
 * The Wi-Fi screen's network names; the same row serves the spinner and its drop-down.
 */
class WifiSpinnerAdapter(private val context: Context, val data: ArrayList<String>) : BaseAdapter() {

    override fun getCount() = data.size

    override fun getItem(position: Int) = data[position]

    override fun getItemId(position: Int) = position.toLong()

    /**
     * BaseAdapter's getDropDownView falls back to getView, so this one row layout serves both the
     * spinner and its drop-down list.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.adapter_wifi_spinner, parent, false)
        view.findViewById<TextView>(R.id.tv_ssid_wifi_spinner).text = data[position]
        return view
    }
}
