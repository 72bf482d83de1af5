package com.pelralia.lunarnewpad.vm

import android.app.Application
import android.content.Context
import android.net.wifi.WifiManager
import com.cj.base.base.CBaseViewModel
import com.orhanobut.hawk.Hawk
import javax.inject.Inject

class WifiVM : CBaseViewModel() {

    @Inject
    lateinit var application: Application

    init {
        getVmaComponent().bind(this)
    }

    private var wifiSsid = ""
    private var wifiPwd = ""

    /**
     * The names of the networks from the last scan, without empty names or repeats. Needs the
     * location permission, which the caller checks.
     */
    fun getWifiList(): List<String> {
        val wifiManager =
            application.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifiManager.scanResults.mapNotNull { it.SSID }.filter { it.isNotEmpty() }.distinct()
    }

    fun setSsid(ssid: String) {
        wifiSsid = ssid
    }

    fun setPwd(pwd: String) {
        wifiPwd = pwd
    }

    /**
     * The DTU Wi-Fi check sends these to the boards.
     */
    fun saveSsidAndPwd() {
        Hawk.put("wifi_ssid", wifiSsid)
        Hawk.put("wifi_pwd", wifiPwd)
    }
}
