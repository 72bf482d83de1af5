/*
 * Checks that WifiSetActivity lists the scanned networks after an entry at position 0, and saves
 * to Hawk only a real network with a password.
 */
package com.pelralia.lunarnewpad.ui

import android.Manifest
import android.content.Context
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper.getMainLooper
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import com.orhanobut.hawk.Hawk
import com.pelralia.lunarnewpad.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 7: the Wi-Fi setting screen lists the scanned networks and stores the chosen one. */
@RunWith(RobolectricTestRunner::class)
class WifiSetActivityTest {

    @Test
    fun listsScannedNetworksAndSavesChosenOne() {
        val app = RuntimeEnvironment.getApplication()
        // The permission is granted before the screen starts and reads the scan results set below.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        shadowOf(wifi).setScanResults(listOf("Line-AP", "", "Office", "Line-AP").map { ScanResult().apply { SSID = it } })
        val activity = Robolectric.buildActivity(WifiSetActivity::class.java).setup().get()
        val spinner = activity.findViewById<Spinner>(R.id.spinner_wifiset)
        val pwd = activity.findViewById<EditText>(R.id.et_wifipwd_wifiset)
        val save = activity.findViewById<TextView>(R.id.tv_save_wifiset)
        // Empty and repeated SSIDs are left out, so four results give two networks, in the order
        // first seen, after the entry at position 0.
        assertEquals(listOf("请选择", "Line-AP", "Office"), (0 until spinner.count).map { spinner.getItemAtPosition(it) })

        // Idling the main looper after setSelection lets the selection reach the screen before
        // save.isEnabled is read.
        fun select(i: Int) = spinner.setSelection(i).also { shadowOf(getMainLooper()).idle() }
        pwd.setText("secret")
        // A password alone is not enough, since save also needs a network other than position 0.
        assertFalse(save.isEnabled)
        select(2)
        assertTrue(save.isEnabled)
        pwd.setText("")
        assertFalse(save.isEnabled)
        pwd.setText("secret")
        select(0)
        assertFalse(save.isEnabled)
        select(2)
        save.performClick()
        // Position 2 is Office, saved with the password as wifi_ssid and wifi_pwd before the
        // screen finishes.
        assertEquals("Office", Hawk.get<String>("wifi_ssid"))
        assertEquals("secret", Hawk.get<String>("wifi_pwd"))
        assertTrue(activity.isFinishing)
    }
}
