/*
 * Tests the main screen after a real login through LoginActivity. openMain sets ANDROID_ID, logs
 * in as worker01 and builds MainActivity from the intent the login screen started. The pad code
 * picks the task the server returns, so switching it and refreshing changes what is shown. The
 * menu helper opens the more menu and clicks one row, leading to the password, log-out and Wi-Fi
 * screens. api.url points the app at this test's server before any screen starts.
 */
package com.pelralia.lunarnewpad.ui

import android.app.Activity
import android.os.Looper.getMainLooper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.orhanobut.hawk.Hawk
import com.pelralia.lunarnewpad.R
import com.pelralia.lunarnewpad.widget.ListShowDialog
import com.pelralia.lunarnewpad.widget.LoginoutDialog
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.pelralia.lunarnewpad.testing.poll
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Jobs 3-6: the main task screen after a login, its personal menu, change password and log out. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val server = BackendServer.start(0)
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        System.setProperty("api.url", server.url())
    }

    @After
    fun tearDown() = server.stop()

    /**
     * In these tests the server gives pad-0001 a DTU task on line one, pad-0002 a 4G task and
     * pad-0003 a task without a baud rate.
     */
    private fun setPad(pad: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, pad)

    /** Logs in as worker01 on the login screen and opens the main screen it starts. */
    private fun openMain(pad: String): MainActivity {
        setPad(pad)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_username_login).setText("worker01")
        login.findViewById<EditText>(R.id.et_pwd_login).setText("123456")
        login.findViewById<View>(R.id.tv_login_login).performClick()
        // The started intent appears only after the login request returns, hence poll.
        return Robolectric.buildActivity(MainActivity::class.java, poll { shadowOf(login).nextStartedActivity }).setup().get()
    }

    private fun text(v: TextView) = v.text.toString()

    private fun text(a: Activity, id: Int) = text(a.findViewById<TextView>(id))

    private fun refresh(main: MainActivity) {
        val srl = main.findViewById<SmartRefreshLayout>(R.id.srl_main)
        // autoRefresh is asserted to succeed, so the layout first has to be back in
        // RefreshState.None.
        poll { srl.takeIf { it.state == RefreshState.None } }
        assertTrue(srl.autoRefresh())
    }

    /** Opens the menu and clicks its row [pos]; returns the menu's row texts. */
    private fun menu(main: MainActivity, pos: Int): List<String> {
        main.findViewById<View>(R.id.iv_more_main).performClick()
        val dialog = ShadowDialog.getLatestDialog() as ListShowDialog
        // Idling lets the dialog's RecyclerView lay out its rows before they are read by child
        // index.
        shadowOf(getMainLooper()).idle()
        val rcv = dialog.findViewById<RecyclerView>(R.id.rcv_listshow_dialog)
        val rows = (0 until rcv.childCount).map { rcv.getChildAt(it).findViewById<TextView>(R.id.tv_text_listshow_adapter).text.toString() }
        rcv.getChildAt(pos).performClick()
        // Clicking any row dismisses the menu.
        assertFalse(dialog.isShowing)
        return rows
    }

    @Test
    fun showsTaskAndOpensDtuScreenOfItsType() {
        val main = openMain("pad-0001")
        val rcv = main.findViewById<RecyclerView>(R.id.rcv_main)
        poll { rcv.getChildAt(0) }
        assertEquals("一号产线 DTU检测", text(main, R.id.tv_title_main))
        assertEquals("张三", text(main, R.id.tv_name_title))
        // Tasks are shown in a three-column grid.
        assertEquals(3, (rcv.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.GONE, main.findViewById<View>(R.id.tv_notask_main).visibility)
        assertEquals("DTU检测", text(rcv.getChildAt(0).findViewById<TextView>(R.id.tv_tasktype_adapter_main)))
        rcv.getChildAt(0).performClick()
        var started = shadowOf(main).nextStartedActivity
        assertEquals(DtuActivity::class.java.name, started.component!!.className)
        // The task's type reaches DtuActivity as the type extra, 0 for the DTU task.
        assertEquals(0, started.getIntExtra("type", -1))

        setPad("pad-0002")
        refresh(main)
        // The refresh asks again with pad-0002, which gets the 4G task of type 1.
        poll { text(main, R.id.tv_title_main).takeIf { it == "二号产线 4G检测" } }
        assertEquals(1, rcv.adapter!!.itemCount)
        poll { rcv.getChildAt(0) }.performClick()
        started = shadowOf(main).nextStartedActivity
        assertEquals(1, started.getIntExtra("type", -1))
    }

    @Test
    fun noTaskAndTaskWithoutBaudRateShowNoTaskState() {
        val main = openMain("pad-0003")
        // pad-0003's task has no baud rate, so the screen toasts and shows the no-task state
        // instead of the list.
        poll { ShadowToast.getTextOfLatestToast()?.takeIf { it == "未获取到任务波特率信息，请重新创建任务" } }
        val noTask = main.findViewById<View>(R.id.tv_notask_main)
        val rcv = main.findViewById<View>(R.id.rcv_main)
        assertEquals(View.VISIBLE, noTask.visibility)
        assertEquals(View.GONE, rcv.visibility)

        setPad("pad-0001")
        refresh(main)
        poll { rcv.takeIf { it.visibility == View.VISIBLE } }
        // With the task removed on the server, the next refresh hides the list again.
        server.setTask("pad-0001", null)
        refresh(main)
        poll { noTask.takeIf { it.visibility == View.VISIBLE } }
        assertEquals(View.GONE, rcv.visibility)
    }

    @Test
    fun moreMenuOpensPasswordLogoutAndWifi() {
        val main = openMain("pad-0001")
        // Row 0 opens ChangePwdActivity and row 2 WifiSetActivity, while row 1, log out, is
        // covered below.
        assertEquals(listOf("修改密码", "退出登录", "修改Wi-Fi"), menu(main, 0))
        assertEquals(ChangePwdActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        menu(main, 2)
        assertEquals(WifiSetActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun changePasswordNeedsMatchingFieldsThenClosesScreensForLogin() {
        val main = openMain("pad-0001")
        menu(main, 0)
        val change = Robolectric.buildActivity(ChangePwdActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val save = change.findViewById<View>(R.id.tv_save_changepwd)
        val fields = listOf(R.id.et_oldpwd_changepwd, R.id.et_newpwd_changepwd, R.id.et_confirmpwd_changepwd)
            .map { change.findViewById<EditText>(it) }
        // Save stays disabled until all three fields have text, and the confirmation 654320
        // differs from 654321.
        fields.zip(listOf("123456", "654321", "654320")).forEach { (f, t) -> assertFalse(save.isEnabled); f.setText(t) }
        assertTrue(save.isEnabled)
        save.performClick()
        poll { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.pwd_not_equal) } }
        // A mismatch only toasts, and the screen stays open.
        assertFalse(change.isFinishing)
        fields[2].setText("654321")
        save.performClick()
        poll { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.changepwd_success) } }
        assertEquals("654321", server.password("worker01"))
        // A successful change finishes both screens and starts the login screen.
        assertTrue(change.isFinishing && main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(change).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutDialogCancelsOrClearsLoginAndClosesScreens() {
        val main = openMain("pad-0001")
        // Opens the log-out dialog from menu row 1, clicks row pos and returns the dialog's row
        // texts.
        fun choose(pos: Int): List<String> {
            menu(main, 1)
            val dialog = ShadowDialog.getLatestDialog() as LoginoutDialog
            shadowOf(getMainLooper()).idle()
            val rcv = dialog.findViewById<RecyclerView>(R.id.rcv_bottomlist_dialog)
            val rows = (0 until rcv.childCount).map { rcv.getChildAt(it).findViewById<TextView>(R.id.tv_item_bottomlist_dialog) }
            rows[pos].performClick()
            assertFalse(dialog.isShowing)
            return rows.map { text(it) }
        }
        // Row 1, cancel, keeps login_info and the main screen.
        assertEquals(listOf("退出登录", "取消"), choose(1))
        assertTrue(Hawk.contains("login_info"))
        assertFalse(main.isFinishing)
        choose(0)
        // Row 0 removes login_info, finishes the main screen and opens the login screen.
        assertFalse(Hawk.contains("login_info"))
        assertTrue(main.isFinishing)
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
