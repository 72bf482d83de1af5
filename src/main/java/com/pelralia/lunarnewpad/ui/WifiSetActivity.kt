/*
 * Lets the user pick a Wi-Fi network from a spinner, type its password and save both through
 * WifiVM. The spinner starts with a single placeholder entry. The networks from vm.getWifiList are
 * appended after it once fine location permission is granted, either already or through the
 * request result. The save button is enabled only while the password is non-empty and a real
 * network, not the placeholder, is selected. Saving closes the screen.
 */
package com.pelralia.lunarnewpad.ui

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.adapter.WifiSpinnerAdapter
import com.pelralia.lunarnewpad.vm.WifiVM
import com.cj.base.base.CBaseActivity
import kotlinx.android.synthetic.main.activity_wifi_set.*

class WifiSetActivity : CBaseActivity() {

    // Holds the spinner entries, with the placeholder text at index 0.
    private lateinit var adapter : WifiSpinnerAdapter

    val vm : WifiVM by lazy {
        ViewModelProvider(this , ViewModelProvider.NewInstanceFactory()).get(WifiVM::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_set)

        iv_back_wifiset.setOnClickListener {
            finish()
        }

        et_wifipwd_wifiset.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Pushes the password to the view model on every edit. Save is then recomputed
                // with the same rule as in onItemSelected. For example, the password "abc" with
                // the placeholder selected keeps save disabled.
                vm.setPwd(s.toString())
                tv_save_wifiset.isEnabled = s.toString().length > 0 && adapter.data.get(spinner_wifiset.selectedItemPosition) != getString(R.string.please_select)
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        spinner_wifiset.setDropDownHorizontalOffset(0)
        spinner_wifiset.setDropDownVerticalOffset(resources.getDimensionPixelOffset(R.dimen.dp_88))

        val mockData = ArrayList<String>()
        mockData.add(getString(R.string.please_select))
        adapter = WifiSpinnerAdapter(this , mockData)
        spinner_wifiset.adapter = adapter
        spinner_wifiset.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Selecting the placeholder also passes its text to setSsid. The enable check
                // below keeps save disabled in that case.
                vm.setSsid(adapter.data.get(spinner_wifiset.selectedItemPosition))
                tv_save_wifiset.isEnabled = et_wifipwd_wifiset.text.toString().length > 0 && adapter.data.get(spinner_wifiset.selectedItemPosition) != getString(R.string.please_select)
            }
        }

        tv_save_wifiset.setOnClickListener {
            // Saves whatever SSID and password the view model last received, then finishes
            // immediately.
            vm.saveSsidAndPwd()
            finish()
        }

        // The network list is only read once fine location is granted. If it is denied, the
        // spinner keeps just the placeholder and save can never be enabled.
        if (ContextCompat.checkSelfPermission(this , Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this , arrayOf(Manifest.permission.ACCESS_FINE_LOCATION) , 333)
        }else{
            wifiDataChanged()
        }

    }

    private fun wifiDataChanged(){
        // Appends rather than replaces, so the placeholder stays at index 0.
        adapter.data.addAll(vm.getWifiList())
        adapter.notifyDataSetChanged()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only a grant for request code 333 loads the network list.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults is empty when the permission request was cancelled
        if (requestCode == 333 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            wifiDataChanged()
        }
    }

    companion object {

        @JvmStatic
        fun open(context : Context){
            val mIntent = Intent(context , WifiSetActivity::class.java)
            context.startActivity(mIntent)
        }
    }
}
