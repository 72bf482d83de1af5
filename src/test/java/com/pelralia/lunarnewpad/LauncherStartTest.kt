package com.pelralia.lunarnewpad

import android.app.Activity
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import backend.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The start: the backend stand-in on loopback, the app's Application, and the manifest's launcher
 * activity, with what the login screen shows printed.
 */
@RunWith(RobolectricTestRunner::class)
class LauncherStartTest {

    private lateinit var server: BackendServer

    @Before
    fun startBackend() {
        // Port 0 picks a free port, and url() gives the address that api.url receives.
        server = BackendServer.start(0)
        System.setProperty("api.url", server.url())
    }

    @After
    fun stopBackend() = server.stop()

    @Test
    fun launcherOpensLoginScreen() {
        val app = RuntimeEnvironment.getApplication()
        // Resolved from the app's manifest by Robolectric's package manager; !! fails the test
        // when no launcher is declared.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        val activity: Activity = Robolectric.buildActivity(launcher, Intent(launch)).setup().get()
        // Runs tasks posted during setup before the views are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        val name = activity.findViewById<EditText>(R.id.et_username_login)
        val pwd = activity.findViewById<EditText>(R.id.et_pwd_login)
        val login = activity.findViewById<TextView>(R.id.tv_login_login)
        println("应用: ${app.javaClass.name}, 启动界面: ${activity.javaClass.simpleName}")
        println("用户名: '${name.text}' (${name.hint}), 密码: '${pwd.text}' (${pwd.hint}), 按钮: ${login.text} enabled=${login.isEnabled}")
        println("后台: ${server.url()}")

        assertEquals("com.pelralia.lunarnewpad.ui.LoginActivity", activity.javaClass.name)
        assertEquals("com.pelralia.lunarnewpad.app.LunarApplication", app.javaClass.name)
        assertFalse(login.isEnabled)
    }
}
