/*
 * Runs LoginActivity against a BackendServer with ANDROID_ID set to pad-0001. Stored credentials
 * fill the fields, the button follows whether both fields have text, a wrong password only toasts,
 * and the right one stores the login and opens MainActivity.
 */
package com.pelralia.lunarnewpad.ui

import android.provider.Settings
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import com.orhanobut.hawk.Hawk
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.bean.LoginPo
import com.pelralia.lunarnewpad.testing.poll
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Job 2: the login screen against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val server = BackendServer.start(0)

    @Before
    fun setUp() {
        System.setProperty("api.url", server.url())
        // The pad code sent with the login comes from ANDROID_ID, and lastLogin checks it at the
        // end.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "pad-0001")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun storedLoginFillsFieldsWrongPasswordStaysRightOneOpensMain() {
        Hawk.put("login_username", "worker01")
        Hawk.put("login_pwd", "000000")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val name = login.findViewById<EditText>(R.id.et_username_login)
        val pwd = login.findViewById<EditText>(R.id.et_pwd_login)
        val button = login.findViewById<TextView>(R.id.tv_login_login)
        assertEquals("worker01", name.text.toString())
        assertEquals("000000", pwd.text.toString())
        // The button is enabled only while both fields are non-empty.
        assertTrue(button.isEnabled)
        name.setText("")
        assertFalse(button.isEnabled)
        pwd.setText("")
        name.setText("worker01")
        assertFalse(button.isEnabled)
        pwd.setText("000000")
        assertTrue(button.isEnabled)

        button.performClick()
        // The server refuses 000000, which gives a toast, no next screen and no stored login_info.
        poll { ShadowToast.getTextOfLatestToast()?.takeIf { it == "密码错误" } }
        assertFalse(login.isFinishing)
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(Hawk.contains("login_info"))

        pwd.setText("123456")
        button.performClick()
        // poll advances the main looper until the login response has started MainActivity.
        val next = poll { shadowOf(login).nextStartedActivity }
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(login.isFinishing)
        // A successful login stores the returned user in login_info and the typed password in
        // login_pwd, and the server records worker01 against pad-0001.
        assertEquals("张三", Hawk.get<LoginPo>("login_info").userName)
        assertEquals("123456", Hawk.get<String>("login_pwd"))
        assertEquals("worker01", server.lastLogin("pad-0001"))
    }
}
